/*
 * Enumerates which coupon symbol kinds are reported, each with an integer code and a readable
 * label.
 */
package com.ellevio.lib.module.barcode.ssi.type;

import com.ellevio.lib.types.IEnumType;

public enum CouponReport implements IEnumType {
    OldCoupon(0, "Old Coupon Symbols"),
    NewCoupon(1, "New Coupon Symbols"),
    BothCoupon(2, "Both Coupon Symbols");

    @Override
    public int getCode() {
        return mCode;
    }
    private final int mCode;
    private final String mName;

    private CouponReport(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * A code outside 0 to 2, such as 3, gives NewCoupon rather than null.
     */
    public static CouponReport valueOf(int code) {
        for (CouponReport item : CouponReport.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return NewCoupon;
    }
}
