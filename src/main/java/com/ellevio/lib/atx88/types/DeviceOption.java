/*
 * Holds integer codes for the library customer and for the parts fitted to a device, grouped by
 * kind: RFID, barcode, Bluetooth, USB, RTC, flash, LCD, WLAN and GPS.
 */
package com.ellevio.lib.atx88.types;

/**
 * The first code of each option group steps by ten in decimal: 1, 11, 13, 21, 31, 41, 51, 61, 71
 * and 81 for RFID, 2D barcode, 1D barcode, Bluetooth, USB, RTC, flash, LCD, WLAN and GPS.
 */
public class DeviceOption {

    /** Library Customer */
    public static final int CUSTOMER_ATID                   = 0x00;
    /**
     * Customer codes run 0x00 to 0x04 and overlap the option codes, and CUSTOMER_ATID equals
     * DEVICE_OPTION_NONE, so a value means something only together with its group.
     */
    public static final int CUSTOMER_AXEM                   = 0x01;
    public static final int CUSTOMER_KFDA                   = 0x02;
    public static final int CUSTOMER_AXEM2                  = 0x03;
    public static final int CUSTOMER_ASTERISK               = 0x04;

    /** None */
    public static final int DEVICE_OPTION_NONE              = 0x00;

    /** UHF RFID Option */
    public static final int RFID_UHF_IMPINJ                 = 0x01;
    public static final int RFID_UHF_R500                   = 0x02;
    public static final int RFID_UHF_R2000                  = 0x03;
    /**
     * The RFID group spans 0x01 to 0x06 and holds this one HF part among the UHF ones.
     */
    public static final int RFID_HF_SRNFC                   = 0x04;
    public static final int RFID_UHF_IDRO_MA                = 0x05;
    public static final int RFID_UHF_RED4S                  = 0x06;

    /** 2D Barcode Option */
    public static final int BARCODE_2D_SE4710               = 0x0B;
    public static final int BARCODE_2D_N3680                = 0x0C;

    /** 1D Barcode Option */
    public static final int BARCODE_1D_SE965                = 0x0D;
    public static final int BARCODE_1D_SE955                = 0x0E;

    /** Bluetooth Option */
    public static final int BTH_F1E22                       = 0x15;
    public static final int BTH_I482ES                      = 0x16;
    public static final int BTH_BT53H                       = 0x17;

    /** USB Option */
    public static final int USB_AT91SAM7S                   = 0x1F;

    /** RTC Option */
    public static final int RTC_ISL1208                     = 0x29;

    /** GPS Option */
    public static final int GPS_MAX7                        = 0x51;

    // FLASH SIZE
    public static final int NV_MX25                         = 0x33;
    public static final int NV_MX25L25635                   = 0x34;
    public static final int NV_MX25L6406                    = 0x35;
    /**
     * Reuses 0x33, the value of NV_MX25, so a flash code of 0x33 matches both names.
     */
    public static final int NV_MX25L8006                    = 0x33;

    // LCD Type
    public static final int LCD_P14209						= 0x3D;

    /** WLAN Option */
    public static final int WLAN_RAK413                     = 0x47;

}
