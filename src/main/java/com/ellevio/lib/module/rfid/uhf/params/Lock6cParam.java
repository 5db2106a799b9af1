/*
 * Holds a lock state for five tag memory areas in a fixed order (kill password, access password,
 * EPC, TID, user) and packs them into integers. getAction and getMask give each area a 2-bit
 * field, with the first area in the highest field. getLock and getUnlock give each area one bit in
 * the same order. Every state starts as NoChanged, so all four packers return 0 until a state is
 * set.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

public class Lock6cParam {
    private static final int MAX_LOCK   = 5;
    private static final int KILL_PASSWORD  = 0;
    private static final int ACCESS_PASSWORD    = 1;
    private static final int EPC            = 2;
    private static final int TID            = 3;
    private static final int USER           = 4;

    private LockState[] mLocks = new LockState[] {LockState.NoChanged, LockState.NoChanged, LockState.NoChanged, LockState.NoChanged, LockState.NoChanged};

    public Lock6cParam() {
    }

    public Lock6cParam(LockState killPassword, LockState accessPassword, LockState epc, LockState tid, LockState user) {
        // The array order here fixes the bit order used by every packer; a null state makes
        // getAction and getMask throw NullPointerException.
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
            // Every action and mask is 0 or 1, so only the low bit of each 2-bit field can be set.
            // With only the kill password set to Lock, the loop goes 1, 4, 16, 64, 256, so the
            // result is 0x100; getMask gives 0x100 as well.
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

    public int getLock() {
        int action = 0;
        for (int index = 0; index < MAX_LOCK; ++index) {
            // Area i lands on bit 4 - i. With kill password Lock and user Unlock, this returns
            // 0b10000 (16) and getUnlock returns 0b00001 (1).
            action = (action << 1) | (mLocks[index] == LockState.Lock ? 1 : 0);
        }

        return action;
    }

    public int getUnlock() {
        int action = 0;
        for (int index = 0; index < MAX_LOCK; ++index) {
            action = (action << 1) | (mLocks[index] == LockState.Unlock ? 1 : 0);
        }

        return action;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %s, %s, %s", mLocks[0], mLocks[1], mLocks[2], mLocks[3], mLocks[4]);
    }

    /**
     * Each state carries a numeric code, the action and mask bits used by the packers, and a
     * display name.
     */
    public enum  LockState {
        NoChanged   (0, 0, 0, "No Chaged"),
        Unlock      (1, 0, 1, "Unlock"),
        Lock        (2, 1, 1, "Lock")
        ;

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
            // The display name is what the outer toString prints for each area.
            return mName;
        }

        /**
         * An unknown code falls back to NoChanged rather than throwing.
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
         * (0,1) maps to Unlock and (1,1) to Lock; any other pair, including (1,0), maps to
         * NoChanged.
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
