/*
 * Holds an ordered, growable collection of scanner parameter entries and converts it to and from a
 * semicolon-separated text form; each entry pairs an SPCParamName with a decoded value and a
 * ResponseType. parseParams turns a response string into a new list. It reads a name, a numeric
 * code and a trailing type character from each token, then maps the code to a Boolean, an Integer
 * or a per-parameter enum chosen by the name. getCommand goes the other way, writing each entry's
 * name command followed by the number its value encodes. The list accessors lock on the instance,
 * and lookups by name or index report absence or bad arguments through ATException rather than by
 * returning null.
 */
package com.ellevio.lib.module.barcode.spc.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.spc.type.AustralianPostInterpretation;
import com.ellevio.lib.module.barcode.spc.type.CheckDigit;
import com.ellevio.lib.module.barcode.spc.type.CodabarCheckCharacter;
import com.ellevio.lib.module.barcode.spc.type.CodabarConcatenation;
import com.ellevio.lib.module.barcode.spc.type.Code11CheckDigitsRequired;
import com.ellevio.lib.module.barcode.spc.type.Code39CheckCharacter;
import com.ellevio.lib.module.barcode.spc.type.CodePages;
import com.ellevio.lib.module.barcode.spc.type.GS1Emulation;
import com.ellevio.lib.module.barcode.spc.type.MSICheckCharacter;
import com.ellevio.lib.module.barcode.spc.type.ResponseType;
import com.ellevio.lib.module.barcode.spc.type.UPCAEAN13ExtendedCouponCode;
import com.ellevio.lib.module.barcode.spc.type.VideoReverse;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

public class SPCParamValueList {

	/**
	 * Tag passed to every ATLog call so messages from this class can be filtered together.
	 */
	private static final String TAG = "SPCParamValueList";
	
	/**
	 * Level arguments handed to ATLog.d and ATLog.i; these are the only two levels used here.
	 */
	private static final int DEBUG 	= 2;
	private static final int INFO 	= 6;
	
	/**
	 * Backing store in insertion order; it may hold several entries with the same name, and name
	 * lookups return the first of them.
	 */
	private ArrayList<SPCParamValue> mList = new ArrayList<SPCParamValue>();
	
	public SPCParamValueList() {
		
	}
	
	/**
	 * Delegates to add, so a null item is logged and the list starts empty instead of throwing.
	 */
	public SPCParamValueList(SPCParamValue item) {
		add(item);
	}

	/**
	 * A null array is logged and leaves the list empty; otherwise elements are appended in array
	 * order.
	 */
	public SPCParamValueList(SPCParamValue[] item) {
		add(item);
	}

	public synchronized int getCount() {
		return mList.size();
	}
	
