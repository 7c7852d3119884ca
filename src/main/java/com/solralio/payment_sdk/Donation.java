package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Basket donation line whose every field lives in a native object; this class holds no Java
 * copies, so each get reflects the native state at the time of the call.
 */
public abstract class Donation {
    /**
     * Setters pass values to native code unchecked; null and empty strings are not filtered here.
     */
    public abstract void setBasketItemId(String value);

    public abstract String getBasketItemId();

    public abstract void setSequence(int value);

    public abstract int getSequence();

    public abstract void setDisplayOrder(int value);

    public abstract int getDisplayOrder();

    public abstract void setDisplayLine(String value);

    public abstract String getDisplayLine();

    public abstract void setName(String value);

    public abstract String getName();

    public abstract void setDescription(String value);

    public abstract String getDescription();

    public abstract void setSku(String value);

    public abstract String getSku();

    public abstract void setUpc(String value);

    public abstract String getUpc();

    public abstract void setAmount(Decimal value);

    public abstract Decimal getAmount();

    public abstract void setTax(Decimal value);

    public abstract Decimal getTax();

    /**
     * Read-only here: no setter exists for the removed flag, so its value comes only from the
     * native object.
     */
    public abstract boolean getRemoved();

    /**
     * Distinct from setAmount: this takes an AmountTotals, while setAmount and setTax take single
     * Decimal values.
     */
    public abstract void setAmounts(AmountTotals amounts);

    public abstract AmountTotals getAmounts();

    /**
     * Builds the donation in native code and returns its Java proxy.
     */
    public static Donation create() {
        return CppProxy.create();
    }

    private static final class CppProxy extends Donation {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is refused here, because every accessor below passes nativeRef straight to
         * native code.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        /**
         * getAndSet lets nativeDestroy run at most once, even if this is called directly and again
         * from finalize or from two threads.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native donation when the proxy is collected without an explicit destroy;
         * the flag keeps a prior destroy from repeating.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native Donation create();

        /**
         * Accessors do not consult destroyed; call them only while the native object is still
         * alive.
         */
        @Override
        public void setBasketItemId(String value) {
            native_setBasketItemId(this.nativeRef, value);
        }

        private native void native_setBasketItemId(long _nativeRef, String value);

        @Override
        public String getBasketItemId() {
            return native_getBasketItemId(this.nativeRef);
        }

        private native String native_getBasketItemId(long _nativeRef);

        @Override
        public void setSequence(int value) {
            native_setSequence(this.nativeRef, value);
        }

        private native void native_setSequence(long _nativeRef, int value);

        @Override
        public int getSequence() {
            return native_getSequence(this.nativeRef);
        }

        private native int native_getSequence(long _nativeRef);

        @Override
        public void setDisplayOrder(int value) {
            native_setDisplayOrder(this.nativeRef, value);
        }

        private native void native_setDisplayOrder(long _nativeRef, int value);

        @Override
        public int getDisplayOrder() {
            return native_getDisplayOrder(this.nativeRef);
        }

        private native int native_getDisplayOrder(long _nativeRef);

        @Override
        public void setDisplayLine(String value) {
            native_setDisplayLine(this.nativeRef, value);
        }

        private native void native_setDisplayLine(long _nativeRef, String value);

        @Override
        public String getDisplayLine() {
            return native_getDisplayLine(this.nativeRef);
        }

        private native String native_getDisplayLine(long _nativeRef);

        @Override
        public void setName(String value) {
            native_setName(this.nativeRef, value);
        }

        private native void native_setName(long _nativeRef, String value);

        @Override
        public String getName() {
            return native_getName(this.nativeRef);
        }

        private native String native_getName(long _nativeRef);

        @Override
        public void setDescription(String value) {
            native_setDescription(this.nativeRef, value);
        }

        private native void native_setDescription(long _nativeRef, String value);

        @Override
        public String getDescription() {
            return native_getDescription(this.nativeRef);
        }

        private native String native_getDescription(long _nativeRef);

        @Override
        public void setSku(String value) {
            native_setSku(this.nativeRef, value);
        }

        private native void native_setSku(long _nativeRef, String value);

        @Override
        public String getSku() {
            return native_getSku(this.nativeRef);
        }

        private native String native_getSku(long _nativeRef);

        @Override
        public void setUpc(String value) {
            native_setUpc(this.nativeRef, value);
        }

        private native void native_setUpc(long _nativeRef, String value);

        @Override
        public String getUpc() {
            return native_getUpc(this.nativeRef);
        }

        private native String native_getUpc(long _nativeRef);

        @Override
        public void setAmount(Decimal value) {
            native_setAmount(this.nativeRef, value);
        }

        private native void native_setAmount(long _nativeRef, Decimal value);

        @Override
        public Decimal getAmount() {
            return native_getAmount(this.nativeRef);
        }

        private native Decimal native_getAmount(long _nativeRef);

        @Override
        public void setTax(Decimal value) {
            native_setTax(this.nativeRef, value);
        }

        private native void native_setTax(long _nativeRef, Decimal value);

        @Override
        public Decimal getTax() {
            return native_getTax(this.nativeRef);
        }

        private native Decimal native_getTax(long _nativeRef);

        @Override
        public boolean getRemoved() {
            return native_getRemoved(this.nativeRef);
        }

        private native boolean native_getRemoved(long _nativeRef);

        @Override
        public void setAmounts(AmountTotals amounts) {
            native_setAmounts(this.nativeRef, amounts);
        }

        private native void native_setAmounts(long _nativeRef, AmountTotals amounts);

        @Override
        public AmountTotals getAmounts() {
            return native_getAmounts(this.nativeRef);
        }

        private native AmountTotals native_getAmounts(long _nativeRef);
    }
}
