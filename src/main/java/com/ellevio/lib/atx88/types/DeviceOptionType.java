package com.ellevio.lib.atx88.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Option categories keyed by a numeric code and a short lowercase type key; toString gives the
 * display name, not the enum constant name.
 */
public enum DeviceOptionType implements IEnumType {

    /** Unknown */
    Unknown ( 0x00, "", "Unknown" ),

    /** Barcode(1D) */
    Barcode1D ( 0x01, "br1d", "Barcode(1D)" ),

    /** Barcode(2D) */
    Barcode2D ( 0x02, "br2d", "Barcode(2D)" ),

    /** HF RFID Reader / Writer */
    RFID_HF ( 0x03, "hfrfid", "RFID HF Reader" ),

    /** UHF RFID Reader / Writer */
    RFID_UHF ( 0x04, "uhfrfid", "RFID UHF Reader" ),

    /** Bluetooth (HID) */
    BT_HID ( 0x05, "bthid", "Bluetooth (HID)" ),

    /** Bluetooth (SPP) */
    BT_SPP ( 0x06, "btspp", "Bluetooth (SPP)" ),

    /** Bluetooth (BLE) */
    BT_BLE ( 0x07, "btble", "Bluetooth (BLE)" ),

    /** Bluetooth (IAP) */
    BT_IAP ( 0x08, "btiap", "Bluetooth (IAP)" ),

    /** USB (HID) */
    USB_HID ( 0x09, "usbhid", "USB (HID)" ),

    /** USB (VCP) */
    USB_VCP ( 0x0A, "usbvcp", "USB (VCP)" ),

    /** GPS */
    GPS ( 0x0B, "gps", "GPS" ),

    /** REAL Time Clock */
    RTC ( 0x0C, "rtc", "Real Time Clock" ),

    /** NV Memory */
    Memory ( 0x0D, "nvmem", "NV Memory" ),

    /** LCD */
    LCD ( 0x0E, "lcd", "LCD" ),

    /** Wireless LAN */
    WLAN ( 0x0F, "wlan", "Wireless LAN" ),

    /** Customer */
    Customer ( 0x10, "customer", "Customer" ),

    /** H/W Revision */
    HW_Revision ( 0x11, "hwrevision", "H/W Revision" ),

    ;

    private final int mCode;
    private final String mType;
    private final String mName;

    /**
     * Initializes a new instance of the DeviceOptionType class.
     * @param code  Device option type code
     * @param type  Device option type name
     * @param name  Device option type string
     */
    private DeviceOptionType ( int code, String type, String name ) {

        mCode = code;
        mType = type;
        mName = name;

    }

    /**
     * Gets the code of option type.
     * @return  Code of option type
     */
    @Override
    public int getCode() {

        return mCode;

    }

    /**
     * Gets the type of option type.
     * @return  Type of option type
     */
    public String getType() {

        return mType;

    }

    /**
     * Returns the string representation of the type.
     * @return The string representation of the type.
     */
    public String toString() {

        return mName;

    }

    /**
     * Gets an option type from the value of "code".
     * @param code  Option type value
     * @return  Option type
     */
    public static DeviceOptionType valueOf( int code ) {

        // Linear search over values(), which builds a new array on every call; with 18 entries the
        // cost is small.
        DeviceOptionType[] lst = values();

        for ( DeviceOptionType item : lst ) {
            if ( item.getCode() == code ) {
                return item;
            }
        }

        // Unmatched codes map to Unknown instead of throwing or returning null, so the result can
        // always be dereferenced.
        return Unknown;

    }

}