	/**
	 * Returns false only for a null item; otherwise ArrayList.add accepts the entry and returns
	 * true.
	 */
	public synchronized boolean add(SPCParamValue item) {
		
		if (item == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		
		return mList.add(item);
	}

	/**
	 * Unlike the single-item overload, elements are not checked one by one, so a null element
	 * inside the array is stored as is. ArrayList.add always returns true, so the combined result
	 * stays true whenever the array itself is non-null; an empty array also yields true and adds
	 * nothing.
	 */
	public synchronized boolean add(SPCParamValue[] item) {

		if (item == null) {
			ATLog.e(TAG, "ERROR. add(item) - Invalid parameter");
			return false;
		}
		
		boolean result = true;
		for (SPCParamValue param : item) {
			result &= mList.add(param);
		}
		return result;
	}

	/**
	 * Linear scan comparing each entry's name with equals; with duplicates, the earliest added
	 * entry wins. A missing name is reported as NotFoundParameter instead of null, so callers that
	 * probe for optional parameters must catch ATException.
	 */
	public synchronized SPCParamValue getAt(SPCParamName name) throws ATException {
	
		if (name == null) {
			ATLog.e(TAG, "ERROR. getAt() - Invalid parameter");
			throw new ATException(ResultCode.InvalidParameter);
		}
		
		for (SPCParamValue param : mList) {
			if (param.getName().equals(name)) {
				return param;
			}
		}
		throw new ATException(ResultCode.NotFoundParameter);
	}

	/**
	 * Bounds are checked here so a bad index surfaces as ATException with InvalidParameter rather
	 * than IndexOutOfBoundsException; valid indexes run from 0 to getCount() minus one.
	 */
	public synchronized SPCParamValue get(int index) throws ATException {
	
		if (index < 0 || index >= mList.size()) {
			ATLog.e(TAG, "ERROR. get() - out of range !!");
			throw new ATException(ResultCode.InvalidParameter);
		}
		
		return mList.get(index);
	}

	/**
	 * Same search and failure rules as getAt, but returns only the stored value. For entries built
	 * by parseParams with an unmapped name the value is null, so a null result does not mean the
	 * name is absent.
	 */
	public synchronized Object getValueAt(SPCParamName name) throws ATException {

		if (name == null) {
			ATLog.e(TAG, "ERROR. getAt() - Invalid parameter");
			throw new ATException(ResultCode.InvalidParameter);
		}
		
		for (SPCParamValue param : mList) {
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		throw new ATException(ResultCode.NotFoundParameter);
	}

	/**
	 * Same range check as get(int); returns the entry's value, which may be null.
	 */
	public synchronized Object getValue(int index) throws ATException {
		
		if (index < 0 || index >= mList.size()) {
			ATLog.e(TAG, "ERROR. get() - out of range !!");
			throw new ATException(ResultCode.InvalidParameter);
		}
		
		return mList.get(index).getValue();
	}
	
	/**
	 * Appends, for each entry in list order, the name's command text and then the value's
	 * encoding, with ";" between entries. Booleans become "1" or "0", Integer values their decimal
	 * digits, and enum values the number from getCode(). For example, an entry whose name command
	 * is A holding true, followed by one whose command is B holding 4, yields "A1;B4". An empty
	 * list throws InvalidParameter rather than returning an empty string. The method does not take
	 * the instance lock the accessors use, so the list must not change while it runs.
	 */
	public String getCommand(int selector) throws ATException {
		
	    StringBuilder cmd = new StringBuilder();
        
        if (mList == null || mList.size() == 0) {
            ATLog.e(TAG, "ERROR. Parameter is null or zero !!!");
            throw new ATException(ResultCode.InvalidParameter);
        }
        
        for (SPCParamValue item : mList) {

            // Writing the separator before every entry except the first keeps the string free of
            // leading or trailing semicolons.
            if (cmd.length() > 0) {
                cmd.append(";");
            }
            
            SPCParamName name = item.getName();
            cmd.append(name.getCommand());
            
            // Each value must have the type its case casts to; a null value or a different type
            // ends the call with NullPointerException or ClassCastException before any string is
            // returned.
            switch (name) {
            
                case UPCACheckDigit:
                case UPCANumberSystem:
                case UPCAAddenda2Digit:
                case UPCAAddenda5Digit:
                case UPCAAddendaRequired:
                case UPCAAddendaSeparator:
                case CouponGS1DataBarOutput:
                case UPCE0Expand:
                case UPCE0AddendaRequired:
                case UPCE0AddendaSeparator:
                case UPCE0CheckDigit:
                case UPCE0LeadingZero:
                case UPCE0Addenda2Digit:
                case UPCE0Addenda5Digit:
                case ConvertUPCAtoEAN13:
                case EANJAN13CheckDigit:
                case EANJAN13Addenda2Digit:
                case EANJAN13Addenda5Digit:
                case EANJAN13AddendaRequired:
                case EANJAN13AddendaSeparator:
                case ISBNTranslate:
                case EANJAN8CheckDigit:
                case EANJAN8Addenda2Digit:
                case EANJAN8Addenda5Digit:
                case EANJAN8AddendaRequired:
                case EANJAN8AddendaSeparator:
                case GS1CompositeCodes:
                case UPCEANVersion:
                case QRCodeAppend:
                case AztecAppend:
                case PlanetCodeCheckDigit:
                case PostnetCheckDigit:
                case KoreaPostCheckDigit:
                case Code93Append:
                case ISBT128Concatenation:
                case Code128Append:
                case Code39FullASCII:
                case Code39Append:
                case Code39StartStopCharacters:
                case CodabarStartStopCharacters:
                    // Unboxing means a null Boolean throws here; true gives "1" and false gives
                    // "0".
                    cmd.append((Boolean) item.getValue() ? "1" : "0");
                    break;
                    
                case CodabarCheckCharacter:
                    cmd.append(Integer.toString(((CodabarCheckCharacter) item.getValue()).getCode()));
                    break;
                    
                case Code39CheckCharacter:
                    cmd.append(Integer.toString(((Code39CheckCharacter) item.getValue()).getCode()));
                    break;
                    
                case MSIMessageLengthMin:
                case MSIMessageLengthMax:
                case Code11MessageLengthMin:
                case Code11MessageLengthMax:
                case Matrix2of5MessageLengthMin:
                case Matrix2of5MessageLengthMax:
                case Straight2of5IATAMessageLengthMax:
                case Straight2of5IATAMessageLengthMin:
                case Straight2of5IndustrialMessageLengthMin:
                case Straight2of5IndustrialMessageLengthMax:
                case NEC2of5MessageLengthMin:
                case NEC2of5MessageLengthMax:
                case I2of5MessageLengthMin:
                case I2of5MessageLengthMax:
                case Code39MessageLengthMin:
                case Code39MessageLengthMax:
                case Code93MessageLengthMin:
                case Code93MessageLengthMax:
                case Code128MessageLengthMin:
                case Code128MessageLengthMax:
                case GS1128MessageLengthMin:
                case GS1128MessageLengthMax:
                case CodablockAMessageLengthMin:
                case CodablockAMessageLengthMax:
                case CodablockFMessageLengthMin:
                case CodablockFMessageLengthMax:
                case CodabarMessageLengthMin:
                case CodabarMessageLengthMax:
                case GS1DataBarExpandedMessageLengthMin:
                case GS1DataBarExpandedMessageLengthMax:
                case PDF417MessageLengthMin:
                case PDF417MessageLengthMax:
                case MicroPDF417MessageLengthMin:
                case MicroPDF417MessageLengthMax:
                case GS1CompositeCodeMessageLengthMin:
                case GS1CompositeCodeMessageLengthMax:
                case QRCodeMessageLengthMin:
                case QRCodeMessageLengthMax:
                case DataMatrixMessageLengthMin:
                case DataMatrixMessageLengthMax:
                case MaxiCodeMessageLengthMin:
                case MaxiCodeMessageLengthMax:
                case AztecCodeMessageLengthMin:
                case AztecCodeMessageLengthMax:
                case HanXinCodeMessageLengthMin:
                case HanXinCodeMessageLengthMax:
                case ChinaPostMessageLengthMin:
                case ChinaPostMessageLengthMax:
                case KoreaPostMessageLengthMin:
                case KoreaPostMessageLengthMax:
                    // Written without padding, so 4 becomes "4"; parseParams reads whatever digits
                    // lie between index 6 and the last character, so any width parses back.
                    cmd.append(Integer.toString((Integer) item.getValue()));
                    break;
                    
                case I2of5CheckDigit:
                case NEC2of5CheckDigit:
                    // Both check-digit parameters share the CheckDigit enum, matching the single
                    // type parseParams produces for them.
                    cmd.append(Integer.toString(((CheckDigit) item.getValue()).getCode()));
                    break;
                    
                case CodabarConcatenation:
                    cmd.append(Integer.toString(((CodabarConcatenation) item.getValue()).getCode()));
                    break;
                    
                case Code11CheckDigitsRequired:
                    cmd.append(Integer.toString(((Code11CheckDigitsRequired) item.getValue()).getCode()));
                    break;
                    
                case UPCAEAN13ExtendedCouponCode:
                    cmd.append(Integer.toString(((UPCAEAN13ExtendedCouponCode) item.getValue()).getCode()));
                    break;
                    
                case MSICheckCharacter:
                    cmd.append(Integer.toString(((MSICheckCharacter) item.getValue()).getCode()));
                    break;
                    
                case Code39CodePage:
                case Code93CodePage:
                case Code128CodePage:
                case QRCodePage:
                case DataMatrixCodePage:
                case AztecCodePage:
                    // All six code-page parameters share one CodePages enum for their codes.
                    cmd.append(Integer.toString(((CodePages) item.getValue()).getCode()));
                    break;
                    
                case GS1Emulation:
                    cmd.append(Integer.toString(((GS1Emulation) item.getValue()).getCode()));
                    break;
                    
                case AustralianPostInterpretation:
                    cmd.append(Integer.toString(((AustralianPostInterpretation) item.getValue()).getCode()));
                    break;
                    
                case PostalCodes2D:
                    cmd.append(Integer.toString(((BarcodePostType) item.getValue()).getCode()));
                    break;
                    
                case VideoReverse:
                    cmd.append(Integer.toString(((VideoReverse) item.getValue()).getCode()));
                    break;
                    
                // Names outside the cases above contribute only their command text, with no value
                // appended. The value is never read, so a null value is harmless here.
                default:
                    ATLog.d(TAG, DEBUG, "DEBUG. getCommand() - Unknown parameter name [%s] ", name.toString());
                    break;
            }
        }
        
        return cmd.toString();
	}

    /**
     * Builds a fresh list from a response string without touching any existing instance; null or
     * empty input throws InvalidParameter. Each ";"-separated token is read as name characters at
     * the start, decimal digits from index 6 up to the last character, and one ResponseType
     * character at the end. For a nine-character token the code comes from indexes 6 and 7, so
     * digits "12" give code 12.
     */
    public static SPCParamValueList parseParams(String param, int selector) throws ATException {

        SPCParamValueList result = new SPCParamValueList();

        if (param == null || param.isEmpty()) {
            ATLog.e(TAG, "ERROR. parseParams() - Invalid parameter");
            throw new ATException(ResultCode.InvalidParameter);
        }

        ATLog.i(TAG, INFO, "INFO. parseParams(%s, %d)", param, selector);
        
        // Declared outside the loop, but each resolved token reassigns name, type and value before
        // use, so nothing carries over from the previous token.
        SPCParamName name = null;
        ResponseType type;
        Object value = null;
        
        //=================================================
        // Tokenize Parameters.
        //=================================================
        for (String token : param.split(";")) {

            try {
                // Tokens whose name cannot be resolved throw ATException and are skipped, so
                // unknown or malformed entries drop out instead of aborting the whole parse.
                name = SPCParamName.valueOf(token, 0);
            } catch (ATException ex) {
                continue;
            }
            
            // A resolved token shorter than seven characters, or one with non-digits between index
            // 6 and its last character, makes charAt, substring or parseInt throw an unchecked
            // exception that is not caught here.
            type = ResponseType.valueOf(token.charAt(token.length() - 1));
            int code = Integer.parseInt(token.substring(6, token.length() - 1));
            // Cleared per token so a name with no case below stores null rather than the previous
            // token's value.
            value = null;
            
            ATLog.d(TAG, DEBUG, "DEBUG. getCommand() - name [%s] ", name.toString());

            switch (name) {
                case UPCACheckDigit:
                case UPCANumberSystem:
                case UPCAAddenda2Digit:
                case UPCAAddenda5Digit:
                case UPCAAddendaRequired:
                case UPCAAddendaSeparator:
                case CouponGS1DataBarOutput:
                case UPCE0Expand:
                case UPCE0AddendaRequired:
                case UPCE0AddendaSeparator:
                case UPCE0CheckDigit:
                case UPCE0LeadingZero:
                case UPCE0Addenda2Digit:
                case UPCE0Addenda5Digit:
                case ConvertUPCAtoEAN13:
                case EANJAN13CheckDigit:
                case EANJAN13Addenda2Digit:
                case EANJAN13Addenda5Digit:
                case EANJAN13AddendaRequired:
                case EANJAN13AddendaSeparator:
                case ISBNTranslate:
                case EANJAN8CheckDigit:
                case EANJAN8Addenda2Digit:
                case EANJAN8Addenda5Digit:
                case EANJAN8AddendaRequired:
                case EANJAN8AddendaSeparator:
                case GS1CompositeCodes:
                case UPCEANVersion:
                case QRCodeAppend:
                case AztecAppend:
                case PlanetCodeCheckDigit:
                case PostnetCheckDigit:
                case KoreaPostCheckDigit:
                case Code93Append:
                case ISBT128Concatenation:
                case Code128Append:
                case Code39FullASCII:
                case Code39Append:
                case Code39StartStopCharacters:
                case CodabarStartStopCharacters:
                    // Only a code of exactly 1 means true; 0, 2 or any other number gives false,
                    // so a later getCommand would write such a 2 back as "0".
                    value = (code == 1) ? true : false;
                    break;
                    
                case CodabarCheckCharacter:
                    value = CodabarCheckCharacter.valueOf(code);
                    break;
                    
                case Code39CheckCharacter:
                    value = Code39CheckCharacter.valueOf(code);
                    break;
                    
                // The name lists in this switch mirror those in getCommand, so each value parsed
                // here has the type getCommand casts to for the same name.
                case CodabarMessageLengthMin:
                case CodabarMessageLengthMax:
                case MSIMessageLengthMin:
                case MSIMessageLengthMax:
                case Code11MessageLengthMin:
                case Code11MessageLengthMax:
                case Matrix2of5MessageLengthMin:
                case Matrix2of5MessageLengthMax:
                case Straight2of5IATAMessageLengthMax:
                case Straight2of5IATAMessageLengthMin:
                case Straight2of5IndustrialMessageLengthMin:
                case Straight2of5IndustrialMessageLengthMax:
                case NEC2of5MessageLengthMin:
                case NEC2of5MessageLengthMax:
                case I2of5MessageLengthMin:
                case I2of5MessageLengthMax:
                case Code39MessageLengthMin:
                case Code39MessageLengthMax:
                case Code93MessageLengthMin:
                case Code93MessageLengthMax:
                case Code128MessageLengthMin:
                case Code128MessageLengthMax:
                case GS1128MessageLengthMin:
                case GS1128MessageLengthMax:
                case CodablockAMessageLengthMin:
                case CodablockAMessageLengthMax:
                case CodablockFMessageLengthMin:
                case CodablockFMessageLengthMax:
                case GS1DataBarExpandedMessageLengthMin:
                case GS1DataBarExpandedMessageLengthMax:
                case PDF417MessageLengthMin:
                case PDF417MessageLengthMax:
                case MicroPDF417MessageLengthMin:
                case MicroPDF417MessageLengthMax:
                case GS1CompositeCodeMessageLengthMin:
                case GS1CompositeCodeMessageLengthMax:
                case QRCodeMessageLengthMin:
                case QRCodeMessageLengthMax:
                case DataMatrixMessageLengthMin:
                case DataMatrixMessageLengthMax:
                case MaxiCodeMessageLengthMin:
                case MaxiCodeMessageLengthMax:
                case AztecCodeMessageLengthMin:
                case AztecCodeMessageLengthMax:
                case HanXinCodeMessageLengthMin:
                case HanXinCodeMessageLengthMax:
                case ChinaPostMessageLengthMin:
                case ChinaPostMessageLengthMax:
                case KoreaPostMessageLengthMin:
                case KoreaPostMessageLengthMax:
                    ATLog.d(TAG, DEBUG, "DEBUG. getCommand() - code [%d] ", code);
                    // Autoboxed to Integer, the type getCommand unboxes for these names.
                    value = code;
                    break;
                    
                case I2of5CheckDigit:
                case NEC2of5CheckDigit:
                    // Shares the CheckDigit enum with the matching getCommand case, so both
                    // directions agree on the value's type.
                    value = CheckDigit.valueOf(code);
                    break;
                    
                case CodabarConcatenation:
                    value = CodabarConcatenation.valueOf(code);
                    break;
                    
                case Code11CheckDigitsRequired:
                    value = Code11CheckDigitsRequired.valueOf(code);
                    break;
                    
                case UPCAEAN13ExtendedCouponCode:
                    value = UPCAEAN13ExtendedCouponCode.valueOf(code);
                    break;
                    
                case MSICheckCharacter:
                    value = MSICheckCharacter.valueOf(code);
                    break;
                    
                case Code39CodePage:
                case Code93CodePage:
                case Code128CodePage:
                case QRCodePage:
                case DataMatrixCodePage:
                case AztecCodePage:
                    value = CodePages.valueOf(code);
                    break;
                    
                case GS1Emulation:
                    value = GS1Emulation.valueOf(code);
                    break;
                    
                case AustralianPostInterpretation:
                    value = AustralianPostInterpretation.valueOf(code);
                    break;
                    
                case PostalCodes2D:
                    value = BarcodePostType.valueOf(code);
                    break;
                    
                case VideoReverse:
                    value = VideoReverse.valueOf(code);
                    break;
                    
                // An unmapped name still produces an entry, with null as its value, so the result
                // keeps one entry per resolved token.
                default:
                    ATLog.d(TAG, DEBUG, "DEBUG. getCommand() - Unknown parameter name [%s] ", name.toString());
                    break;
            }
            
            // Entries are appended in token order; repeated names in the input become repeated
            // entries, and getAt later returns the first of them.
            result.add(new SPCParamValue(name, value, type));
        }
        
        return result;
    }

}
