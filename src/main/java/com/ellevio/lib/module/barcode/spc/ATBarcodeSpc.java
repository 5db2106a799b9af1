package com.ellevio.lib.module.barcode.spc;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.module.ATModuleBarcode;
import com.ellevio.lib.module.barcode.params.SymbolStateList;
import com.ellevio.lib.module.barcode.spc.param.SPCParamName;
import com.ellevio.lib.module.barcode.spc.param.SPCParamNameList;
import com.ellevio.lib.module.barcode.spc.param.SPCParamValue;
import com.ellevio.lib.module.barcode.spc.param.SPCParamValueList;
import com.ellevio.lib.module.barcode.types.BarcodePostType;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.util.Locale;

/**
 * SPC Barcode Class
 *
 */    
public abstract class ATBarcodeSpc extends ATBarcode implements ATModuleBarcode.IModuleBarcodeEventListener {

    //////////////////////////////////////////////////////////////////////////
    // Private
    //////////////////////////////////////////////////////////////////////////
    
    private static final String RESULT_ACK = "\u0006";

    private static final int COMMAND_LEN = 6;

    //////////////////////////////////////////////////////////////////////////
    // Public
    //////////////////////////////////////////////////////////////////////////

    /**
     * ATBarcodeSpc constructor
     * 
     * @param device    IReader object
     */
    public ATBarcodeSpc(IReader device) {
        super(device);
        TAG = ATBarcodeSpc.class.getSimpleName();
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Protected
    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean initMoudle() {
        try {
            // Command Init
            mModule.setBarcodeParam(BitConvert.toBytes("DFMCA3;PREBK2995C80;SUFBK2990D0A;SHWNRD1"));
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. initReader() - Failed to set barcode param init SPC code");
            return false;
        }
        return true;
    }
    
    @Override
    public String getVersion() throws ATException {

        assertAction();

        String strRet = "";
        synchronized (mModule) {
            try {
                strRet = mModule.getVersion();
            } catch (ATException e) {

                setException(e);

                ATLog.e(TAG, e, "ERROR. getVersion() - Failed to get barcode version [%s]", mReader.getLastError());

                throw e;
            }

            mReader.resetError();
        }

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getVersion() - [%s]", strRet);
        }

        return strRet;
    }

    @Override
    public BarcodePostType getSymbolPostState() throws ATException {
        String str;

        // get param
        SPCParamNameList name = new SPCParamNameList(new SPCParamName[]{SPCParamName.PostalCodes2D});

        // Read param
        try {
            str = getBarcodeParamString(name.getQueryCommand(getType().getCode()));
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. getSymbolPostState() - Failed to send Barcode Postal data");
            throw e;
        }

        // parse to SPCParamValueList
        SPCParamValueList arrAuto;
        try {
            arrAuto = SPCParamValueList.parseParams(str, getType().getCode());
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. getSymbolPostState() - Failed to parse Barcode Postal data");
            throw e;
        }

        // pick the postal value out of the parsed parameter list
        Object obj = arrAuto.getValueAt(SPCParamName.PostalCodes2D);
        BarcodePostType retBarcodePostType = ((BarcodePostType) obj);

        ATLog.i(TAG, 6, "INFO. getSymbolPostState() - [%d , %s]",
                retBarcodePostType.getCode(), retBarcodePostType.toString());

        return retBarcodePostType;
    }

    @Override
    public void setSymbolPostState(BarcodePostType onoff) throws ATException {

        SPCParamValue[] arrSPC = new SPCParamValue[]{
                new SPCParamValue(SPCParamName.PostalCodes2D, onoff)
        };

        // load param
        SPCParamValueList SPCAuto = new SPCParamValueList(arrSPC);

        // write process
        try {
            setBarcodeParamString(SPCAuto.getCommand(getType().getCode()));
        } catch (ATException e) {
            ATLog.e(TAG, e, "ERROR. setSymbolPostState() - Failed to send Barcode Postal data");
            throw e;
        }
    }

