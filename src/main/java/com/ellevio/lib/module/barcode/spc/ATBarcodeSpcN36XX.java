/*
 * Binds the SPC barcode base to module type AT2DN368X. After the base constructor it sets the log
 * tag and creates the module on the device's protocol, passing itself.
 */
package com.ellevio.lib.module.barcode.spc;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.types.ModuleBarcodeType;

/**
 * SPC barcode module: 2D imager N36XX.
 */
public class ATBarcodeSpcN36XX extends ATBarcodeSpc {

    public ATBarcodeSpcN36XX(IReader device) {
        super(device);

        TAG = ATBarcodeSpcN36XX.class.getSimpleName();
        mModule = new ATModuleBarcode(ModuleBarcodeType.AT2DN368X, device.getProtocol(), this);
    }
}
