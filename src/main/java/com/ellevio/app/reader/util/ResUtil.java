/*
 * Maps device models and connection types to drawable resource ids, and uses the generic unknown
 * icon for any value without a case.
 */
package com.ellevio.app.reader.util;

import com.ellevio.app.reader.R;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;

public class ResUtil
{
    /**
     * The three AT188 variants share one image. Any model not listed falls through to ic_unknown.
     */
    public static int getProductImage(DeviceType type) {
        switch (type) {
            case AT188:
            case AT188N:
            case AT188NP:
                return R.drawable.ic_product_at188;

            case AT388:
                return R.drawable.ic_product_at388;

            case ATS100:
                return R.drawable.ic_product_ats100;

            case ATS200:
                return R.drawable.ic_product_ats200;

            case ATD100:
                return R.drawable.ic_product_atd100;

            case AT288NS:
                return R.drawable.ic_product_at288ns;

        }
        return R.drawable.ic_unknown;
    }

    /**
     * Any connection type other than Bluetooth, USB or BluetoothLe gets ic_unknown.
     */
    public static int getConnectTypeImage(ConnectType connectType) {
        switch (connectType) {
            case Bluetooth:
                return R.drawable.ic_connect_type_bluetooth;

            case USB:
                return R.drawable.ic_connect_type_usb;

            case BluetoothLe:
                return R.drawable.ic_connect_type_ble;
        }
        return R.drawable.ic_unknown;
    }
}
