/*
 * Keeps an ordered list of name/value pairs for barcode scanner parameters and converts it to and
 * from a byte stream. On the wire, each entry is a name's command bytes followed by one value
 * byte. Booleans are sent as 0x01 or 0x00, lengths as the low 8 bits of an int, and option types
 * as their getCode(). getBytes encodes the list in insertion order, and the static parseParams
 * decodes a reply by matching a command at each offset and reading the byte after it. The add, get
 * and lookup methods share the list under the instance lock, and the by-name lookups return the
 * first matching entry.
 */
package com.ellevio.lib.module.barcode.ssi.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ssi.type.AustraliaPostFormat;
import com.ellevio.lib.module.barcode.ssi.type.AztecInverse;
import com.ellevio.lib.module.barcode.ssi.type.BooklandISBNFormat;
import com.ellevio.lib.module.barcode.ssi.type.CodabarStartStopCharactersDetection;
import com.ellevio.lib.module.barcode.ssi.type.Code11CheckDigitVerification;
import com.ellevio.lib.module.barcode.ssi.type.CompositeBeepMode;
import com.ellevio.lib.module.barcode.ssi.type.CouponReport;
import com.ellevio.lib.module.barcode.ssi.type.DataMatrixInverse;
import com.ellevio.lib.module.barcode.ssi.type.DecodeMirrorImages;
import com.ellevio.lib.module.barcode.ssi.type.DecodeUpcEanJanSupplementals;
import com.ellevio.lib.module.barcode.ssi.type.GS1DataBarLimitedSecurityLevel;
import com.ellevio.lib.module.barcode.ssi.type.HanXinInverse;
import com.ellevio.lib.module.barcode.ssi.type.I2of5CheckDigitVerification;
import com.ellevio.lib.module.barcode.ssi.type.ISBTConcatenation;
import com.ellevio.lib.module.barcode.ssi.type.IntercharacterGapSize;
import com.ellevio.lib.module.barcode.ssi.type.Inverse1D;
import com.ellevio.lib.module.barcode.ssi.type.MSICheckDigitAlgorithm;
import com.ellevio.lib.module.barcode.ssi.type.MSICheckDigits;
import com.ellevio.lib.module.barcode.ssi.type.Preamble;
import com.ellevio.lib.module.barcode.ssi.type.QRInverse;
import com.ellevio.lib.module.barcode.ssi.type.QuietZoneLevel1D;
import com.ellevio.lib.module.barcode.ssi.type.RedundancyLevel;
import com.ellevio.lib.module.barcode.ssi.type.SecurityLevel;
import com.ellevio.lib.module.barcode.ssi.type.UpcCompositeMode;
import com.ellevio.lib.module.barcode.ssi.type.UpcEanJanSupplementalAIMIDFormat;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SSI2DParamValueList {

	private final static String TAG = SSI2DParamValueList.class.getSimpleName();
	/**
	 * These are level arguments passed to ATLog.d and ATLog.i in the encode and decode methods.
	 */
	private static final int DEBUG = 2;
	private static final int INFO = 6;

	/**
	 * Entries are kept in insertion order, and a name may appear more than once, in which case
	 * getAt and getValueAt only ever see the first.
	 */
	private ArrayList<SSI2DParamValue> mList;

	public SSI2DParamValueList() {
		mList = new ArrayList<SSI2DParamValue>();
	}

	/**
	 * A null param is logged by add and the list simply starts empty; the constructor does not
	 * throw.
	 */
	public SSI2DParamValueList(SSI2DParamValue param) {
		mList = new ArrayList<SSI2DParamValue>();
		add(param);
	}

	public SSI2DParamValueList(SSI2DParamValue[] params) {
		mList = new ArrayList<SSI2DParamValue>();
		add(params);
	}

	public synchronized int getCount() {
		return mList.size();
	}

	public synchronized boolean add(SSI2DParamValue item) {
		if (item == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		return mList.add(item);
	}

	/**
	 * Elements are appended as given, in array order; an empty array adds nothing and returns
	 * true.
	 */
	public synchronized boolean add(SSI2DParamValue[] items) {
		if (items == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		boolean bResult = true;
		for (SSI2DParamValue pram : items) {
			bResult &= mList.add(pram);
		}
		return bResult;
	}

	/**
	 * This overload rejects a null value as well as a null name. In parseParams this means a
	 * decoded value of null leaves that entry out of the result instead of storing a null.
	 */
	public synchronized boolean add(SSI2DParamName name, Object value) {
		if (name == null || value == null) {
			ATLog.e(TAG, "ERROR. add(name,value) - Invalid parameter");
			return false;
		}
		return mList.add(new SSI2DParamValue(name, value));
	}

	/**
	 * A linear search returns the first entry whose name equals item. A name that is absent raises
	 * NotFoundParameter rather than returning null, so callers must catch it or check beforehand.
	 */
	public synchronized SSI2DParamValue getAt(SSI2DParamName item)
			throws ATException {
		if (item == null) {
			ATLog.e(TAG, "ERROR. getAt() - Invalid parameter");
			throw new ATException(ResultCode.InvalidParameter);
		}
		for (SSI2DParamValue pram : mList) {
			if (pram.getName().equals(item)) {
				return pram;
			}
		}
		throw new ATException(ResultCode.NotFoundParameter);
	}

	/**
	 * The index must lie in 0..getCount()-1; anything outside, including any index at all on an
	 * empty list, raises InvalidParameter.
	 */
	public synchronized SSI2DParamValue get(int index) throws ATException {
		if (index < 0 || index >= mList.size()) {
			ATLog.e(TAG, "ERROR. get() - out of range !!");
			throw new ATException(ResultCode.InvalidParameter);
		}
		return mList.get(index);
	}

	/**
	 * This is the same first-match search as getAt, but it returns the stored value. Callers cast
	 * that value to the type getBytes uses for the name, for example Boolean for the check-digit
	 * switches or Integer for the lengths.
	 */
	public synchronized Object getValueAt(SSI2DParamName item)
			throws ATException {
		if (item == null) {
			ATLog.e(TAG, "ERROR. getValueAt() - Invalid parameter");
			throw new ATException(ResultCode.InvalidParameter);
		}
		for (SSI2DParamValue pram : mList) {
			if (pram.getName().equals(item)) {
				return pram.getValue();
			}
		}
		throw new ATException(ResultCode.NotFoundParameter);
	}

	public synchronized Object getValue(int index) throws ATException {
		if (index < 0 || index >= mList.size()) {
			ATLog.e(TAG, "ERROR. get() - out of range !!");
			throw new ATException(ResultCode.InvalidParameter);
		}
		return mList.get(index).getValue();
	}

	/**
	 * Encodes each entry as its command bytes followed by one value byte chosen by the switch
	 * below. Output length is therefore the sum of all command lengths plus one for each name that
	 * has a case. Each value must be of the type its case casts to. A wrong type or a null value
	 * throws a runtime cast or null-pointer exception, not ATException.
	 */
	public byte[] getBytes(int timeout) throws ATException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// An empty list is an error rather than producing an empty array.
		if (mList == null || mList.size() == 0) {
			ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
			throw new ATException(ResultCode.InvalidParameter);
		}

		for (SSI2DParamValue param : mList) {
			SSI2DParamName name = param.getName();
			try {
				baos.write(name.getCommand());
			} catch (IOException e) {
				ATLog.e(TAG,
						"ERROR. getBytes() - Failed to write %s parameter name",
						name.toString());
				// Skipping to the next entry here stops a value byte from being written without
				// its command in front of it.
				continue;
			}
			// Every case writes exactly one byte, and parseParams reads back the same groups of
			// names. A name added to one switch needs the same handling in the other, or later
			// offsets in a decoded reply would shift.
			switch (name) {
			case UPC_Reduced_Quiet_Zone:
			case Transmit_UPC_A_Check_Digit:
			case Transmit_UPC_E_Check_Digit:
			case Transmit_UPC_E1_Check_Digit:
			case Convert_UPC_E_to_UPC_A:
			case Convert_UPC_E1_to_UPC_A:
			case EAN_8_JAN_8_Extend:
			case Check_ISBT_Table:
			case Code128_Reduced_Quiet_Zone:
			case Ignore_Code128_FNC4:
			case Code32_Prefix:
			case Code39_Check_Digit_Verification:
			case Transmit_Code39_Check_Digit:
			case Code39_Full_Ascii_Conversion:
			case Code39_Buffering_Scan_Store:
			case Code39_Reduced_Quiet_Zone:
			case Transmit_Code_11_Check_Digits:
			case Transmit_I2of5_Check_Digit:
			case Convert_I2of5_to_EAN_13:
			case I2of5_Reduced_Quiet_Zone:
			case CLSI_Editing:
			case NOTIS_Editing:
			case Transmit_MSI_Check_Digits:
			case Matrix2of5_Check_Digit:
			case Transmit_Matrix2of5_Check_Digit:
			case Transmit_US_Postal_Check_Digit:
			case Transmit_UK_Postal_Check_Digit:
			case Convert_GS1_DataBar_to_UPC_EAN:
			case GS1_128_Emulation_Mode_for_UCC_EAN_Composite_Codes:
			case Code128_Emulation:
				// For boolean settings, true writes 0x01 and false writes 0x00.
				baos.write((Boolean) param.getValue() ? (byte) 0x01
						: (byte) 0x00);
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
				// Only the low 8 bits survive. For example, 20 writes 0x14, while 300 (0x12C)
				// writes 0x2C and so reads back as 44.
				baos.write((byte) (((Integer) param.getValue()).intValue() & 0x00FF));
				break;
			case Bookland_ISBN_Format:
				// Option values write the low byte of their getCode(); every enum-typed case below
				// follows this same pattern.
				baos.write((byte) ((BooklandISBNFormat) param.getValue())
						.getCode());
				break;
			case Decode_UPC_EAN_JAN_Supplementals:
				baos.write((byte) ((DecodeUpcEanJanSupplementals) param
						.getValue()).getCode());
				break;
			case Decode_UPC_EAN_JAN_Supplemental_AIM_ID:
				baos.write((byte) ((UpcEanJanSupplementalAIMIDFormat) param
						.getValue()).getCode());
				break;
			case UPC_A_Preamble:
			case UPC_E_Preamble:
			case UPC_E1_Preamble:
				baos.write((byte) ((Preamble) param.getValue()).getCode());
				break;
			case Coupon_Report:
				baos.write((byte) ((CouponReport) param.getValue()).getCode());
				break;
			case ISBT_Concatenation:
				baos.write((byte) ((ISBTConcatenation) param.getValue())
						.getCode());
				break;
			case Code11_Check_Digit_Verification:
				baos.write((byte) ((Code11CheckDigitVerification) param
						.getValue()).getCode());
				break;
			case I2of5_Check_Digit_Verification:
				baos.write((byte) ((I2of5CheckDigitVerification) param
						.getValue()).getCode());
				break;
			case Codabar_Upper_Lower_Start_Stop_Characters_Dectection:
				baos.write((byte) ((CodabarStartStopCharactersDetection) param
						.getValue()).getCode());
				break;
			case MSI_Check_Digits:
				baos.write((byte) ((MSICheckDigits) param.getValue()).getCode());
				break;
			case MSI_Check_Digit_Algorithm:
				baos.write((byte) ((MSICheckDigitAlgorithm) param.getValue())
						.getCode());
				break;
			case Inverse_1D:
				baos.write((byte) ((Inverse1D) param.getValue()).getCode());
				break;
			case Australia_Post_Format:
				baos.write((byte) ((AustraliaPostFormat) param.getValue())
						.getCode());
				break;
			case GS1_DataBar_Limited_Security_Level:
				baos.write((byte) ((GS1DataBarLimitedSecurityLevel) param
						.getValue()).getCode());
				break;
			case UPC_Composite_Mode:
				baos.write((byte) ((UpcCompositeMode) param.getValue())
						.getCode());
				break;
			case Composite_Beep_Mode:
				baos.write((byte) ((CompositeBeepMode) param.getValue())
						.getCode());
				break;
			case Data_Matrix_Inverse:
				baos.write((byte) ((DataMatrixInverse) param.getValue())
						.getCode());
				break;
			case Decode_Mirror_Images:
				baos.write((byte) ((DecodeMirrorImages) param.getValue())
						.getCode());
				break;
			case QR_Inverse:
				baos.write((byte) ((QRInverse) param.getValue()).getCode());
				break;
			case Aztec_Inverse:
				baos.write((byte) ((AztecInverse) param.getValue()).getCode());
				break;
			case HanXin_Inverse:
				baos.write((byte) ((HanXinInverse) param.getValue()).getCode());
				break;
			case Redundancy_Level:
				baos.write((byte) ((RedundancyLevel) param.getValue())
						.getCode());
				break;
			case Security_Level:
				baos.write((byte) ((SecurityLevel) param.getValue()).getCode());
				break;
			case Quiet_Zone_Level_1D:
				baos.write((byte) ((QuietZoneLevel1D) param.getValue())
						.getCode());
				break;
			case Intercharacter_Gap_Size:
				baos.write((byte) ((IntercharacterGapSize) param.getValue())
						.getCode());
				break;
			// A name without a case keeps its command bytes but gets no value byte, and
			// parseParams likewise reads no value byte after such a name.
			default:
				ATLog.d(TAG, DEBUG,
						"DEBUG. getBytes() - Unknown parameter name [%s] ",
						name.toString());
				break;
			}
		}

		// Flush and close failures are reported as FailedParameter, so a caller never receives a
		// partial buffer from this method.
		try {
			baos.flush();
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. getBytes() - Failed to flush parameter");
			throw new ATException(ResultCode.FailedParameter);
		}

		byte[] buffer = baos.toByteArray();

		try {
			baos.close();
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. getBytes() - Failed to close parameter");
			throw new ATException(ResultCode.FailedParameter);
		}
		ATLog.i(TAG, INFO, "INFO. getBytes(%d)", Integer.valueOf(timeout));

		return buffer;
	}

	/**
	 * Scans results from left to right, and at each offset SSI2DParamName.valueOf tries to match a
	 * command. A match moves past the command and then past one value byte. For example, a
	 * two-byte command at offset 0 has its value read at offset 2, and the next match is tried at
	 * offset 3. Bytes that match nothing are skipped one at a time, so unknown data does not end
	 * the scan. A new list is returned on each call, holding entries in the order found.
	 */
	public static SSI2DParamValueList parseParams(byte[] results, int timeout)
			throws ATException {

		SSI2DParamValueList params = new SSI2DParamValueList();

		// A null array throws InvalidParameter, while an empty array skips the loop and returns an
		// empty list.
		if (results == null) {
			ATLog.e(TAG, "ERROR. parseParams() - Invalid parameter");
			throw new ATException(ResultCode.InvalidParameter);
		}

		int index = 0;
		while (index < results.length) {

			SSI2DParamName item = SSI2DParamName.valueOf(results, index);
			if (item != null) {
				// index now points at the value byte, so a matched command must be followed by
				// that byte within results.
				index += item.getCommand().length;
				switch (item) {
				case UPC_Reduced_Quiet_Zone:
				case Transmit_UPC_A_Check_Digit:
				case Transmit_UPC_E_Check_Digit:
				case Transmit_UPC_E1_Check_Digit:
				case Convert_UPC_E_to_UPC_A:
				case Convert_UPC_E1_to_UPC_A:
				case EAN_8_JAN_8_Extend:
				case Check_ISBT_Table:
				case Code128_Reduced_Quiet_Zone:
				case Ignore_Code128_FNC4:
				case Code32_Prefix:
				case Code39_Check_Digit_Verification:
				case Transmit_Code39_Check_Digit:
				case Code39_Full_Ascii_Conversion:
				case Code39_Buffering_Scan_Store:
				case Code39_Reduced_Quiet_Zone:
				case Transmit_Code_11_Check_Digits:
				case Transmit_I2of5_Check_Digit:
				case Convert_I2of5_to_EAN_13:
				case I2of5_Reduced_Quiet_Zone:
				case CLSI_Editing:
				case NOTIS_Editing:
				case Transmit_MSI_Check_Digits:
				case Matrix2of5_Check_Digit:
				case Transmit_Matrix2of5_Check_Digit:
				case Transmit_US_Postal_Check_Digit:
				case Transmit_UK_Postal_Check_Digit:
				case Convert_GS1_DataBar_to_UPC_EAN:
				case GS1_128_Emulation_Mode_for_UCC_EAN_Composite_Codes:
				case Code128_Emulation:
					// Any positive byte reads as true. Since Java bytes are signed, 0x00 and
					// 0x80..0xFF all read as false.
					params.add(item, results[index++] > 0 ? true : false);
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
					// Masking with 0xFF gives a value in 0..255. For example, byte 0xC8, which is
					// −56 when signed, becomes 200.
					params.add(item, (int) (results[index++] & 0x00FF));
					break;
				case Bookland_ISBN_Format:
					// Option bytes go through each type's valueOf. If it returns null,
					// add(name,value) rejects the pair and that name is missing from the result.
					params.add(item,
							BooklandISBNFormat.valueOf(results[index++]));
					break;
				case Decode_UPC_EAN_JAN_Supplementals:
					params.add(item,
							DecodeUpcEanJanSupplementals
									.valueOf(results[index++]));
					break;
				case Decode_UPC_EAN_JAN_Supplemental_AIM_ID:
					params.add(item, UpcEanJanSupplementalAIMIDFormat
							.valueOf(results[index++]));
					break;
				case UPC_A_Preamble:
				case UPC_E_Preamble:
				case UPC_E1_Preamble:
					params.add(item, Preamble.valueOf(results[index++]));
					break;
				case Coupon_Report:
					params.add(item, CouponReport.valueOf(results[index++]));
					break;
				case ISBT_Concatenation:
					params.add(item, ISBTConcatenation.valueOf(results[index++]));
					break;
				case Code11_Check_Digit_Verification:
					params.add(item, Code11CheckDigitVerification
							.valueOf(results[index++]));
					break;
				case I2of5_Check_Digit_Verification:
					params.add(item, I2of5CheckDigitVerification
							.valueOf(results[index++]));
					break;
				case Codabar_Upper_Lower_Start_Stop_Characters_Dectection:
					params.add(item, CodabarStartStopCharactersDetection
							.valueOf(results[index++]));
					break;
				case MSI_Check_Digits:
					params.add(item, MSICheckDigits.valueOf(results[index++]));
					break;
				case MSI_Check_Digit_Algorithm:
					params.add(item,
							MSICheckDigitAlgorithm.valueOf(results[index++]));
					break;
				case Inverse_1D:
					params.add(item, Inverse1D.valueOf(results[index++]));
					break;
				case Australia_Post_Format:
					params.add(item, AustraliaPostFormat.valueOf(results[index++]));
					break;
				case GS1_DataBar_Limited_Security_Level:
					params.add(item, GS1DataBarLimitedSecurityLevel
							.valueOf(results[index++]));
					break;
				case UPC_Composite_Mode:
					params.add(item, UpcCompositeMode.valueOf(results[index++]));
					break;
				case Composite_Beep_Mode:
					params.add(item, CompositeBeepMode.valueOf(results[index++]));
					break;
				case Data_Matrix_Inverse:
					params.add(item,
							DataMatrixInverse.valueOf(results[index++]));
					break;
				case Decode_Mirror_Images:
					params.add(item,
							DecodeMirrorImages.valueOf(results[index++]));
					break;
				case QR_Inverse:
					params.add(item, QRInverse.valueOf(results[index++]));
					break;
				case Aztec_Inverse:
					params.add(item, AztecInverse.valueOf(results[index++]));
					break;
				case HanXin_Inverse:
					params.add(item, HanXinInverse.valueOf(results[index++]));
					break;
				case Redundancy_Level:
					params.add(item, RedundancyLevel.valueOf(results[index++]));
					break;
				case Security_Level:
					params.add(item, SecurityLevel.valueOf(results[index++]));
					break;
				case Quiet_Zone_Level_1D:
					params.add(item,
							QuietZoneLevel1D.valueOf(results[index++]));
					break;
				case Intercharacter_Gap_Size:
					params.add(item,
							IntercharacterGapSize.valueOf(results[index++]));
					break;
				default:
					// No value byte is consumed here, matching getBytes, so the next match is
					// tried right after the command.
					ATLog.d(TAG, DEBUG,
							"DEBUG. parseParams() - Unknown parameter ");
					break;
				}
			} else {
				// No command starts here, so move one byte on and try matching at the next offset.
				index++;
			}
		}

		return params;
	}
}
