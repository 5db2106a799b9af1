/*
 * Defines eight actions with codes 0 to 7, each carrying two descriptions of what happens to
 * matching and non-matching tags. One description is worded for a session target and the other for
 * the SL target, and toString(Mask6cTarget) chooses between them. Integer codes are decoded by a
 * linear lookup that falls back to AB.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

public enum Mask6cAction implements IEnumType {

    AB(0, "Matching is Inventoried A and Not-Matching is Inventoried B", "Matching is Assert SL and Not-Matching is Deassert SL"),
    AN(1, "Matching is Inventoried A and Not-Matching is Do Nothing", "Matching is Assert SL and Not-Matching is Do Nothing"),
    NB(2, "Matching is Do Nothing and Not-Matching is Inventoried B", "Matching is Do Nothing and Not-Matching is Deassert SL"),
    MN(3, "Matching is Invert Session and Not-Matching is Do Nothing", "Matching is Negate SL and Not-Matching is Do Nothing"),
    BA(4, "Matching is Inventoried B and Not-Matching is Inventoried A", "Matching is Deassert SL and Not-Matching is Assert SL"),
    BN(5, "Matching is Inventoried B and Not-Matching is Do Nothing", "Matching is Deassert SL and Not-Matching is Do Nothing"),
    NA(6, "Matching is Do Nothing and Not-Matching is Inventoried A", "Matching is Do Nothing and Not-Matching is Assert SL"),
    NM(7, "Matching is Do Nothing and Not-Matching is Invert Session", "Matching is Do Nothing and Not-Matching is Negate SL");

    private final int mCode;
    /**
     * Text used when the target is one of the sessions S0 to S3.
     */
    private final String mSessionName;
    /**
     * Text used only when the target is SL.
     */
    private final String mSelectName;

    private Mask6cAction(int code, String session, String select) {
        mCode = code;
        mSessionName = session;
        mSelectName = select;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    /**
     * Always returns the session wording; use toString(target) when the target is SL.
     */
    @Override
    public String toString() {
        return mSessionName;
    }

    /**
     * Only SL selects the SL text. S0 to S3, and also a null target because null never equals SL,
     * get the session text.
     */
    public String toString(Mask6cTarget target) {
        return target == Mask6cTarget.SL ? mSelectName : mSessionName;
    }

    private static final Mask6cAction[] mItems = Mask6cAction.values();

    /**
     * An unknown code such as 8 returns AB (code 0).
     */
    public static Mask6cAction valueOf(int code) {

        for (Mask6cAction item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return AB;
    }

}
