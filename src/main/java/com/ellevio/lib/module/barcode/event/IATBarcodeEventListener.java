package com.ellevio.lib.module.barcode.event;

import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.types.BarcodeType;

/**
 * Receives decoded barcodes from an ATBarcode module.
 */
public interface IATBarcodeEventListener {
    /**
     * barcode is the module that read the data, so one listener can serve several modules.
     */
    void onBarcodeReadData(ATBarcode barcode, BarcodeType type, String codeId, String barcodeData, Object params);
}
