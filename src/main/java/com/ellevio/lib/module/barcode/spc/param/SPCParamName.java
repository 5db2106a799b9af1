/*
 * Enumerates scanner setting parameters, each pairing a six-character command token with a
 * readable label. getCommand supplies the token that SPCParamNameList joins into query strings,
 * and toString returns the label rather than the constant name. The static valueOf(String, int)
 * works the other way: it reads the six characters at a given position of a command string and
 * returns the first constant, in declaration order, whose token equals them. When nothing matches
 * it throws ATException with ResultCode.NotFoundParameter instead of returning null.
 */
package com.ellevio.lib.module.barcode.spc.param;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.types.ResultCode;

/**
 * Defines parameters that set the setting of a scanner.
 *
 */
public enum SPCParamName {

    /**
     * Unknown's token is six spaces, so it keeps the fixed width of every other token. valueOf
     * returns it only when the six characters at pos are all spaces, and because it is declared
     * first it is checked before any other constant.
     */
    Unknown ("      ", "Unknown"),

    // # Symbology Options
    
    // Codabar/NW7 Options

        CodabarStartStopCharacters      ( "CBRSSX", "Codabar Start/Stop Characters"                 ),
        /**
         * Each constant's first argument is the token matched by valueOf and the second is the
         * label returned by toString. A token must be exactly COMMAND_LENGTH characters long,
         * because valueOf compares it with equals against a six-character substring, so a token of
         * any other length could never be returned.
         */
        CodabarCheckCharacter           ( "CBRCK2", "Codabar Check Character"                       ),
        CodabarConcatenation            ( "CBRCCT", "Codabar Concatenation"                         ),
        /**
         * Length limits come in pairs whose tokens share a three-character prefix and end in MIN
         * and MAX, such as CBRMIN and CBRMAX. They are separate constants, so a list that should
         * query both limits needs both of them added.
         */
        CodabarMessageLengthMin         ( "CBRMIN", "Codabar Message Min Length"                    ),
        CodabarMessageLengthMax         ( "CBRMAX", "Codabar Message Max Length"                    ),

    // Code 39 Options

        Code39StartStopCharacters       ( "C39SSX", "Code 39 Start/Stop Characters"                 ),
        /**
         * valueOf scans in declaration order and returns the first token that matches. A new
         * constant that reuses an existing token would therefore never be returned. Declaration
         * order also fixes what values() and ordinal() report.
         */
        Code39CheckCharacter            ( "C39CK2", "Code 39 Check Character"                       ),
        Code39MessageLengthMin          ( "C39MIN", "Code 39 Message Min Length"                    ),
        Code39MessageLengthMax          ( "C39MAX", "Code 39 Message Max Length"                    ),
        Code39Append                    ( "C39APP", "Code 39 Append"                                ),
        Code39FullASCII                 ( "C39ASC", "Code 39 Full ASCII"                            ),
        Code39CodePage                  ( "C39DCP", "Code 39 Code Page"                             ),

    // Interleaved 2 of 5 (I 2 of 5) Options

        I2of5CheckDigit                 ( "I25CK2", "Interleaved 2 of 5 Check Digit "                ),
        I2of5MessageLengthMin           ( "I25MIN", "Interleaved 2 of 5 Message Min Length"          ),
        I2of5MessageLengthMax           ( "I25MAX", "Interleaved 2 of 5 Message Max Length"          ),

    // NEC 2 of 5 Options

        NEC2of5CheckDigit               ( "N25CK2", "NEC 2 of 5 Check Digit"                                ),
        NEC2of5MessageLengthMin         ( "N25MIN", "NEC 2 of 5 Message Min Length"                         ),
        NEC2of5MessageLengthMax         ( "N25MAX", "NEC 2 of 5 Message Max Length"                         ),

    // Code 93 Options

        Code93MessageLengthMin          ( "C93MIN", "Code 93 Message Min Length"                            ),
        Code93MessageLengthMax          ( "C93MAX", "Code 93 Message Max Length"                            ),
        Code93Append                    ( "C93APP", "Code 93 Append"                                        ),
        Code93CodePage                  ( "C93DCP", "Code 93 Code Page"                                     ),

    // Straight 2 of 5 Industrial options

        Straight2of5IndustrialMessageLengthMin  ( "R25MIN", "Straight 2 of 5 Industrial Message Min Length"        ),
        Straight2of5IndustrialMessageLengthMax  ( "R25MAX", "Straight 2 of 5 Industrial Message Max Length"        ),