    protected String getBytes(BarcodeType type) {

        String strRet = "";

        switch (type) {
            case Code11:
                strRet = "C11ENA";
                break;
            case Codabar:
                strRet = "CBRENA";
                break;
            case Code39:
                strRet = "C39ENA";
                break;
            case Code32:
                strRet = "C39B32";
                break;
            case Code93:
                strRet = "C93ENA";
                break;
            case Code128:
                strRet = "128ENA";
                break;
            case IATA:
                strRet = "A25ENA";
                break;
            case I2of5:
                strRet = "I25ENA";
                break;
            case M2of5:
                strRet = "X25ENA";
                break;
            case N2of5:
                strRet = "N25ENA";
                break;
            case R2of5:
                strRet = "R25ENA";
                break;
            case Bookland:
                strRet = "E13ISB";
                break;
            case EAN13:
                strRet = "E13ENA";
                break;
            case EAN8:
                strRet = "EA8ENA";
                break;
            case MSI:
                strRet = "MSIENA";
                break;
            case UPCA:
                strRet = "UPBENA";
                break;
            case UPCE:
                strRet = "UPEEN0";
                break;
            case UPCE1:
                strRet = "UPEEN1";
                break;
            case TLC39:
                strRet = "T39ENA";
                break;
            case DataMatrix:
                strRet = "IDMENA";
                break;
            case QRCode:
                strRet = "QRCENA";
                break;
            case MicroPDF:
                strRet = "PDFMAC";
                break;
            case PDF417:
                strRet = "PDFENA";
                break;
            case CodablockA:
                strRet = "CBAENA";
                break;
            case CodablockF:
                strRet = "CBFENA";
                break;
            case ChinaPost:
                strRet = "CPCENA";
                break;
            case KoreaPost:
                strRet = "KPCENA";
                break;
            case Maxicode:
                strRet = "MAXENA";
                break;
            case AztecCode:
                strRet = "AZTENA";
                break;
            case ISBT_128:
                strRet = "ISBENA";
                break;
            case HanXin:
                strRet = "HX_ENA";
                break;
            case GS1_14:
                strRet = "RSSENA";
                break;
            case GS1_128:
                strRet = "GS1ENA";
                break;
            case GS1_Limited:
                strRet = "RSLENA";
                break;
            case GS1_Expanded:
                strRet = "RSEENA";
                break;
            case GS1_Composite:
                strRet = "MPDENA";
                break;
            case Trioptic:
                strRet = "TRIENA";
                break;
            case PostalSel:
                strRet = "POSTAL";
                break;
            default:
                break;
        }

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBytes([%s])", type);
        }

