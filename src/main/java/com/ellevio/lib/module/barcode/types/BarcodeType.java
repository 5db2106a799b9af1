/*
 * Catalogs the barcode symbologies a read can report, from NoRead through the linear, 2D,
 * composite and postal types, each with an integer code and a display label returned by
 * toString(). The codes run contiguously from 0x0000 to 0x006F in declaration order, so for every
 * constant except the trailing Unknown the code equals the ordinal. valueOf(int) turns a numeric
 * code into a constant by scanning a cached copy of values(). Unknown, with code -1, is both the
 * match for -1 and the fallback for any code not listed.
 */
package com.ellevio.lib.module.barcode.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Barcode Type Definitions
 */
public enum BarcodeType implements IEnumType {
    /**
     * NoRead is an ordinary constant with code 0, distinct from Unknown, so valueOf(0) returns
     * NoRead and not the fallback.
     */
    NoRead (0x0000, "No Read"),
    StateUS (0x0001, "4State US"),
    StateUS4 (0x0002, "4State US4"),
    AztecCode (0x0003, "Aztec Code"),
    AztecRuneCode (0x0004, "Aztec Rune Code"),
    Bookland (0x0005, "Bookland"),
    ChinaPost (0x0006, "Chinese 2 of 5"),
    Codabar (0x0007, "Codabar"),
    CodablockA (0x0008, "Codablock A"),
    CodablockF (0x0009, "Codablock F"),
    Code11 (0x000A, "Code 11"),
    Code128 (0x000B, "Code 128"),
    Code16K (0x000C, "Code 16K"),
    Code32 (0x000D, "Code 32"),
    Code39 (0x000E, "Code 39"),
    Code39FullASCII (0x000F, "Code 39 Full ASCII"),
    Code49 (0x0010, "Code 49"),
    Code93 (0x0011, "Code 93"),
    CouponCode (0x0012, "Coupon Code"),
    CueCATCode (0x0013, "Cue CAT Code"),
    DataMatrix (0x0014, "Data Matrix"),
    D2of5 (0x0015, "Discrete 2 of 5"),
    EAN13 (0x0016, "EAN-13"),
    /**
     * The _2 and _5 suffixes, here and on the EAN8, UPCA, UPCE and UPCE1 families, name the
     * variants labelled "+ 2" and "+ 5". Each family keeps its base and two variants on three
     * consecutive codes.
     */
    EAN13_2 (0x0017, "EAN-13 + 2"),
    EAN13_5 (0x0018, "EAN-13 + 5"),
    EAN8 (0x0019, "EAN-8"),
    EAN8_2 (0x001A, "EAN-8 + 2"),
    EAN8_5 (0x001B, "EAN-8 + 5"),
    FrenchLottery (0x001C, "French Lottery"),
    GS1_Composite (0x001D, "GS1 Composite Code"),
    GS1_Expanded (0x001E, "GS1 DataBar Expanded"),
    GS1_Limited (0x001F, "GS1 DataBar Limited"),
    GS1_14 (0x0020, "GS1 DataBar-14"),
    GS1_Datamatrix (0x0021, "GS1 Datamatrix"),
    GS1_QR (0x0022, "GS1 QR"),
    GS1_128 (0x0023, "GS1-128"),
    HanXin (0x0024, "Han Xin"),
    IATA (0x0025, "IATA"),
    InfoMail (0x0026, "InfoMail"),
    IntelMail (0x0027, "Intelligent Mail Bar Code "),
    I2of5 (0x0028, "Interleaved 2 of 5"),
    ISBT_128 (0x0029, "ISBT-128"),
    ISBT_128Concat (0x002A, "ISBT-128 Concat."),
    ISSN (0x002B, "ISSN"),
    ITF (0x002C, "ITF"),
    KixPost (0x002D, "KIX Post"),
    KoreaPost (0x002E, "Korean 3 of 5"),
    MacroMicroPDF (0x002F, "Macro Micro PDF"),
    MacroPDF417 (0x0030, "Macro PDF-417"),
    MacroQRCode (0x0031, "Macro QR Code"),
    M2of5 (0x0032, "Matrix 2 of 5"),
    Maxicode (0x0033, "Maxicode"),
    MicroPDF (0x0034, "Micro PDF"),
    MicroPDF_CCA (0x0035, "Micro PDF CCA"),
    MicroQRCode (0x0036, "Micro QR Code"),
    MSI (0x0037, "MSI"),
    MultipacketFormat (0x0038, "Multipacket Format"),
    N2of5 (0x0039, "NEC 2 of 5"),
    NW7 (0x003A, "NW7"),
    OCRB (0x003B, "OCRB"),
    FNC3 (0x003C, "Parameter (FNC3)"),
    PDF417 (0x003D, "PDF-417"),
    Planet_US (0x003E, "Planet (US)"),
    Postal_Australia (0x003F, "Postal (Australia)"),
    Postal_Canadian (0x0040, "Postal (Canadian)"),
    Postal_Dutch (0x0041, "Postal (Dutch)"),
    Postal_Japan (0x0042, "Postal (Japan)"),
    Postal_UK (0x0043, "Postal (UK)"),
    Postal4i (0x0044, "Postal-4i"),
    Postbar_CA (0x0045, "Postbar (CA)"),
    Postnet_US (0x0046, "Postnet (US)"),
    QRCode (0x0047, "QR Code"),
    RFIDRaw (0x0048, "RFID Raw"),
    RFIDURI (0x0049, "RFID URI"),
    RSS_ExpandedCoupon (0x004A, "RSS (GS1 Databar) Expanded Coupon"),
    ScanletWebcode (0x004B, "Scanlet Webcode"),
    Signature (0x004C, "Signature"),
    R2of5 (0x004D, "Straight 2 of 5 IATA"),
    Telepen (0x004E, "Telepen"),
    TLC39 (0x004F, "TLC-39"),
    Trioptic (0x0050, "Trioptic"),
    UPCA (0x0051, "UPCA"),
    UPCA_2 (0x0052, "UPCA + 2"),
    UPCA_5 (0x0053, "UPCA + 5"),
    UPCE (0x0054, "UPCE"),
    UPCE_2 (0x0055, "UPCE + 2"),
    UPCE_5 (0x0056, "UPCE + 5"),
    UPCE1 (0x0057, "UPCE1"),
    UPCE1_2 (0x0058, "UPCE1 + 2"),
    UPCE1_5 (0x0059, "UPCE1 + 5"),
    /**
     * The composite constants pair a composite component (CC-A, CC-B or CC-C) with a linear
     * symbology and use codes 0x005A through 0x006A. The generic Composite_CCAB and Composite_CCC
     * follow at 0x006B and 0x006C.
     */
    Composite_CCA_EAN13 (0x005A, "Composite (CC-A + EAN-13)"),
    Composite_CCA_EAN8 (0x005B, "Composite (CC-A + EAN-8)"),
    Composite_CCA_GS1Expanded (0x005C, "Composite (CC-A + GS1 DataBar Expanded)"),
    Composite_CCA_GS1Limited (0x005D, "Composite (CC-A + GS1 DataBar Limited)"),
    Composite_CCA_GS1 (0x005E, "Composite (CC-A + GS1 DataBar-14)"),
    Composite_CCA_GS1128 (0x005F, "Composite (CC-A + GS1-128)"),
    Composite_CCA_UPCA (0x0060, "Composite (CC-A + UPC-A)"),
    Composite_CCA_UPCE (0x0061, "Composite (CC-A + UPC-E)"),
    Composite_CCB_EAN13 (0x0062, "Composite (CC-B + EAN-13)"),
    Composite_CCB_EAN8 (0x0063, "Composite (CC-B + EAN-8)"),
    Composite_CCB_GS1Expanded (0x0064, "Composite (CC-B + GS1 DataBar Expanded)"),
    Composite_CCB_GS1Limited (0x0065, "Composite (CC-B + GS1 DataBar Limited)"),
    Composite_CCB_GS1 (0x0066, "Composite (CC-B + GS1 DataBar-14)"),
    Composite_CCB_GS1128 (0x0067, "Composite (CC-B + GS1-128)"),
    Composite_CCB_UPCA (0x0068, "Composite (CC-B + UPC-A)"),
    Composite_CCB_UPCE (0x0069, "Composite (CC-B + UPC-E)"),
    Composite_CCC_GS1128 (0x006A, "Composite (CC-C + GS1-128)"),
    Composite_CCAB (0x006B, "Composite CC-A/B"),
    Composite_CCC (0x006C, "Composite CC-C"),
    USPS_One_IntelMail (0x006D, "USPS 4CB/One Code/Intelligent Mail"),
    UPUFICSPostal (0x006E, "UPU FICS Postal"),
    PostalSel(0x006F, "Postal Select"),
    /**
     * Unknown sits outside the contiguous range with code -1 and is declared last. A type inserted
     * after PostalSel keeps code equal to ordinal only if it takes 0x0070.
     */
    Unknown(-1, "Unknown type");

    /**
     * Caches values() once at class initialisation, so valueOf(int) avoids the array copy that
     * each values() call makes.
     */
    private static final BarcodeType[] mItems = BarcodeType.values();

    private final int mCode;
    private final String mName;

    BarcodeType(int code, String name) {
        this.mCode = code;
        this.mName = name;
    }

    public int getCode() {
        return mCode;
    }

    public String toString() {
        return this.mName;
    }

    /**
     * Compares codes one constant at a time in declaration order. For example, valueOf(0x0016),
     * which is 22, stops at EAN13 after 23 comparisons, while an unlisted code checks every
     * constant, Unknown included, before falling through.
     */
    public static BarcodeType valueOf(int code) {
        for(BarcodeType type : mItems) {
            if(type.getCode() == code) {
                return type;
            }
        }
        // Any code not listed, such as 0x0070 or a negative value other than -1, resolves to
        // Unknown. The method never returns null.
        return Unknown;
    }
}
