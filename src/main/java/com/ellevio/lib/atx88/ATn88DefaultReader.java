package com.ellevio.lib.atx88;

import com.ellevio.lib.transport.ATransport;

/**
 * The concrete reader of the n88 family that speaks the '~' protocol (AT188N, AT188NP, AT388,
 * ATS100, ATS200, ASR250G, ATD100, AT288NS): ATn88Reader's full behaviour, nothing added.
 */
public class ATn88DefaultReader extends ATn88Reader {

    public ATn88DefaultReader(ATransport transport) {
        super(transport);

        // TAG is set after super() returns, so any logging in the base constructor uses the base
        // tag.
        TAG = ATn88DefaultReader.class.getSimpleName();
    }
}