        return strRet;
    }

    protected BarcodeType getBarcodeType(String type) {

        BarcodeType ret = BarcodeType.Unknown;

        if (type.startsWith("C11ENA")) {
            ret = BarcodeType.Code11;
        } else if (type.startsWith("CBRENA")) {
            ret = BarcodeType.Codabar;
        } else if (type.startsWith("C39ENA")) {
            ret = BarcodeType.Code39;
        } else if (type.startsWith("C39B32")) {
            ret = BarcodeType.Code32;
        } else if (type.startsWith("C93ENA")) {
            ret = BarcodeType.Code93;
        } else if (type.startsWith("128ENA")) {
            ret = BarcodeType.Code128;
        } else if (type.startsWith("A25ENA")) {
            ret = BarcodeType.IATA;
        } else if (type.startsWith("I25ENA")) {
            ret = BarcodeType.I2of5;
        } else if (type.startsWith("X25ENA")) {
            ret = BarcodeType.M2of5;
        } else if (type.startsWith("N25ENA")) {
            ret = BarcodeType.N2of5;
        } else if (type.startsWith("R25ENA")) {
            ret = BarcodeType.R2of5;
        } else if (type.startsWith("E13ISB")) {
            ret = BarcodeType.Bookland;
        } else if (type.startsWith("E13ENA")) {
            ret = BarcodeType.EAN13;
        } else if (type.startsWith("EA8ENA")) {
            ret = BarcodeType.EAN8;
        } else if (type.startsWith("MSIENA")) {
            ret = BarcodeType.MSI;
        } else if (type.startsWith("UPBENA")) {
            ret = BarcodeType.UPCA;
        } else if (type.startsWith("UPEEN0")) {
            ret = BarcodeType.UPCE;
        } else if (type.startsWith("UPEEN1")) {
            ret = BarcodeType.UPCE1;
        } else if (type.startsWith("T39ENA")) {
            ret = BarcodeType.TLC39;
        } else if (type.startsWith("IDMENA")) {
            ret = BarcodeType.DataMatrix;
        } else if (type.startsWith("QRCENA")) {
            ret = BarcodeType.QRCode;
        } else if (type.startsWith("PDFMAC")) {
            ret = BarcodeType.MicroPDF;
        } else if (type.startsWith("PDFENA")) {
            ret = BarcodeType.PDF417;
        } else if (type.startsWith("CBAENA")) {
            ret = BarcodeType.CodablockA;
        } else if (type.startsWith("CBFENA")) {
            ret = BarcodeType.CodablockF;
        } else if (type.startsWith("CPCENA")) {
            ret = BarcodeType.ChinaPost;
        } else if (type.startsWith("KPCENA")) {
            ret = BarcodeType.KoreaPost;
        } else if (type.startsWith("MAXENA")) {
            ret = BarcodeType.Maxicode;
        } else if (type.startsWith("AZTENA")) {
            ret = BarcodeType.AztecCode;
        } else if (type.startsWith("ISBENA")) {
            ret = BarcodeType.ISBT_128;
        } else if (type.startsWith("HX_ENA")) {
            ret = BarcodeType.HanXin;
        } else if (type.startsWith("RSSENA")) {
            ret = BarcodeType.GS1_14;
        } else if (type.startsWith("GS1ENA")) {
            ret = BarcodeType.GS1_128;
        } else if (type.startsWith("RSLENA")) {
            ret = BarcodeType.GS1_Limited;
        } else if (type.startsWith("RSEENA")) {
            ret = BarcodeType.GS1_Expanded;
        } else if (type.startsWith("MPDENA")) {
            ret = BarcodeType.GS1_Composite;
        } else if (type.startsWith("TRIENA")) {
            ret = BarcodeType.Trioptic;
        } else if (type.startsWith("POSTAL")) {
            ret = BarcodeType.PostalSel;
        }

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBarcodeType(%s) - [%s]", type, ret.toString());
        }

        return ret;
    }

    // Maps the symbology identifier character sent with a scan result
    protected BarcodeType getBarcodeType(byte type) {
        BarcodeType ret = BarcodeType.NoRead;
        switch (type) {
            case 'h':
                ret = BarcodeType.Code11;
                break;
            case 'a':
                ret = BarcodeType.Codabar;
                break;
            case 'b':
                ret = BarcodeType.Code39;
                break;
            case '<':
                ret = BarcodeType.Code32;
                break;
            case 'i':
                ret = BarcodeType.Code93;
                break;
            case 'j':
                ret = BarcodeType.Code128;
                break;
            case 'e':
                ret = BarcodeType.I2of5;
                break;
            case 'm':
                ret = BarcodeType.M2of5;
                break;
            case 'Y':
                ret = BarcodeType.N2of5;
                break;
            case 'f':
                ret = BarcodeType.R2of5;
                break;
            case 'd':
                ret = BarcodeType.EAN13;
                break;
            case 'D':
                ret = BarcodeType.EAN8;
                break;
            case 'g':
                ret = BarcodeType.MSI;
                break;
            case 'c':
                ret = BarcodeType.UPCA;
                break;
            case 'E':
                ret = BarcodeType.UPCE;
                break;
            case 'T':
                ret = BarcodeType.TLC39;
                break;
            case 'w':
                ret = BarcodeType.DataMatrix;
                break;
            case 's':
                ret = BarcodeType.QRCode;
                break;
            case 'R':
                ret = BarcodeType.MicroPDF;
                break;
            case 'r':
                ret = BarcodeType.PDF417;
                break;
            case 'V':
                ret = BarcodeType.CodablockA;
                break;
            case 'q':
                ret = BarcodeType.CodablockF;
                break;
            case 'Q':
                ret = BarcodeType.ChinaPost;
                break;
            case '?':
                ret = BarcodeType.KoreaPost;
                break;
            case 'x':
                ret = BarcodeType.Maxicode;
                break;
            case 'z':
                ret = BarcodeType.AztecCode;
                break;
            case 'y':
                ret = BarcodeType.GS1_14;
                break;
            case 'I':
                ret = BarcodeType.GS1_128;
                break;
            case '{':
                ret = BarcodeType.GS1_Limited;
                break;
            case '}':
                ret = BarcodeType.GS1_Expanded;
                break;
            case 'l':
                ret = BarcodeType.Code49;
                break;
            case 't':
                ret = BarcodeType.Telepen;
                break;
            case 'H':
                ret = BarcodeType.HanXin;
                break;
            case 'A':
                ret = BarcodeType.Postal_Australia;
                break;
            case 'C':
                ret = BarcodeType.Postal_Canadian;
                break;
            case 'B':
                ret = BarcodeType.Postal_UK;
                break;
            case 'J':
                ret = BarcodeType.Postal_Japan;
                break;
            case 'P':
                ret = BarcodeType.Postnet_US;
                break;
            case 'L':
                ret = BarcodeType.Planet_US;
                break;
            case ',':
                ret = BarcodeType.InfoMail;
                break;
            case 'N':
                ret = BarcodeType.Postal4i;
                break;
            case 'M':
                ret = BarcodeType.IntelMail;
                break;
            case 'K':
                ret = BarcodeType.KixPost;
                break;
        }
        return ret;
    }

    @Override
    protected byte[] getBytes(BarcodeType[] list, int sIndex, int eIndex) {
        String str = "";

        StringBuilder sb = new StringBuilder();

        for (int i = sIndex; i < eIndex; i++) {

            if (sb.length() > 0) {
                sb.append(";");
            }

            String bytes = getBytes(list[i]);

            if (!bytes.equals("")) {
                sb.append(bytes);
                sb.append("?");
            }
        }

        if (sb.length() > 0) {
            sb.append(".");
        }

        str = sb.toString();

        byte[] ret = str.getBytes();
        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", list.length, sIndex, eIndex, Dump.dump(ret));
        }

        return ret;
    }

    @Override
    protected byte[] getBytes(BarcodeType[] list, boolean[] status, int sIndex, int eIndex) {
        String str = "";

        StringBuilder sb = new StringBuilder();

        for (int i = sIndex; i < eIndex; i++) {

            if (sb.length() > 0) {
                sb.append(";");
            }

            String bytes = getBytes(list[i]);

            if (!bytes.equals("")) {
                sb.append(bytes);
                sb.append(status[i] ? "1" : "0");
            }
        }

        if (sb.length() > 0) {
            sb.append(".");
        }

        str = sb.toString();

        byte[] ret = str.getBytes();
        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", list.length, sIndex, eIndex, Dump.dump(ret));
        }

        return ret;
    }

    @Override
    protected byte[] getBytes(BarcodeType[] list, boolean status, int sIndex, int eIndex) {
        String str = "";

        StringBuilder sb = new StringBuilder();

        for (int i = sIndex; i < eIndex; i++) {

            if (sb.length() > 0) {
                sb.append(";");
            }

            String bytes = getBytes(list[i]);

            if (!bytes.equals("")) {
                sb.append(bytes);
                sb.append(status ? "1" : "0");
            }
        }

        if (sb.length() > 0) {
            sb.append(".");
        }

        str = sb.toString();

        byte[] ret = str.getBytes();
        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", list.length, sIndex, eIndex, Dump.dump(ret));
        }

        return ret;
    }

    @Override
    protected byte[] getBytes(SymbolStateList list, int sIndex, int eIndex) {

        String str = "";

        StringBuilder sb = new StringBuilder();

        for (int i = sIndex; i < eIndex; i++) {

            if (sb.length() > 0) {
                sb.append(";");
            }

            String bytes = getBytes(list.getType(i));

            if (!bytes.equals("")) {
                sb.append(bytes);
            }

            sb.append(list.getUsed(i) ? "1" : "0");

        } // for

        if (sb.length() > 0) {
            sb.append(".");
        }

        str = sb.toString();

        byte[] ret = str.getBytes();
        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getBytes(%d, %d, %d) - [%s]", list.getCount(), sIndex, eIndex, Dump.dump(ret));
        }

        return ret;
    }

    @Override
    protected SymbolStateList getSymbolState(byte[] data) {

        SymbolStateList list = new SymbolStateList();

        String str = new String(data);
        if (str.endsWith(".")) {
            str = str.substring(0, str.length() - 1);
        }

        String[] item = str.split(";");
        for (String p : item) {
            if (p.endsWith(RESULT_ACK)) {
                BarcodeType type = getBarcodeType(p);
                if (type != BarcodeType.Unknown && type != BarcodeType.NoRead) {

                    int status = 0;
                    try {
                        status = Integer.parseInt(p.substring(COMMAND_LEN, COMMAND_LEN + 1));
                    } catch (Exception e) {
                        // do nothing
                    }
                    list.add(type, status > 0);
                }
            }
        }

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. getSymbolState([%s]) - [%d]", Dump.dump(data), list.getCount());
        }

        return list;
    }

    //////////////////////////////////////////////////////////////////////////
    // IModuleBarcodeEventListener
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void onReadBarcode(int type, String position, Object data) {

        BarcodeType symbol = getBarcodeType((byte) type);

        String code = String.format(Locale.US, "%c", type);

        mListeners.generateBarcodeReadData(this, symbol, code, position, null);

        if (ATLog.isLogging(6)) {
            ATLog.i(TAG, 6, "INFO. onReadBarcode(%02X, [%s])", type, position);
        }
    }

    @Override
    public boolean isSuportSelPost() {
        return true;
    }
}
