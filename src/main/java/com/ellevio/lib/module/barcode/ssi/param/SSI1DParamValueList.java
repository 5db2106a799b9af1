/*
 * Converts between a list of barcode decoder parameter settings and the byte form the decoder
 * takes, in both directions. Entries are name/value pairs kept in insertion order. getBytes writes
 * each entry as its command bytes followed by one value byte. parseParams walks a byte buffer and
 * rebuilds the pairs. The two switches group the names the same way, so an Integer length, a
 * Boolean flag or one of the typed enums decodes back to the same kind of value it was encoded
 * from.
 */
package com.ellevio.lib.module.barcode.ssi.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ssi.type.BooklandISBNFormat;
import com.ellevio.lib.module.barcode.ssi.type.CodabarStartStopCharactersDetection;
import com.ellevio.lib.module.barcode.ssi.type.Code11CheckDigitVerification;
import com.ellevio.lib.module.barcode.ssi.type.CouponReport;
import com.ellevio.lib.module.barcode.ssi.type.DecodeUpcEanJanSupplementals;
import com.ellevio.lib.module.barcode.ssi.type.GS1DataBarLimitedSecurityLevel;
import com.ellevio.lib.module.barcode.ssi.type.I2of5CheckDigitVerification;
import com.ellevio.lib.module.barcode.ssi.type.ISBTConcatenation;
import com.ellevio.lib.module.barcode.ssi.type.LinearSecurityLevel;
import com.ellevio.lib.module.barcode.ssi.type.MSICheckDigitAlgorithm;
import com.ellevio.lib.module.barcode.ssi.type.MSICheckDigits;
import com.ellevio.lib.module.barcode.ssi.type.Preamble;
import com.ellevio.lib.module.barcode.ssi.type.UpcEanSecurityLevel;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds name/value pairs in insertion order and allows duplicates; the name lookups return the
 * first match. Every method except getBytes locks on this instance, so concurrent add and get
 * calls do not interleave.
 */
public class SSI1DParamValueList {

    private static final String TAG = SSI1DParamValueList.class.getSimpleName();

    /**
     * Level constants passed as the second argument of ATLog.d and ATLog.i.
     */
    private static final int DEBUG = 2;
    private static final int INFO = 6;

    /**
     * The list order is the order in which getBytes emits entries and in which parseParams appends
     * them.
     */
    private ArrayList<SSI1DParamValue> mList = new ArrayList<>();

    public SSI1DParamValueList() {}

    /**
     * A null argument is logged by add and leaves the list empty; the constructor does not throw.
     */
    public SSI1DParamValueList(SSI1DParamValue param) {
        add(param);
    }

    public SSI1DParamValueList(SSI1DParamValue[] params) {
        add(params);
    }

    public synchronized int getCount() {
        return mList.size();
    }