    // Straight 2 of 5 IATA Options

        Straight2of5IATAMessageLengthMin    ( "A25MIN", "Straight 2 of 5 IATA Message Min Length"       ),
        Straight2of5IATAMessageLengthMax    ( "A25MAX", "Straight 2 of 5 IATA Message Max Length"       ),

    // Matrix 2 of 5 Options

        Matrix2of5MessageLengthMin      ( "X25MIN", "Matrix 2 of 5 Message Min Length"                      ),
        Matrix2of5MessageLengthMax      ( "X25MAX", "Matrix 2 of 5 Message Max Length"                      ),

    // Code 11 Options

        Code11CheckDigitsRequired       ( "C11CK2", "Code 11 Check Digits Required"                         ),
        Code11MessageLengthMin          ( "C11MIN", "Code 11 Message Min Length"                            ),
        Code11MessageLengthMax          ( "C11MAX", "Code 11 Message Max Length"                            ),

    // Code 128 Options

        ISBT128Concatenation            ( "ISBENA", "ISBT 128 Concatenation"                                ),
        /**
         * A constant is tied to its group only by where it is declared. ISBT128Concatenation sits
         * among the Code 128 options but has an ISB token, and the code reads nothing but the
         * token and the label.
         */
        Code128MessageLengthMin         ( "128MIN", "Code 128 Message Min Length"                           ),
        Code128MessageLengthMax         ( "128MAX", "Code 128 Message Max Length"                           ),
        Code128Append                   ( "128APP", "Code 128 Append"                                       ),
        Code128CodePage                 ( "128DCP", "Code 128 Code Page"                                    ),

    // GS1-128 Options

        GS1128MessageLengthMin          ( "GS1MIN", "GS1-128 Message Min Length"                            ),
        GS1128MessageLengthMax          ( "GS1MAX", "GS1-128 Message Max Length"                            ),

    // # UPC/EAN Options

    // UPC-A Options

        UPCACheckDigit                  ( "UPACKX", "UPC-A Check Digit"                             ),
        /**
         * Token schemes differ between groups; the UPC-A tokens, for example, share UPA and end in
         * CKX, NSX, AD2 and so on. valueOf does not parse prefixes or suffixes, so the whole six
         * characters must match.
         */
        UPCANumberSystem                ( "UPANSX", "UPC-A Number System"                           ),
        UPCAAddenda2Digit               ( "UPAAD2", "UPC-A Addenda 2 Digit"                         ),
        UPCAAddenda5Digit               ( "UPAAD5", "UPC-A Addenda 5 Digit"                         ),
        UPCAAddendaRequired             ( "UPAARQ", "UPC-A Addenda Required"                        ),
        UPCAAddendaSeparator            ( "UPAADS", "UPC-A Addenda Separator"                       ),
        UPCAEAN13ExtendedCouponCode     ( "CPNENA", "UPC-A/EAN-13 with Extended Coupon Code"        ),
        CouponGS1DataBarOutput          ( "CPNGS1", "Coupon GS1 DataBar Output"                     ),

    // UPC-E0 Options

        UPCE0Expand                     ( "UPEEXP", "UPC-E0 Expand"                                 ),
        UPCE0AddendaRequired            ( "UPEARQ", "UPC-E0 Addenda Required"                       ),
        UPCE0AddendaSeparator           ( "UPEADS", "UPC-E0 Addenda Separator"                      ),
        UPCE0CheckDigit                 ( "UPECKX", "UPC-E0 Check Digit"                            ),
        UPCE0LeadingZero                ( "UPENSX", "UPC-E0 Leading Zero"                           ),
        UPCE0Addenda2Digit              ( "UPEAD2", "UPC-E0 Addenda 2 Digit"                        ),
        UPCE0Addenda5Digit              ( "UPEAD5", "UPC-E0 Addenda 5 Digit"                        ),
        ConvertUPCAtoEAN13              ( "UPAENA", "Convert UPC-A to EAN-13"                       ),

    // UPC/EAN Common Options

