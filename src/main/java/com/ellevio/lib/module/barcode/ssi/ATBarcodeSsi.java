/*
 * Converts between barcode symbology types and the byte encodings used by an SSI-protocol barcode
 * module, and turns the module's scan events into listener notifications. Outgoing symbol settings
 * are built by the list-level getBytes overloads, which call the per-type getBytes for each entry
 * and may append a one-byte enabled flag after each type. Incoming settings are parsed by
 * getSymbolState, which calls the stream-based getBarcodeType for each entry. Scan results arrive
 * through onReadBarcode, which maps a one-byte code id with the byte-based getBarcodeType and
 * strips a symbology prefix from the text before notifying listeners.
 */
package com.ellevio.lib.module.barcode.ssi;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.module.barcode.params.SymbolStateList;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registers as the module's barcode event listener so that decoded scans reach onReadBarcode;
 * post-processing selection is reported as unsupported further down.
 */
public abstract class ATBarcodeSsi extends ATBarcode implements
		ATModuleBarcode.IModuleBarcodeEventListener
{

	// ------------------------------------------------------------------------------
	// 생성자 메소드
	// ------------------------------------------------------------------------------

	public ATBarcodeSsi(IReader reader)
	{
		super(reader);

		// Set after super() returns, so log lines from this point on are tagged with this class
		// name; anything logged inside the superclass constructor still uses the earlier TAG
		// value.
		TAG = ATBarcodeSsi.class.getSimpleName();
	}

	// ------------------------------------------------------------------------------
	// protected 메소드
	// ------------------------------------------------------------------------------

	protected boolean getBytes(BarcodeType type, OutputStream out)
	{
		// Appends the encoded form of one symbology to out and returns whether the write
		// succeeded; the list-level getBytes overloads call it once per entry on a shared stream,
		// so the encodings are concatenated in list order.
		try
		{
			switch (type)
			{
			case UPCA:
				out.write(new byte[] {});
				break;
			case UPCE:
				out.write(new byte[] {});
				break;
			case UPCE1:
				out.write(new byte[] {});
				break;
			case EAN8:
				out.write(new byte[] {});
				break;
			case EAN13:
				out.write(new byte[] {});
				break;
			case Bookland:
				out.write(new byte[] {});
				break;
			case CouponCode:
				out.write(new byte[] {});
				break;
			case ISSN:
				out.write(new byte[] {});
				break;

			case Code128:
				out.write(new byte[] {});
				break;
			case GS1_128:
				out.write(new byte[] {});
				break;
			case ISBT_128:
				out.write(new byte[] {});
				break;

			case Code39:
				out.write(new byte[] {});
				break;
			case Trioptic:
				out.write(new byte[] {});
				break;
			case Code32:
				out.write(new byte[] {});
				break;

			case Code93:
				out.write(new byte[] {});
				break;

			case Code11:
				out.write(new byte[] {});
				break;

			case I2of5:
				out.write(new byte[] {});
				break;
			case D2of5:
				out.write(new byte[] {});
				break;
			case Codabar:
				out.write(new byte[] {});
				break;
			case MSI:
				out.write(new byte[] {});
				break;
			case ChinaPost:
				out.write(new byte[] {});
				break;
			case M2of5:
				out.write(new byte[] {});
				break;
			case KoreaPost:
				out.write(new byte[] {});
				break;

			case GS1_14:
				out.write(new byte[] {});
				break;
			case GS1_Limited:
				out.write(new byte[] {});
				break;
			case GS1_Expanded:
				out.write(new byte[] {});
				break;

			case Composite_CCC:
				out.write(new byte[] {});
				break;
			case Composite_CCAB:
				out.write(new byte[] {});
				break;

			case TLC39:
				out.write(new byte[] {});
				break;

			case Postnet_US:
				out.write(new byte[] {});
				break;
			case Planet_US:
				out.write(new byte[] {});
				break;
			case Postal_UK:
				out.write(new byte[] {});
				break;
			case Postal_Japan:
				out.write(new byte[] {});
				break;
			case Postal_Australia:
				out.write(new byte[] {});
				break;
			case KixPost:
				out.write(new byte[] {});
				break;
			case USPS_One_IntelMail:
				out.write(new byte[] {});
				break;
			case UPUFICSPostal:
				out.write(new byte[] {});
				break;

			case PDF417:
				out.write(new byte[] {});
				break;
			case MicroPDF:
				out.write(new byte[] {});
				break;
			case DataMatrix:
				out.write(new byte[] {});
				break;

			case Maxicode:
				out.write(new byte[] {});
				break;
			case QRCode:
				out.write(new byte[] {});
				break;
			case MicroQRCode:
				out.write(new byte[] {});
				break;
			case AztecCode:
				out.write(new byte[] {});
				break;
			case HanXin:
				out.write(new byte[] {});
				break;
			// A type with no case here writes nothing and still returns true, so it silently
			// disappears from the encoded list instead of failing the whole conversion.
			default:
				break;
			}
		}
		catch (IOException e)
		{
			// Only an IOException from the stream makes this return false, which makes the caller
			// abandon the whole buffer and return null.
			ATLog.e(TAG, e, "ERROR. getBytes([%s]) - Failed to convert barcode type to byte array", type);
			return false;
		}

		ATLog.i(TAG, 6, "INFO. getBytes([%s])", type);
		return true;
	}

	/**
	 * Reads one type entry from the stream. The first byte selects either a single-byte id or an
	 * escape prefix that needs more bytes: 240 and 241 each read one sub-byte, and 248 needs the
	 * pair 4 then 143. For example, the bytes 240, 37 give QRCode and consume two bytes. Any
	 * combination without a case leaves the result at Unknown.
	 */
	protected BarcodeType getBarcodeType(InputStream in)
	{
		int result;
		int sub;

		BarcodeType type = BarcodeType.Unknown;

		try
		{
			// InputStream.read returns -1 at end of data, which matches no case, so a truncated
			// entry yields Unknown.
			result = in.read();

			switch (result)
			{
			case 0:
				type = BarcodeType.Code39;
				break;
			case 1:
				type = BarcodeType.UPCA;
				break;
			case 2:
				type = BarcodeType.UPCE;
				break;
			case 3:
				type = BarcodeType.EAN13;
				break;
			case 4:
				type = BarcodeType.EAN8;
				break;
			case 5:
				type = BarcodeType.D2of5;
				break;
			case 6:
				type = BarcodeType.I2of5;
				break;
			case 7:
				type = BarcodeType.Codabar;
				break;
			case 8:
				type = BarcodeType.Code128;
				break;
			case 9:
				type = BarcodeType.Code93;
				break;
			case 10:
				type = BarcodeType.Code11;
				break;
			case 11:
				type = BarcodeType.MSI;
				break;
			case 12:
				type = BarcodeType.UPCE1;
				break;
			case 13:
				type = BarcodeType.Trioptic;
				break;
			case 14:
				type = BarcodeType.GS1_128;
				break;
			case 15:
				type = BarcodeType.PDF417;
				break;

			case 83:
				type = BarcodeType.Bookland;
				break;
			case 84:
				type = BarcodeType.ISBT_128;
				break;
			case 85:
				type = BarcodeType.CouponCode;
				break;
			case 86:
				type = BarcodeType.Code32;
				break;
			case 89:
				type = BarcodeType.Postnet_US;
				break;
			case 90:
				type = BarcodeType.Planet_US;
				break;
			case 91:
				type = BarcodeType.Postal_UK;
				break;

			// Escape byte 240: the symbology is chosen by the next byte, so this branch consumes
			// two bytes in total.
			case 240:
				sub = in.read();
				switch (sub)
				{
				case 38:
					type = BarcodeType.Maxicode;
					break;
				case 37:
					type = BarcodeType.QRCode;
					break;
				case 36:
					type = BarcodeType.DataMatrix;
					break;
				case 35:
					type = BarcodeType.Postal_Australia;
					break;
				case 34:
					type = BarcodeType.Postal_Japan;
					break;
				case 82:
					type = BarcodeType.GS1_14;
					break;
				case 83:
					type = BarcodeType.GS1_Limited;
					break;
				case 84:
					type = BarcodeType.GS1_Expanded;
					break;
				case 85:
					type = BarcodeType.Composite_CCC;
					break;
				case 86:
					type = BarcodeType.Composite_CCAB;
					break;

				case 115:
					type = BarcodeType.TLC39;
					break;
				case 70:
					type = BarcodeType.KixPost;
					break;
				case 152:
					type = BarcodeType.ChinaPost;
					break;
				}
				break;

			// Escape byte 241 works the same way as 240 but uses a different sub-table, so a
			// sub-byte such as 83 means GS1_Limited after 240 but has no case after 241.
			case 241:
				sub = in.read();
				switch (sub)
				{
				case 105:
					type = BarcodeType.ISSN;
					break;
				case 80:
					type = BarcodeType.USPS_One_IntelMail;
					break;
				case 99:
					type = BarcodeType.UPUFICSPostal;
					break;
				case 61:
					type = BarcodeType.MicroQRCode;
					break;
				case 62:
					type = BarcodeType.AztecCode;
					break;
				case 69:
					type = BarcodeType.KoreaPost;
					break;
				case 106:
					type = BarcodeType.M2of5;
					break;
				}
				break;

			// MicroPDF is a single-byte id even though it lies in the same high range as the
			// escape prefixes.
			case 227:// 0xE3
				type = BarcodeType.MicroPDF;
				break;

			// Three-byte form: HanXin only when both following bytes match. If the first sub-byte
			// is not 4, the second is not read, so this entry consumes only two bytes.
			case 248:// 0xF8
				sub = in.read();
				if (sub == 4)
				{
					sub = in.read();
					if (sub == 143)
					{
						type = BarcodeType.HanXin;
					}
				}
				break;
			}
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBarcodeType() - Failed to convert byte array to barcode type");
			return BarcodeType.Unknown;
		}

		ATLog.i(TAG, 6, "INFO. getBarcodeType() - [%s]", type.toString());
		return type;
	}

	/**
	 * Maps the one-byte code id attached to a scan event. This table is separate from the one used
	 * for settings in the stream version, so the same number can mean different types: 0x01 is
	 * Code39 here, while 1 is UPCA in the stream table. Ids with no case return NoRead.
	 */
	protected BarcodeType getBarcodeType(byte buffer)
	{
		switch (buffer)
		{
		case 0x01:
			return BarcodeType.Code39;
		case 0x02:
			return BarcodeType.Codabar;
		case 0x03:
			return BarcodeType.Code128;
		case 0x04:
			return BarcodeType.D2of5;
		case 0x05:
			return BarcodeType.IATA;
		case 0x06:
			return BarcodeType.ITF;
		case 0x07:
			return BarcodeType.Code93;
		case 0x08:
			return BarcodeType.UPCA;
		case 0x09:
			return BarcodeType.UPCE;
		case 0x0A:
			return BarcodeType.EAN8;
		case 0x0B:
			return BarcodeType.EAN13;
		case 0x0C:
			return BarcodeType.Code11;
		case 0x0D:
			return BarcodeType.Code49;
		case 0x0E:
			return BarcodeType.MSI;
		case 0x0F:
			return BarcodeType.GS1_128;
		case 0x10:
			return BarcodeType.UPCE1;
		case 0x11:
			return BarcodeType.PDF417;
		case 0x12:
			return BarcodeType.Code16K;
		case 0x13:
			return BarcodeType.Code39FullASCII;

		case 0x15:
			return BarcodeType.Trioptic;
		case 0x16:
			return BarcodeType.Bookland;
		case 0x17:
			return BarcodeType.CouponCode;
		case 0x18:
			return BarcodeType.NW7;
		case 0x19:
			return BarcodeType.ISBT_128;
		case 0x1A:
			return BarcodeType.MicroPDF;
		case 0x1B:
			return BarcodeType.DataMatrix;
		case 0x1C:
			return BarcodeType.QRCode;
		case 0x1D:
			return BarcodeType.MicroPDF_CCA;
		case 0x1E:
			return BarcodeType.Postnet_US;
		case 0x1F:
			return BarcodeType.Planet_US;

		case 0x20:
			return BarcodeType.Code32;
		case 0x21:
			return BarcodeType.ISBT_128Concat;
		case 0x22:
			return BarcodeType.Postal_Japan;
		case 0x23:
			return BarcodeType.Postal_Australia;
		case 0x24:
			return BarcodeType.Postal_Dutch;
		case 0x25:
			return BarcodeType.Maxicode;
		case 0x26:
			return BarcodeType.Postbar_CA;
		case 0x27:
			return BarcodeType.Postal_UK;
		case 0x28:
			return BarcodeType.MacroPDF417;
		case 0x29:
			return BarcodeType.MacroQRCode;

		case 0x2C:
			return BarcodeType.MicroQRCode;
		case 0x2D:
			return BarcodeType.AztecCode;
		case 0x2E:
			return BarcodeType.AztecRuneCode;
		case 0x2F:
			return BarcodeType.FrenchLottery;
		case 0x30:
			return BarcodeType.GS1_14;
		case 0x31:
			return BarcodeType.GS1_Limited;
		case 0x32:
			return BarcodeType.GS1_Expanded;
		case 0x33:
			return BarcodeType.FNC3;
		case 0x34:
			return BarcodeType.StateUS;
		case 0x35:
			return BarcodeType.StateUS4;
		case 0x36:
			return BarcodeType.ISSN;
		case 0x37:
			return BarcodeType.ScanletWebcode;
		case 0x38:
			return BarcodeType.CueCATCode;
		case 0x39:
			return BarcodeType.M2of5;

		case 0x48:
			return BarcodeType.UPCA_2;
		case 0x49:
			return BarcodeType.UPCE_2;
		case 0x4A:
			return BarcodeType.EAN8_2;
		case 0x4B:
			return BarcodeType.EAN13_2;
		case 0x50:
			return BarcodeType.UPCE1_2;
		case 0x51:
			return BarcodeType.Composite_CCA_GS1128;
		case 0x52:
			return BarcodeType.Composite_CCA_EAN13;
		case 0x53:
			return BarcodeType.Composite_CCA_EAN8;
		case 0x54:
			return BarcodeType.Composite_CCA_GS1Expanded;
		case 0x55:
			return BarcodeType.Composite_CCA_GS1Limited;
		case 0x56:
			return BarcodeType.Composite_CCA_GS1;
		case 0x57:
			return BarcodeType.Composite_CCA_UPCA;
		case 0x58:
			return BarcodeType.Composite_CCA_UPCE;
		case 0x59:
			return BarcodeType.Composite_CCC_GS1128;
		case 0x5A:
			return BarcodeType.TLC39;

		case 0x61:
			return BarcodeType.Composite_CCB_GS1128;
		case 0x62:
			return BarcodeType.Composite_CCB_EAN13;
		case 0x63:
			return BarcodeType.Composite_CCB_EAN8;
		case 0x64:
			return BarcodeType.Composite_CCB_GS1Expanded;
		case 0x65:
			return BarcodeType.Composite_CCB_GS1Limited;
		case 0x66:
			return BarcodeType.Composite_CCB_GS1;
		case 0x67:
			return BarcodeType.Composite_CCB_UPCA;
		case 0x68:
			return BarcodeType.Composite_CCB_UPCE;
		case 0x69:
			return BarcodeType.Signature;

		case 0x72:
			return BarcodeType.ChinaPost;
		case 0x73:
			return BarcodeType.KoreaPost;

		// Java bytes are signed, so ids of 0x80 and above must be cast to byte to match the switch
		// value; 0x88 is compared as -120.
		case (byte) 0x88:
			return BarcodeType.UPCA_5;
		case (byte) 0x89:
			return BarcodeType.UPCE_5;
		case (byte) 0x8A:
			return BarcodeType.EAN8_5;
		case (byte) 0x8B:
			return BarcodeType.EAN13_5;

		case (byte) 0x90:
			return BarcodeType.UPCE1_5;

		case (byte) 0x99:
			return BarcodeType.MultipacketFormat;
		case (byte) 0x9A:
			return BarcodeType.MacroMicroPDF;

		case (byte) 0xA0:
			return BarcodeType.OCRB;

		case (byte) 0xB4:
			return BarcodeType.RSS_ExpandedCoupon;
		case (byte) 0xB7:
			return BarcodeType.HanXin;

		case (byte) 0xC1:
			return BarcodeType.GS1_Datamatrix;
		case (byte) 0xC2:
			return BarcodeType.GS1_QR;

		case (byte) 0xE0:
			return BarcodeType.RFIDRaw;
		case (byte) 0xE1:
			return BarcodeType.RFIDURI;

		default:
			break;

		}
		// NoRead, not Unknown, marks an unmapped event id. onReadBarcode still handles it through
		// its one-character prefix branch.
		return BarcodeType.NoRead;
	}

	/**
	 * Encodes types[start] up to but not including types[end] with no flag bytes. The indices must
	 * satisfy 0 <= start <= end <= types.length, otherwise the array access throws. start == end
	 * gives an empty array, not null.
	 */
	@Override
	protected byte[] getBytes(BarcodeType[] types, int start, int end)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int i = start; i < end; i++)
		{
			// 바코드 타입의 바이트열 지향을 구합니다.
			if (!getBytes(types[i], out))
			{
				ATLog.e(TAG, "ERROR. getBytes(%d, %d, %d) - Failed to convert barcode type [%s, %d]", types.length,
						start, end, types[i], i);
				// One failed entry discards everything written so far, so a caller gets either the
				// full range or null.
				return null;
			}

		}

		// ByteArrayOutputStream's flush and close have no effect, so these catch blocks cover the
		// IOException the method signatures declare.
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to flush barcode type", types.length, start, end);
			return null;
		}

		try
		{
			out.close();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to close barcode type", types.length, start, end);
			return null;
		}

		byte[] buffer = out.toByteArray();

		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", types.length, start, end, Dump.dump(buffer));
		}
		return buffer;
	}

	/**
	 * Same layout as the type-only overload, except that each type encoding is followed by 0x01
	 * when flags[i] is true or 0x00 otherwise. For example, types {A, B} with flags {true, false}
	 * produce enc(A) 01 enc(B) 00. flags must hold at least end entries.
	 */
	@Override
	protected byte[] getBytes(BarcodeType[] types, boolean flags[], int start, int end)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Type and flag are written in the same iteration, so each flag byte directly follows its
		// own type encoding. getSymbolState depends on this order when it parses the buffer.
		for (int i = start; i < end; i++)
		{
			// 바코드 타입의 바이트열 지향을 구합니다.
			if (!getBytes(types[i], out))
			{
				ATLog.e(TAG, "ERROR. getBytes(%d, %d, %d) - Failed to convert barcode type [%s, %d]", types.length,
						start, end, types[i], i);
				return null;
			}

			// 심볼의 사용 여부 지향을 구합니다.
			out.write(flags[i] ? 0x01 : 0x00);
		}

		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to flush barcode type", types.length, start, end);
			return null;
		}

		try
		{
			out.close();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to close barcode type", types.length, start, end);
			return null;
		}

		byte[] buffer = out.toByteArray();

		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", types.length, start, end, Dump.dump(buffer));
		}
		return buffer;
	}

	/**
	 * Variant of the per-entry flag form that applies one flag to every type in the range. It is
	 * used to enable or disable a whole group of symbologies in one buffer.
	 */
	@Override
	protected byte[] getBytes(BarcodeType[] types, boolean flag, int start, int end)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int i = start; i < end; i++)
		{
			// 바코드 타입의 바이트열 지향을 구합니다.
			if (!getBytes(types[i], out))
			{
				ATLog.e(TAG, "ERROR. getBytes(%d, %d, %d) - Failed to convert barcode type [%s, %d]", types.length,
						start, end, types[i], i);
				return null;
			}

			// 심볼의 사용 여부 지향을 구합니다.
			out.write(flag ? 0x01 : 0x00);
		}

		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to flush barcode type", types.length, start, end);
			return null;
		}

		try
		{
			out.close();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to close barcode type", types.length, start, end);
			return null;
		}

		byte[] buffer = out.toByteArray();

		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", types.length, start, end, Dump.dump(buffer));
		}
		return buffer;
	}

	/**
	 * Encodes entries start to end-1 of a SymbolStateList, writing each entry's type followed by
	 * its used flag as 0x01 or 0x00. This is the same layout as the per-flag array overload, so
	 * its output can be parsed back by getSymbolState.
	 */
	@Override
	protected byte[] getBytes(SymbolStateList list, int start, int end)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int i = start; i < end; i++)
		{
			// 바코드 타입의 바이트열 지향을 구합니다.
			if (!getBytes(list.getType(i), out))
			{
				ATLog.e(TAG, "ERROR. getBytes(%d, %d, %d) - Failed to convert symbol state list [%s, %d]",
						list.getCount(), start, end, list.getType(i), i);
				return null;
			}

			// 심볼의 사용 여부 지향을 구합니다.
			out.write(list.getUsed(i) ? 0x01 : 0x00);
		}

		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to flush symbol state list", list.getCount(), start,
					end);
			return null;
		}

		try
		{
			out.close();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getBytes(%d, %d, %d) - Failed to close symbol state list", list.getCount(), start,
					end);
			return null;
		}

		byte[] buffer = out.toByteArray();

		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", list.getCount(), start, end, Dump.dump(buffer));
		}
		return buffer;
	}

	/**
	 * Parses a type-then-flag buffer into a list. Each recognised type consumes one extra byte as
	 * its flag, and any value above 0 counts as used. Parsing continues until the stream has no
	 * bytes left, and the list keeps the order in which entries appear in the buffer.
	 */
	@Override
	protected SymbolStateList getSymbolState(byte[] buffer)
	{
		SymbolStateList list = new SymbolStateList();
		ByteArrayInputStream in = new ByteArrayInputStream(buffer);

		while (in.available() > 0)
		{
			BarcodeType type = getBarcodeType(in);
			// Unrecognised entries are not added to the list, and no flag byte is read for them in
			// this iteration.
			if (type != BarcodeType.Unknown && type != BarcodeType.NoRead)
			{
				// At end of stream read() returns -1, so a type with a missing flag byte is
				// recorded as unused.
				list.add(type, in.read() > 0);
			}
		}

		// If close fails, the entries parsed so far are still returned, and only the summary log
		// is skipped.
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			ATLog.e(TAG, e, "ERROR. getSymbolState([%s]) - Failed to close symbol state list", Dump.dump(buffer));
			return list;
		}

		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. getSymbolState([%s]) - [%d]", Dump.dump(buffer), list.getCount());
		}
		return list;
	}

	/**
	 * Splits the scanned text into a symbology prefix and the barcode data, then notifies the
	 * listeners with both and the mapped type. The prefix length depends on the type: none, three
	 * characters or one character.
	 */
	@Override
	public void onReadBarcode(int type, String code, Object extra)
	{
		// The int id is narrowed to byte so that ids of 0x80 and above match the signed cases in
		// the byte-based getBarcodeType.
		BarcodeType barcodeType = getBarcodeType((byte) type);
		String prefix;
		String barcode;

		switch (barcodeType)
		{

		// These two types are passed on whole with an empty prefix.
		case MultipacketFormat:
		case FNC3:
			barcode = code;
			prefix = "";
			break;

		// 3바이트 코드 ID 를 가지는 바코드입니다.
		case DataMatrix:
		case Maxicode:
		case HanXin:
		case GS1_Datamatrix:
		case Signature:
		case Postnet_US:
		case Postal_UK:
		case Postal_Japan:
		case Postbar_CA:
		case Planet_US:
		case Postal_Dutch:
		case Postal_Australia:
		case StateUS:
		case StateUS4:
		case QRCode:
		case MicroQRCode:
		case GS1_QR:
			// code must hold at least three characters, or substring throws. For example, "XYZ123"
			// gives the prefix "XYZ" and the barcode "123".
			prefix = code.substring(0, 3);
			barcode = code.substring(3);
			break;

		default:
			// All other types, NoRead included, lose one leading character. For example, "A123"
			// gives the prefix "A" and the barcode "123", and an empty code throws here.
			prefix = code.substring(0, 1);
			barcode = code.substring(1);
			break;

		}

		// 스캔된 바코드 정보를 전달합니다.
		mListeners.generateBarcodeReadData(this, barcodeType, prefix, barcode, null);

		// 로그를 기록합니다.
		if (ATLog.isLogging(6))
		{
			ATLog.i(TAG, 6, "INFO. onReadBarcode(%02X, [%s])", type, code);
		}
	}

	/**
	 * Returning false matches the two post-state methods below, which always throw NotSupported.
	 */
	@Override
	public boolean isSuportSelPost()
	{
		return false;
	}

	/**
	 * Sends the module's initial parameter block. An ATException is logged and reported as false
	 * rather than propagated.
	 */
	@Override
	public boolean initMoudle()
	{
		try
		{
			mModule.setBarcodeParam(new byte[] {});
		}
		catch (ATException e)
		{
			ATLog.e(TAG, e, "ERROR. initReader() - Failed to set barcode param init SSI code");
			return false;
		}
		return true;
	}

	/**
	 * Reads the firmware version string from the module, rethrowing any ATException after
	 * recording it.
	 */
	@Override
	public String getVersion() throws ATException
	{
		// Runs before the lock is taken, so a call that fails this check never touches the module.
		assertAction();

		String version = "";

		// Locks on the module object so that the version request is not interleaved with other
		// code that synchronizes on mModule.
		synchronized (mModule)
		{
			try
			{
				version = mModule.getVersion();
			}
			catch (ATException e)
			{
				// The exception is stored with setException before it is rethrown, so callers can
				// inspect it later as well as catch it.
				setException(e);

				ATLog.e(TAG, e, "ERROR. getVersion() - Failed to get barcode version [%s]", mReader.getLastError());
				throw e;
			}

			// The reader's error state is cleared only after a successful read, still inside the
			// lock.
			mReader.resetError();
		}

		ATLog.i(TAG, 6, "INFO. getVersion() - [%s]", version);

		return version;
	}

	/**
	 * Not supported for this module type; it always logs and throws ATException with NotSupported.
	 */
	@Override
	public BarcodePostType getSymbolPostState() throws ATException
	{
		ATLog.e(TAG, "ERROR. getSymbolPostState() - Failed to not supported method");

		throw new ATException(ResultCode.NotSupported);
	}

	/**
	 * The setter is rejected the same way as the getter, and whatever value is passed in is only
	 * logged.
	 */
	@Override
	public void setSymbolPostState(BarcodePostType type) throws ATException
	{
		ATLog.e(TAG, "ERROR. setSymbolPostState(%s) - Failed to not supported method", type);

		throw new ATException(ResultCode.NotSupported);
	}

}