    /**
     * A null item is logged and gives false; otherwise the result is ArrayList.add, which returns
     * true.
     */
    public synchronized boolean add(SSI1DParamValue item) {
        if( item == null ) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }
        return mList.add(item);
    }

    /**
     * Because ArrayList.add returns true, result stays true whenever the array itself is non-null.
     * An empty array adds nothing and still returns true.
     */
    public synchronized boolean add(SSI1DParamValue[] items) {
        if( items == null ) {
            ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
            return false;
        }

        boolean result = true;
        for( SSI1DParamValue item : items )
            result &= mList.add(item);
        return result;
    }

    /**
     * Both parts must be non-null; the pair is wrapped in a new SSI1DParamValue before it is
     * appended.
     */
    public synchronized boolean add(SSI1DParamName name, Object value) {
        if( name == null || value == null ) {
            ATLog.e(TAG, "ERROR. add(name,value) - Invalid parameter");
            return false;
        }

        return mList.add(new SSI1DParamValue(name,value));
    }

    /**
     * Scans linearly and returns the first entry with an equal name. A miss throws
     * NotFoundParameter instead of returning null, so callers must catch ATException.
     */
    public synchronized SSI1DParamValue getAt(SSI1DParamName name) throws ATException {
        if( name == null ) {
            ATLog.e(TAG, "ERROR. getAt() - Invalid parameter");
            throw new ATException(ResultCode.InvalidParameter);
        }

        for( SSI1DParamValue item : mList ) {
            if( item.getName().equals(name) )
                return item;
        }

        throw new ATException(ResultCode.NotFoundParameter);
    }

    /**
     * Valid indexes are 0 to getCount()-1. With three entries, get(3) or get(-1) throws
     * ATException(InvalidParameter) rather than IndexOutOfBoundsException.
     */
    public synchronized SSI1DParamValue get(int index) throws ATException {
        if( index < 0 || index >= mList.size() ) {
            ATLog.e(TAG, "ERROR. get() - out of range !!");
            throw new ATException(ResultCode.InvalidParameter);
        }

        return mList.get(index);
    }

    /**
     * Same first-match scan as getAt, but returns only the stored value object.
     */
    public synchronized Object getValueAt(SSI1DParamName name) throws ATException {
        if( name == null ) {
            ATLog.e(TAG, "ERROR. getValueAt() - Invalid parameter");
            throw new ATException(ResultCode.InvalidParameter);
        }

        for( SSI1DParamValue item : mList ) {
            if( item.getName().equals(name) )
                return item.getValue();
        }

        throw new ATException(ResultCode.NotFoundParameter);
    }

    public synchronized Object getValue(int index) throws ATException {
        if( index < 0 || index >= mList.size() ) {
            ATLog.e(TAG, "ERROR. get() - out of range !!");
            throw new ATException(ResultCode.InvalidParameter);
        }

        return mList.get(index).getValue();
    }

    /**
     * Serialises every entry, regardless of index. For example, [Set_Length_1_Code128=20,
     * Transmit_UPC_A_Check_Digit=true] gives the command bytes of the first name, then 0x14, then
     * the command bytes of the second name, then 0x01. An empty list throws InvalidParameter.
     */
    public byte[] getBytes(int index) throws ATException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if( mList == null || mList.size() == 0 ) {
            ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
            throw new ATException(ResultCode.InvalidParameter);
        }

        // This method is not synchronized, so it iterates mList without holding the lock the other
        // methods take.
        Iterator<SSI1DParamValue> iter = mList.iterator();
        while( iter.hasNext() ) {
            SSI1DParamValue param = iter.next();
            SSI1DParamName name = param.getName();

            // Assign command byte.
            try {
                // OutputStream.write(byte[]) declares IOException. If it fails, the entry is
                // skipped whole, and its value byte is not written after a partial name.
                os.write(name.getCommand());
            } catch (IOException e) {
                ATLog.e(TAG, "ERROR. getBytes() - Failed to write %s parameter name", name.toString());
                continue;
            }

            switch (name) {
                // Names outside the groups below get only their command bytes, with no value byte
                // after them.
                default:
                    ATLog.d(TAG, DEBUG, "DEBUG. getBytes() - Unknown parameter name [%s] ", name.toString());
                    break;

                case Decode_UPC_EAN_JAN_Supplemental_Redundancy:
                case Set_Length_1_Code128:
                case Set_Length_2_Code128:
                case ISBT_Concatenation_Redundancy:
                case Set_Length_1_Code39:
                case Set_Length_2_Code39:
                case Set_Length_1_Code93:
                case Set_Lenght_2_Code93:
                case Set_Length_1_Code11:
                case Set_Length_2_Code11:
                case Set_Length_1_I2of5:
                case Set_Length_2_I2of5:
                case Set_Length_1_D2of5:
                case Set_Length_2_D2of5:
                case Set_Length_1_Codabar:
                case Set_Length_2_Codabar:
                case Set_Length_1_MSI:
                case Set_Length_2_MSI:
                case Set_Length_1_Matrix2of5:
                case Set_Length_2_Matrix2of5:
                    // The value must be an Integer; any other type fails the cast with
                    // ClassCastException. Only the low eight bits go out, so 20 becomes 0x14 and
                    // 300 becomes 300 & 0xFF = 44.
                    os.write( (byte)(((int)param.getValue()) & 0xFF) );
                    break;

                case Transmit_UPC_A_Check_Digit:
                case Transmit_UPC_E_Check_Digit:
                case Transmit_UPC_E1_Check_Digit:
                case Convert_UPC_E_to_UPC_A:
                case Convert_UPC_E1_to_UPC_A:
                case EAN_8_JAN_8_Extend:
                case Check_ISBT_Table:
                case Code32_Prefix:
                case Code39_Check_Digit_Verification:
                case Transmit_Code39_Check_Digit:
                case Code39_Full_Ascii_Conversion:
                case Transmit_Code_11_Check_Digits:
                case Transmit_I2of5_Check_Digit:
                case Convert_I2of5_to_EAN_13:
                case CLSI_Editing:
                case NOTIS_Editing:
                case Transmit_MSI_Check_Digits:
                case Matrix2of5_Check_Digit:
                case Transmit_Matrix2of5_Check_Digit:
                case Convert_GS1_DataBar_to_UPC_EAN:
                case Bi_Directional_Redundancy:
                    // The value must be a Boolean: true is sent as 0x01 and false as 0x00.
                    os.write( ((Boolean)param.getValue()) ? 1 : 0 );
                    break;

                case Bookland_ISBN_Format:
                    // Each enum-typed setting writes its getCode() through write(int), which keeps
                    // only the low eight bits as one byte.
                    os.write(((BooklandISBNFormat)param.getValue()).getCode());
                    break;
                case Decode_UPC_EAN_JAN_Supplementals:
                    os.write(((DecodeUpcEanJanSupplementals)param.getValue()).getCode());
                    break;

                case UPC_EAN_Security_Level:
                    os.write(((UpcEanSecurityLevel)param.getValue()).getCode());
                    break;

                case UPC_A_Preamble:
                case UPC_E_Preamble:
                case UPC_E1_Preamble:
                    // All three preamble names share the Preamble value type.
                    os.write(((Preamble)param.getValue()).getCode());
                    break;

                case Coupon_Report:
                    os.write(((CouponReport)param.getValue()).getCode());
                    break;

                case ISBT_Concatenation:
                    os.write(((ISBTConcatenation)param.getValue()).getCode());
                    break;

                case Code11_Check_Digit_Verification:
                    os.write(((Code11CheckDigitVerification)param.getValue()).getCode());
                    break;

                case I2of5_Check_Digit_Verification:
                    os.write(((I2of5CheckDigitVerification)param.getValue()).getCode());
                    break;

                case Codabar_Upper_Lower_Start_Stop_Characters_Dectection:
                    os.write(((CodabarStartStopCharactersDetection)param.getValue()).getCode());
                    break;

                case MSI_Check_Digits:
                    os.write(((MSICheckDigits)param.getValue()).getCode());
                    break;

                case MSI_Check_Digit_Algorithm:
                    os.write(((MSICheckDigitAlgorithm)param.getValue()).getCode());
                    break;

                case GS1_DataBar_Limited_Security_Level:
                    os.write(((GS1DataBarLimitedSecurityLevel)param.getValue()).getCode());
                    break;

                case Linear_Security_Level:
                    os.write(((LinearSecurityLevel)param.getValue()).getCode());
                    break;
            }
        }

        try {
            os.flush();
        } catch (IOException e) {
            ATLog.e(TAG, "ERROR. getBytes() - Failed to flush parameter");
            throw new ATException(ResultCode.FailedParameter);
        }

        // The stream is flushed before this call and closed after it. A failure in either step
        // throws FailedParameter instead of returning the bytes.
        byte[] bytes = os.toByteArray();

        try {
            os.close();
        } catch (IOException e) {
            ATLog.e(TAG, "ERROR. getBytes() - Failed to close parameter");
            throw new ATException(ResultCode.FailedParameter);
        }

        ATLog.i(TAG, INFO, "INFO. getBytes(%d)", index);
        return bytes;
    }

    /**
     * Reads bytes from index 0 up to size. The loop is bounded by size, not data.length. Null data
     * throws InvalidParameter; size 0 or below gives an empty list.
     */
    public static SSI1DParamValueList parseParams(byte[] data, int size) throws ATException {

        SSI1DParamValueList ret = new SSI1DParamValueList();

        if( data == null ) {
            ATLog.e(TAG, "ERROR. parseParams() - Invalid parameter");
            throw new ATException(ResultCode.InvalidParameter);
        }

        for( int i = 0; i < size; ) {

            // When no name matches at offset i, the scan moves forward one byte and tries again.
            // Unrecognised bytes are skipped this way until a command matches.
            SSI1DParamName name = SSI1DParamName.valueOf(data, i);
            if( name == null ) {
                i++;
                continue;
            }

            // Moves past the command bytes so that i points at the value byte.
            i += name.getCommand().length;

            switch (name) {
                default:
                    // The value byte is not consumed here, so the next pass tries to match it as a
                    // command.
                    ATLog.d(TAG, DEBUG, "DEBUG. parseParams() - Unknown parameter ");
                    break;

                case Decode_UPC_EAN_JAN_Supplemental_Redundancy:
                case Set_Length_1_Code128:
                case Set_Length_2_Code128:
                case ISBT_Concatenation_Redundancy:
                case Set_Length_1_Code39:
                case Set_Length_2_Code39:
                case Set_Length_1_Code93:
                case Set_Lenght_2_Code93:
                case Set_Length_1_Code11:
                case Set_Length_2_Code11:
                case Set_Length_1_I2of5:
                case Set_Length_2_I2of5:
                case Set_Length_1_D2of5:
                case Set_Length_2_D2of5:
                case Set_Length_1_Codabar:
                case Set_Length_2_Codabar:
                case Set_Length_1_MSI:
                case Set_Length_2_MSI:
                case Set_Length_1_Matrix2of5:
                case Set_Length_2_Matrix2of5:
                    // Masking gives 0 to 255 instead of a negative byte: 0xC8 becomes 200 rather
                    // than -56. The result is stored as an Integer, which is the type getBytes
                    // casts back.
                    ret.add(name, (int) (data[i++] & 0xFF));
                    break;

                case Transmit_UPC_A_Check_Digit:
                case Transmit_UPC_E_Check_Digit:
                case Transmit_UPC_E1_Check_Digit:
                case Convert_UPC_E_to_UPC_A:
                case Convert_UPC_E1_to_UPC_A:
                case EAN_8_JAN_8_Extend:
                case Check_ISBT_Table:
                case Code32_Prefix:
                case Code39_Check_Digit_Verification:
                case Transmit_Code39_Check_Digit:
                case Code39_Full_Ascii_Conversion:
                case Transmit_Code_11_Check_Digits:
                case Transmit_I2of5_Check_Digit:
                case Convert_I2of5_to_EAN_13:
                case CLSI_Editing:
                case NOTIS_Editing:
                case Transmit_MSI_Check_Digits:
                case Matrix2of5_Check_Digit:
                case Transmit_Matrix2of5_Check_Digit:
                case Convert_GS1_DataBar_to_UPC_EAN:
                case Bi_Directional_Redundancy:
                    // Java bytes are signed: 0x01 gives true and 0x00 gives false, but 0x80 reads
                    // as -128 and gives false.
                    ret.add(name, data[i++] > 0);
                    break;

                case Bookland_ISBN_Format:
                    // If the type's valueOf yields null, add(name,value) logs and drops the pair,
                    // while i has still moved past the value byte.
                    ret.add(name, BooklandISBNFormat.valueOf(data[i++]));
                    break;

                case Decode_UPC_EAN_JAN_Supplementals:
                    ret.add(name, DecodeUpcEanJanSupplementals.valueOf(data[i++]));
                    break;

                case UPC_EAN_Security_Level:
                    ret.add(name, UpcEanSecurityLevel.valueOf(data[i++]));
                    break;

                case UPC_A_Preamble:
                case UPC_E_Preamble:
                case UPC_E1_Preamble:
                    ret.add(name, Preamble.valueOf(data[i++]));
                    break;

                case Coupon_Report:
                    ret.add(name, CouponReport.valueOf(data[i++]));
                    break;

                case ISBT_Concatenation:
                    ret.add(name, ISBTConcatenation.valueOf(data[i++]));
                    break;

                case Code11_Check_Digit_Verification:
                    ret.add(name, Code11CheckDigitVerification.valueOf(data[i++]));
                    break;

                case I2of5_Check_Digit_Verification:
                    ret.add(name, I2of5CheckDigitVerification.valueOf(data[i++]));
                    break;

                case Codabar_Upper_Lower_Start_Stop_Characters_Dectection:
                    ret.add(name, CodabarStartStopCharactersDetection.valueOf(data[i++]));
                    break;

                case MSI_Check_Digits:
                    ret.add(name, MSICheckDigits.valueOf(data[i++]));
                    break;

                case MSI_Check_Digit_Algorithm:
                    ret.add(name, MSICheckDigitAlgorithm.valueOf(data[i++]));
                    break;

                case GS1_DataBar_Limited_Security_Level:
                    ret.add(name, GS1DataBarLimitedSecurityLevel.valueOf(data[i++]));
                    break;

                case Linear_Security_Level:
                    ret.add(name, LinearSecurityLevel.valueOf(data[i++]));
                    break;
            }
        }

        return ret;

    }

}
