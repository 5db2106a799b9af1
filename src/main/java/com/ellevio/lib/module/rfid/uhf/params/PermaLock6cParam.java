/*
 * Holds permalock settings for five tag memory areas in a fixed order (kill password, access
 * password, EPC, TID, user), with each area either unchanged or permanently locked. getAction and
 * getMask pack 2 bits per area, and getPermalock packs 1 bit per area, with the first area in the
 * highest position. All areas start as NoChanged, so every packer returns 0 by default.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

public class PermaLock6cParam {
    private static final int MAX_LOCK   = 5;
    private static final int KILL_PASSWORD  = 0;
    private static final int ACCESS_PASSWORD    = 1;
    private static final int EPC            = 2;
    private static final int TID            = 3;
    private static final int USER           = 4;

    private LockState[] mLocks = new LockState[] {LockState.NoChanged, LockState.NoChanged, LockState.NoChanged, LockState.NoChanged, LockState.NoChanged};

    public PermaLock6cParam() {
    }

    public PermaLock6cParam(LockState killPassword, LockState accessPassword, LockState epc, LockState tid, LockState user) {
        // The argument order fixes the bit order; a null state makes getAction and getMask throw
        // NullPointerException.
        mLocks = new LockState[]{killPassword, accessPassword, epc, tid, user};
    }

    public LockState getKillPassword() {
        return mLocks[KILL_PASSWORD];
    }

    public void setKillPassword(LockState state) {
        mLocks[KILL_PASSWORD] = state;
    }

    public LockState getAccessPassword() {
        return mLocks[ACCESS_PASSWORD];
    }

    public void setAccessPassword(LockState state) {
        mLocks[ACCESS_PASSWORD] = state;
    }

    public LockState getEpc() {
        return mLocks[EPC];
    }

    public void setEpc(LockState state) {
        mLocks[EPC] = state;
    }

    public LockState getTid() {
        return mLocks[TID];
    }

    public void setTid(LockState state) {
        mLocks[TID] = state;
    }

    public LockState getUser() {
        return mLocks[USER];
    }

    public void setUser(LockState state) {
        mLocks[USER] = state;
    }

    public int getAction() {
        int action = 0;
        for (int index = 0; index < MAX_LOCK; ++index) {
            // Both states have matching action and mask values (0/0 and 1/1), so getAction and
            // getMask always return the same number. With EPC and user permalocked, the result is
            // 16 + 1 = 0x11.
            action = (action << 2) | mLocks[index].getAction();
        }

        return action;
    }

    public int getMask() {
        int mask = 0;
        for (int index = 0; index < MAX_LOCK; ++index) {
            mask = (mask << 2) | mLocks[index].getMask();
        }

        return mask;
    }

    public int getPermalock() {
        int action = 0;
        for (int index = 0; index < MAX_LOCK; ++index) {
            // Area i lands on bit 4 - i, so EPC and user permalocked give 0b00101 (5).
            action = (action << 1) | (mLocks[index] == LockState.PermalLock ? 1 : 0);
        }

        return action;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %s, %s, %s", mLocks[0], mLocks[1], mLocks[2], mLocks[3], mLocks[4]);
    }

    public enum LockState {
        NoChanged(0, 0, 0, "No Chaged"),
        PermalLock(1, 1, 1, "Perma Lock");

        private final int mCode;
        private final int mAction;
        private final int mMask;
        private final String mName;

        LockState(int code, int action, int mask, String name) {
            mCode = code;
            mAction = action;
            mMask = mask;
            mName = name;
        }

        public int getCode() {
            return mCode;
        }

        public int getAction() {
            return mAction;
        }

        public int getMask() {
            return mMask;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Only codes 0 and 1 match; any other code falls back to NoChanged.
         */
        public static LockState valueOf(int code) {
            for (LockState state : LockState.values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }

            return NoChanged;
        }

        /**
         * Only the pair (1,1) yields PermalLock; every other pair yields NoChanged.
         */
        public static LockState valueOf(int action, int mask) {
            for (LockState state : LockState.values()) {
                if (state.getAction() == action && state.getMask() == mask) {
                    return state;
                }
            }

            return NoChanged;
        }

    }
}