        EANJAN13CheckDigit              ( "E13CKX", "EAN/JAN-13 Check Digit"                        ),
        EANJAN13Addenda2Digit           ( "E13AD2", "EAN/JAN-13 Addenda 2 Digit"                    ),
        EANJAN13Addenda5Digit           ( "E13AD5", "EAN/JAN-13 Addenda 5 Digit"                    ),
        EANJAN13AddendaRequired         ( "E13ARQ", "EAN/JAN-13 Addenda Required"                   ),
        EANJAN13AddendaSeparator        ( "E13ADS", "EAN/JAN-13 Addenda Separator"                  ),
        ISBNTranslate                   ( "E13ISB", "ISBN Translate"                                ),
        EANJAN8CheckDigit               ( "EA8CKX", "EAN/JAN-8 Check Digit"                         ),
        EANJAN8Addenda2Digit            ( "EA8AD2", "EAN/JAN-8 Addenda 2 Digit"                     ),
        EANJAN8Addenda5Digit            ( "EA8AD5", "EAN/JAN-8 Addenda 5 Digit"                     ),
        EANJAN8AddendaRequired          ( "EA8ARQ", "EAN/JAN-8 Addenda Required"                    ),
        EANJAN8AddendaSeparator         ( "EA8ADS", "EAN/JAN-8 Addenda Separator"                   ),

    // MSI Options

        MSICheckCharacter               ( "MSICHK", "MSI Check Character"                           ),
        MSIMessageLengthMin             ( "MSIMIN", "MSI Message Min Length"                        ),
        MSIMessageLengthMax             ( "MSIMAX", "MSI Message Max Length"                        ),

    // GS1 DataBar Expanded Options

        GS1DataBarExpandedMessageLengthMin  ( "RSEMIN", "GS1 DataBar Expanded Message Min Length"   ),
        GS1DataBarExpandedMessageLengthMax  ( "RSEMAX", "GS1 DataBar Expanded Message Max Length"   ),

    // # 2D Symbology Options

    // Codablock Options

        CodablockAMessageLengthMin    ( "CBAMIN", "Codablock A Message Min Length"                  ),
        CodablockAMessageLengthMax    ( "CBAMAX", "Codablock A Message Max Length"                  ),
        CodablockFMessageLengthMin    ( "CBFMIN", "Codablock F Message Min Length"                  ),
        CodablockFMessageLengthMax    ( "CBFMAX", "Codablock F Message Max Length"                  ),

    // PDF417 Options

        PDF417MessageLengthMin        ( "PDFMIN", "PDF417 Message Min Length"                       ),
        PDF417MessageLengthMax        ( "PDFMAX", "PDF417 Message Max Length"                       ),

    // MicroPDF417 Options

        MicroPDF417MessageLengthMin   ( "MPDMIN", "MicroPDF417 Message Min Length"                  ),
        MicroPDF417MessageLengthMax   ( "MPDMAX", "MicroPDF417 Message Max Length"                  ),

    // GS1 Composite Options

        GS1CompositeCodes                   ( "COMENA", "GS1 Composite Codes"                                   ),
        UPCEANVersion                       ( "COMUPC", "UPC/EAN Version"                                       ),
        GS1CompositeCodeMessageLengthMin    ( "COMMIN", "GS1 Composite Code Message Min Length"                 ),
        GS1CompositeCodeMessageLengthMax    ( "COMMAX", "GS1 Composite Code Message Max Length"                 ),

    // GS1 Emulation

        GS1Emulation                  ( "EANEMU", "GS1 Emulation"                                   ),

    // QR Code Options

        QRCodeMessageLengthMin        ( "QRCMIN", "QR Code Message Min Length"                      ),
        QRCodeMessageLengthMax        ( "QRCMAX", "QR Code Message Max Length"                      ),
        QRCodeAppend                  ( "QRCAPP", "QR Code Append"                                  ),
        QRCodePage                    ( "QRCDCP", "QR Code Page"                                    ),

    // Data Matrix Options

        DataMatrixMessageLengthMin    ( "IDMMIN", "Data Matrix Message Min Length"                  ),
        DataMatrixMessageLengthMax    ( "IDMMAX", "Data Matrix Message Max Length"                  ),
        DataMatrixCodePage            ( "IDMDCP", "Data Matrix Code Page"                           ),

    // MaxiCode Options

        MaxiCodeMessageLengthMin      ( "MAXMIN", "MaxiCode Message Min Length"                     ),
        MaxiCodeMessageLengthMax      ( "MAXMAX", "MaxiCode Message Max Length"                     ),

