/*
 * Lists the decoder parameters, each with its command byte sequence and a display label, and finds
 * which parameter's sequence appears in a byte buffer at a given offset. Sequences are one or two
 * bytes long. Constants declared with an empty array can never be found by that lookup. The lookup
 * tries constants in declaration order and returns the first full match, so reordering constants
 * changes the result whenever one sequence is a prefix of another.
 */
package com.ellevio.lib.module.barcode.ssi.param;

import com.ellevio.lib.diagnostics.ATException;

public enum SSI2DParamName {

    /**
     * A two-byte sequence matches only when both bytes appear in order at the offset.
     */
    Bookland_ISBN_Format(new byte[] { (byte)0xF1, 0x40 }, "Bookland ISBN Format"),

    Decode_UPC_EAN_JAN_Supplementals(new byte[] { 0x10 }, "Decode UPC/EAN/JAN Supplementals"),
    Decode_UPC_EAN_JAN_Supplemental_Redundancy(new byte[] { 0x50 }, "Decode UPC/EAN/JAN Supplemental"+"  "+"Redundancy"),
    /**
     * An empty command array means valueOf(byte[],int) never returns this constant.
     */
    Decode_UPC_EAN_JAN_Supplemental_AIM_ID(new byte[] { }, "Decode UPC/EAN/JAN Supplemental AIM ID"),
    UPC_Reduced_Quiet_Zone(new byte[] { }, "UPC Reduced Quiet Zone"),

    Transmit_UPC_A_Check_Digit(new byte[] { 0x28 }, "Transmit UPC-A Check Digit"),
    Transmit_UPC_E_Check_Digit(new byte[] { 0x29 }, "Transmit UPC-E Check Digit"),
    Transmit_UPC_E1_Check_Digit(new byte[] { 0x2A }, "Transmit UPC-E1 Check Digit"),
    UPC_A_Preamble(new byte[] { 0x22 }, "UPC-A Preamble"),
    UPC_E_Preamble(new byte[] { 0x23 }, "UPC-E Preamble"),
    UPC_E1_Preamble(new byte[] { 0x24 }, "UPC-E1 Preamble"),
    Convert_UPC_E_to_UPC_A(new byte[] { 0x25 }, ""),
    Convert_UPC_E1_to_UPC_A(new byte[] { 0x26 }, ""),
    EAN_8_JAN_8_Extend(new byte[] { 0x27 }, ""),

    Coupon_Report(new byte[] { }, "Coupon Report"),

    Set_Length_1_Code128(new byte[] { (byte)0xD1 }, "Set Length 1 for Code 128"),
    Set_Length_2_Code128(new byte[] { (byte)0xD2 }, "Set Length 2 for Code 128"),
    ISBT_Concatenation(new byte[] { (byte)0xF1, (byte)0x41 }, "ISBT Concatenation"),
    Check_ISBT_Table(new byte[] { (byte)0xF1, (byte)0x42 }, "Check ISBT Table"),
    ISBT_Concatenation_Redundancy(new byte[] { (byte)0xDF }, "ISBT Concatenation Redundancy"),
    Code128_Reduced_Quiet_Zone(new byte[] { }, "Code 128 Reduced Quiet Zone"),
    Ignore_Code128_FNC4(new byte[] { }, "Ignore Code 128 <FNC4>"),

    Code32_Prefix(new byte[] { (byte)0xE7 }, "Code 32 Prefix"),

    Set_Length_1_Code39(new byte[] { 0x12 }, "Set Length 1 for Code 39"),
    Set_Length_2_Code39(new byte[] { 0x13 }, "Set Length 2 for Code 39"),
    Code39_Check_Digit_Verification(new byte[] { 0x30 }, "Code 39 Check Digit Verification"),
    Transmit_Code39_Check_Digit(new byte[] { 0x2B }, "Transmit Code 39 Check Digit"),
    Code39_Full_Ascii_Conversion(new byte[] { 0x11 }, "Code 39 Full Ascii Conversion"),
    Code39_Buffering_Scan_Store(new byte[] { 0x71 }, "Code 39 Buffering - Scan & Store"),
    Code39_Reduced_Quiet_Zone(new byte[] { }, "Code 39 Reduced Quiet Zone"),

    Set_Length_1_Code93(new byte[] { 0x1A }, "Set Length 1 for Code 93"),
    Set_Lenght_2_Code93(new byte[] { 0x1B }, "Set Length 2 for Code 93"),
    Set_Length_1_Code11(new byte[] { 0x1C }, "Set Length 1 for Code 11"),
    Set_Length_2_Code11(new byte[] { 0x1D }, "Set Lenght 2 for Code 11"),
    Code11_Check_Digit_Verification(new byte[] { 0x34 }, "Code 11 Check Digit Verification"),
    Transmit_Code_11_Check_Digits(new byte[] { 0x2F }, "Transmit Code 11 Check Digits"),

    Set_Length_1_I2of5(new byte[] { 0x16 }, "Set Length 1 for I2of5"),
    Set_Length_2_I2of5(new byte[] { 0x17 }, "Set Length 2 for I2of5"),
    I2of5_Check_Digit_Verification(new byte[] { 0x31 }, "I2of5 Check Digit Verification"),
    Transmit_I2of5_Check_Digit(new byte[] { 0x2C }, "Transmit I2of5 Check Digit"),
    Convert_I2of5_to_EAN_13(new byte[] { 0x52 }, ""),
    I2of5_Reduced_Quiet_Zone(new byte[] { }, "I2of5 Reduced Quiet Zone"),

