package com.ellevio.lib.module.rfid.uhf.params;

import android.util.Pair;

import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;

import java.util.Locale;

/**
 * The Class SelectMask6cParam.
 */
@SuppressWarnings("unused")
public class SelectMask6cParam {
    /**
     * Holder for a Gen2 select mask; the bank is never kept as Reserved.
     */
    private boolean     mIsUsed;        // Usage flag
    private Mask6cTarget mTarget;       // Mask target
    private Mask6cAction mAction;       // Mask action
    private BankType    mBank;          // Mem bank
    private int         mOffset;        // Offset
    private String      mPattern;       // match pattern.
    private int         mLength;        // Length of the pattern.

    /**
     * Starts cleared: unused, target SL, action AB, EPC bank, empty pattern.
     */
    public SelectMask6cParam() {
        clear();
    }

    /**
     * Instantiates a new Select mask 6c param.
     *
     * @param isUsed Usage flag.
     * @param target Mask target.
     * @param action Mask action.
     * @param bank   Mem bank.
     * @param offset Offset.
     * @param length Length of the pattern.
     * @param data   match pattern.
     */
    public SelectMask6cParam(boolean isUsed, Mask6cTarget target, Mask6cAction action, BankType bank, int offset, String data, int length) {
        mIsUsed = isUsed;
        mTarget = target;
        mAction = action;
        // Reserved is swapped for EPC in every constructor, in copy and in setBank, so reads never
        // see Reserved.
        mBank = (bank == BankType.Reserved ? BankType.EPC : bank);
        mOffset = offset;
        mPattern = data;
        mLength = length;
    }

    /**
     * Instantiates a new Select mask 6c param.
     *
     * @param isUsed   Usage flag.
     * @param target   Mask target.
     * @param action   Mask action.
     * @param bank     Mem bank.
     * @param offset   Offset.
     * @param maskData The pair of match pattern and length of the pattern.
     */
    public SelectMask6cParam(boolean isUsed, Mask6cTarget target, Mask6cAction action, BankType bank, int offset, Pair<String, Integer> maskData) {
        mIsUsed = isUsed;
        mTarget = target;
        mAction = action;
        mBank = bank == BankType.Reserved ? BankType.EPC : bank ;
        mOffset = offset;
        mPattern = maskData.first;
        // Unboxing maskData.second throws if it is null.
        mLength = maskData.second;
    }

    /**
     * Copies fields by reference from item; a null item throws.
     */
    public void copy(SelectMask6cParam item) {
        mIsUsed = item.isUsed();
        mTarget = item.getTarget();
        mAction = item.getAction();
        mBank = item.getBank() == BankType.Reserved ? BankType.EPC : item.getBank();
        mOffset = item.getOffset();
        mPattern = item.getPattern();
        mLength = item.getLength();
    }

    public void clear() {
        mIsUsed = false;
        mTarget = Mask6cTarget.SL;
        mAction = Mask6cAction.AB;
        mBank = BankType.EPC;
        mOffset = 0;
        mPattern = "";
        mLength = 0;
    }

    public boolean isUsed() {
        return mIsUsed;
    }

    public void setUsed(boolean used) {
        mIsUsed = used;
    }

    public Mask6cTarget getTarget() {
        return mTarget;
    }

    public void setTarget(Mask6cTarget target) {
        mTarget = target;
    }

    public Mask6cAction getAction() {
        return mAction;
    }

    public void setAction(Mask6cAction action) {
        mAction = action;
    }

    /**
     * The check is repeated on read as well as on write.
     */
    public BankType getBank() {
        return mBank == BankType.Reserved ? BankType.EPC : mBank;
    }

    public void setBank(BankType bank) {
        mBank = (bank == BankType.Reserved ? BankType.EPC : bank);
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public String getPattern() {
        return mPattern;
    }

    public void setPattern(String data) {
        mPattern = data;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %s, %s, %d, [%s], %d", mIsUsed, mTarget, mAction, mBank, mOffset, mPattern, mLength);
    }
}
