package com.solralio.payment_sdk;

/**
 * Monetary value as an unscaled long and a decimal scale: value * 10^-scale.
 */
public class DecimalBase {

    /*package*/ final int mScale;

    /*package*/ final long mValue;

    /**
     * Scale 2 with value 1999 means 19.99; no range check, so negative scales also pass.
     */
    public DecimalBase(int scale, long value) {
        this.mScale = scale;
        this.mValue = value;
    }

    public int getScale() {
        return mScale;
    }

    public long getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "DecimalBase{" + "mScale=" + mScale + "," + "mValue=" + mValue + "}";
    }
}