    Set_Length_1_D2of5(new byte[] { 0x14 }, "Set Length 1 for D2of5"),
    Set_Length_2_D2of5(new byte[] { 0x15 }, "Set Length 2 for D2of5"),

    Set_Length_1_Codabar(new byte[] { 0x18 }, "Set Length 1 for Codabar"),
    Set_Length_2_Codabar(new byte[] { 0x19 }, "Set Length 2 for Codabar"),
    CLSI_Editing(new byte[] { 0x36 }, "CLSI Editing"),
    NOTIS_Editing(new byte[] { 0x37 }, "NOTIS Editing"),
    Codabar_Upper_Lower_Start_Stop_Characters_Dectection(new byte[] { (byte)0xF2, 0x57 }, "Codabar Upper or Lower Case Start/Stop Characters Dectetion"),

    Set_Length_1_MSI(new byte[] { 0x1E }, "Set Length 1 for MSI"),
    Set_Length_2_MSI(new byte[] { 0x1F }, "Set Length 2 for MSI"),
    MSI_Check_Digits(new byte[] { 0x32 }, "MSI Check Digits"),
    Transmit_MSI_Check_Digits(new byte[] { 0x2E }, "Transmit MSI Check Digits"),
    MSI_Check_Digit_Algorithm(new byte[] { 0x33 }, "MSI Check Digit Algorithm"),

    Set_Length_1_Matrix2of5(new byte[] { (byte)0xF1, 0x6B }, "Set Length 1 for Matrix 2of5"),
    Set_Length_2_Matrix2of5(new byte[] { (byte)0xF1, 0x6C }, "Set Length 2 for Matrix 2of5"),
    Matrix2of5_Check_Digit(new byte[] { (byte)0xF1, 0x6E }, "Matrix 2of5 Check Digit"),
    Transmit_Matrix2of5_Check_Digit(new byte[] { (byte)0xF1, 0x6F }, "Transmit Matrix 2of5 Check Digit"),

    Inverse_1D(new byte[] { (byte)0xF1, 0x4A }, "Inverse 1D"),

    Transmit_US_Postal_Check_Digit(new byte[] { 0x5F }, "Transmit US Postal Check Digit"),
    Transmit_UK_Postal_Check_Digit(new byte[] { 0x60 }, "Transmit UK Postal Check Digit"),

    Australia_Post_Format(new byte[] { }, "Australia Post Format"),

    GS1_DataBar_Limited_Security_Level(new byte[] { }, "GS1 DataBar Limited Security Level"),
    Convert_GS1_DataBar_to_UPC_EAN(new byte[] { }, "Convert GS1 DataBar to UPC/EAN"),

    UPC_Composite_Mode(new byte[] { (byte)0xF0, 0x58 }, "UPC Composite Mode"),
    Composite_Beep_Mode(new byte[] { }, "Composite Beep Mode"),

    GS1_128_Emulation_Mode_for_UCC_EAN_Composite_Codes(new byte[] { }, "GS1-128 Emulation Mode for UCC/EAN Composite Codes"),
    Code128_Emulation(new byte[] { 0x7B }, "Code 128 Emulation"),

    Data_Matrix_Inverse(new byte[] { (byte)0xF1, 0x4c }, "Data Matrix Inverse"),
    Decode_Mirror_Images(new byte[] { (byte)0xF1, 0x19 }, "Decode Mirror Images(Data Matrix Only)"),

    QR_Inverse(new byte[] { (byte)0xF1, 0x4B }, "QR Inverse"),
    Aztec_Inverse(new byte[] { (byte)0xF1, 0x4D }, ""),
    HanXin_Inverse(new byte[] { }, ""),

    Redundancy_Level(new byte[] { 0x4E }, "Redundancy Level"),
    Security_Level(new byte[] { 0x4D }, "Security Level"),
    Quiet_Zone_Level_1D(new byte[] { }, "1D Quiet Zone Level"),
    Intercharacter_Gap_Size(new byte[] { (byte)0xF0, 0x7D }, "Intercharacter Gap Size");

    /**
     * The array passed to the constructor is stored as is, and getCommand returns that same array.
     * Writing into it changes matching for every caller.
     */
    private final byte[] mCommand;
    private final String mName;

    private SSI2DParamName(byte[] command, String name) {
        mCommand = command;
        mName = name;
    }

    /**
     * Returns the label instead of the identifier, so logging and string concatenation show the
     * label. name() and the built-in valueOf(String) still use the constant identifier.
     */
    @Override
    public String toString() {
        return mName;
    }

    public byte[] getCommand() {
        return mCommand;
    }

    // Returns the first name whose command bytes all match data at offset.
    public static SSI2DParamName valueOf(byte[] data, int offset) throws ATException {
        // For example, with data {0x00, 0xF1, 0x41} and offset 1: Bookland_ISBN_Format (F1 40)
        // fails on its second byte, and ISBT_Concatenation (F1 41) matches and is returned.
        for( SSI2DParamName name : values() ) {

            byte[] command = name.getCommand();
            // A name without command bytes has no code to match.
            int conditions = command.length > 0 ? 0x01 : 0;

            // Each byte ANDs into conditions, so one mismatch clears it for good. A sequence that
            // would run past the end of data also clears it. For example, if data ends with 0xF1,
            // no two-byte F1 sequence can match there.
            for( int i = 0; i < command.length; i++ ) {
                if( offset+i < data.length )
                    conditions &= (command[i] == data[offset+i]) ? 1 : 0;
                else
                    conditions &= 0;
            }
            if( conditions != 0 )
                return name;
        }
        // Also reached whenever offset is at or past data.length, because every non-empty sequence
        // then falls into the out-of-range branch.
        return null;
    }

}