    // Aztec Code Options

        AztecCodeMessageLengthMin     ( "AZTMIN", "Aztec Code Message Min Length"                   ),
        AztecCodeMessageLengthMax     ( "AZTMAX", "Aztec Code Message Max Length"                   ),
        AztecAppend                   ( "AZTAPP", "Aztec Append"                                    ),
        AztecCodePage                 ( "AZTDCP", "Aztec Code Page"                                 ),

    // Han Xin Code Options

        HanXinCodeMessageLengthMin    ( "HX_MIN", "Han Xin Code Message Min Length"                 ),
        /**
         * Tokens may contain characters other than letters, as HX_MIN shows. The match is a
         * case-sensitive String.equals, so the underscore must also be present in the text passed
         * to valueOf.
         */
        HanXinCodeMessageLengthMax    ( "HX_MAX", "Han Xin Code Message Max Length"                 ),


    // # Postal Options

        PostalCodes2D           ( "POSTAL", "Postal Codes - 2D"                       ),
        PlanetCodeCheckDigit    ( "PLNCKX", "Planet Code Check Digit"                 ),
        PostnetCheckDigit       ( "NETCKX", "Postnet Check Digit"                     ),
        AustralianPostInterpretation( "AUSINT", "Australian Post Interpretation"            ),

    // China Post (Hong Kong 2 of 5) Options

        ChinaPostMessageLengthMin    ( "CPCMIN", "China Post (Hong Kong 2 of 5) Message Min Length"),
        ChinaPostMessageLengthMax    ( "CPCMAX", "China Post (Hong Kong 2 of 5) Message Max Length"),

    // Korea Post Options

        KoreaPostMessageLengthMin
                                ( "KPCMIN", "Korea Post Message Min Length"                     ),
        KoreaPostMessageLengthMax
                                ( "KPCMAX", "Korea Post Message Max Length"                     ),
        KoreaPostCheckDigit
                                ( "KPCCHK", "Korea Post Check Digit"                            ),

    // # Video Options

        VideoReverse            ( "VIDREV", "Video Reverse"                           );


    // Constructor

    /**
     * Constructor.
     *
     * @param command Command
     * @param name    Item String Name
     */
    SPCParamName(String command, String name) {

        // Both fields are final and are set only here, so each constant's token and label stay
        // fixed for the life of the enum.
        mCommand = command;
        mName = name;
    }


    // Properties

    private final String mCommand;
    private final String mName;

    /**
     * The SPC parameter command length in characters.
     */
    public static final int COMMAND_LENGTH = 6;


    // Methods

    @Override
    public String toString() {

        // Returns the label, not the constant name, so logging or string concatenation shows text
        // such as "Code 39 Append". Use name() to get the identifier, such as Code39Append.
        return mName;
    }

    /**
     * Returns the six-character token, for example "C39APP" for Code39Append; SPCParamNameList
     * appends this for each entry in the query it builds.
     */
    public String getCommand() {
        return mCommand;
    }


    // Static Methods

    /**
     * Return an enum object that contains the specified command token.
     *
     * @param cmd   Command string
     * @param pos   Position of the command token
     * 
     * @return Return an enum object that contains the specified command token.
     * 
     * @throws ATException if no parameter matches the command token
     */
    public static SPCParamName valueOf(String cmd, int pos) throws ATException {

        // values() yields the constants in declaration order, so the lookup is a linear scan over
        // every constant and ends at the first match.
        for (SPCParamName item : values()) {
            
            // The length test guards the substring call. With cmd "C39MIN" and pos 1 only five
            // characters remain, so the test fails for every constant and control falls through to
            // the throw rather than raising StringIndexOutOfBoundsException. pos must be zero or
            // more, since a negative pos passes this test and then makes substring throw.
            if (cmd.length() >= (pos + COMMAND_LENGTH) &&
                    cmd.substring(pos, pos + COMMAND_LENGTH).equals(item.getCommand())) {
                
                // Example: for cmd "C39MIN3;QRCAPP1", pos 0 reads "C39MIN" and returns
                // Code39MessageLengthMin, while pos 8 reads "QRCAPP" and returns QRCodeAppend.
                return item;
            }
        }

        // Reached when no token matches or fewer than six characters remain after pos. Callers
        // receive a checked ATException, never null.
        throw new ATException(ResultCode.NotFoundParameter);
    }
}
