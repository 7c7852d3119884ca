package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receipt API whose only implementation here is a native-backed proxy. Each query reads the
 * current native receipt state, so results can change after insertTextAtSection.
 */
public abstract class Receipt {

    //--------------------------------------------------------------------------------------------
    /**
     * Checks presence of custom header in the receipt
     */
    public abstract boolean hasCustomHeader();

    //--------------------------------------------------------------------------------------------
    /**
     * Checks for the presence of logo in the receipt
     */
    public abstract boolean isLogoIncluded();

    //--------------------------------------------------------------------------------------------
    /**
     * Checks for cashier name in the receipt
     */
    public abstract boolean isCashierNameIncluded();

    //--------------------------------------------------------------------------------------------
    /**
     * Checks for the presence of custom footer in the receipt
     */
    public abstract boolean hasCustomFooter();

    //--------------------------------------------------------------------------------------------
    /**
     * Checks for the online URL in the receipt
     */
    public abstract boolean isOnlineUrlIncluded();

    //--------------------------------------------------------------------------------------------
    /**
     * Checks for the QR-Code image in the receipt
     */
    public abstract boolean isQrCodeIncluded();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns the type of receipt
     */
    public abstract ReceiptType getReceiptType();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns business information of the current receipt
     */
    public abstract String getBusinessInfo();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns custom greeting
     */
    public abstract String getCustomGreeting();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns custom footer
     */
    public abstract String getCustomFooter();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns cashier's name
     */
    public abstract String getCashierName();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns transaction information
     */
    public abstract String getTransactionInformation();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns payment information
     */
    public abstract String getPaymentInformation();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns online URL
     */
    public abstract String getOnlineUrl();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns image of the QR-Code
     */
    public abstract String getQrCodeImage();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns footer
     */
    public abstract String getFooter();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns original receipt HTML containing payload data
     *
     * @return HTML document containing payload data
     */
    public abstract String getOriginalHtml();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns original receipt image containing payload data
     *
     * @return image containing payload data
     */
    public abstract Image getOriginalImage();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns the current state of the receipt as a html document
     *
     * @return HTML document of the receipt
     */
    public abstract String getAsHtml();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns the current state of the receipt as plain text
     *
     * @return String containing text receipt
     */
    public abstract String getAsPlainText();

    //--------------------------------------------------------------------------------------------
    /**
     * Returns receipt data extracted from payload data
     */
    public abstract ReceiptData getData();

    //--------------------------------------------------------------------------------------------

    /**
     * Insert text at the specified position in the receipt
     *
     * @param text receipt text
     * @param section section of the receipt where the text is added
     *
     * @return True if successful, false in all other cases
     */
    public abstract boolean insertTextAtSection(String text, ReceiptSection section);

    //--------------------------------------------------------------------------------------------

    /**
     * Fetch the Text on the required receipt section
     * @param section section of the receipt to read
     *
     * @return String containing receipt section text
     */
    public abstract String getTextAtSection(ReceiptSection section);

    /**
     * The Java side never allocates a receipt; the native factory returns one already wrapped in a
     * CppProxy.
     */
    public static Receipt create() {
        return CppProxy.create();
    }

    /**
     * Same ownership rules as the SDK proxy. One native handle per object, released at most once
     * through the destroyed flag, by explicit destroy or by finalize.
     */
    private static final class CppProxy extends Receipt
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle at construction, so forwarding methods never pass zero to
            // native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic swap ensures that only the first of several destroy or finalize calls
            // reaches nativeDestroy; later calls see true and do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            // After release, nativeRef still holds the old value. Forwarding methods called
            // afterwards pass a handle that is no longer valid.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native receipt if the owner never destroyed it explicitly. Because of
            // the flag, this is harmless after an explicit destroy.
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Native factory. It must return a proxy wrapping a non-zero handle, or the constructor
         * throws RuntimeException.
         */
        public static native Receipt create();

        @Override
        public String getTextAtSection(ReceiptSection section)
        {
            return native_getTextAtSection(this.nativeRef, section);
        }
        private native String native_getTextAtSection(long _nativeRef, ReceiptSection section);

        @Override
        public boolean isLogoIncluded()
        {
            return native_isLogoIncluded(this.nativeRef);
        }
        private native boolean native_isLogoIncluded(long _nativeRef);

        @Override
        public boolean hasCustomHeader()
        {
            return native_hasCustomHeader(this.nativeRef);
        }
        private native boolean native_hasCustomHeader(long _nativeRef);

        @Override
        public boolean isCashierNameIncluded()
        {
            return native_isCashierNameIncluded(this.nativeRef);
        }
        private native boolean native_isCashierNameIncluded(long _nativeRef);

        @Override
        public boolean hasCustomFooter()
        {
            return native_hasCustomFooter(this.nativeRef);
        }
        private native boolean native_hasCustomFooter(long _nativeRef);

        @Override
        public boolean isOnlineUrlIncluded()
        {
            return native_isOnlineUrlIncluded(this.nativeRef);
        }
        private native boolean native_isOnlineUrlIncluded(long _nativeRef);

        @Override
        public boolean isQrCodeIncluded()
        {
            return native_isQrCodeIncluded(this.nativeRef);
        }
        private native boolean native_isQrCodeIncluded(long _nativeRef);

        @Override
        public ReceiptType getReceiptType()
        {
            return native_getReceiptType(this.nativeRef);
        }
        private native ReceiptType native_getReceiptType(long _nativeRef);

        @Override
        public String getBusinessInfo()
        {
            return native_getBusinessInfo(this.nativeRef);
        }
        private native String native_getBusinessInfo(long _nativeRef);

        @Override
        public String getCustomGreeting()
        {
            return native_getCustomGreeting(this.nativeRef);
        }
        private native String native_getCustomGreeting(long _nativeRef);

        @Override
        public String getCustomFooter()
        {
            return native_getCustomFooter(this.nativeRef);
        }
        private native String native_getCustomFooter(long _nativeRef);

        @Override
        public String getCashierName()
        {
            return native_getCashierName(this.nativeRef);
        }
        private native String native_getCashierName(long _nativeRef);

        @Override
        public String getTransactionInformation()
        {
            return native_getTransactionInformation(this.nativeRef);
        }
        private native String native_getTransactionInformation(long _nativeRef);

        @Override
        public String getPaymentInformation()
        {
            return native_getPaymentInformation(this.nativeRef);
        }
        private native String native_getPaymentInformation(long _nativeRef);

        @Override
        public String getOnlineUrl()
        {
            return native_getOnlineUrl(this.nativeRef);
        }
        private native String native_getOnlineUrl(long _nativeRef);

        @Override
        public String getQrCodeImage()
        {
            return native_getQrCodeImage(this.nativeRef);
        }
        private native String native_getQrCodeImage(long _nativeRef);

        @Override
        public String getFooter()
        {
            return native_getFooter(this.nativeRef);
        }
        private native String native_getFooter(long _nativeRef);

        @Override
        public String getOriginalHtml()
        {
            return native_getOriginalHtml(this.nativeRef);
        }
        private native String native_getOriginalHtml(long _nativeRef);

        @Override
        public Image getOriginalImage()
        {
            return native_getOriginalImage(this.nativeRef);
        }
        private native Image native_getOriginalImage(long _nativeRef);

        @Override
        public String getAsHtml()
        {
            // Unlike getOriginalHtml, this reflects the receipt's current state, including text
            // added by insertTextAtSection.
            return native_getAsHtml(this.nativeRef);
        }
        private native String native_getAsHtml(long _nativeRef);

        @Override
        public String getAsPlainText()
        {
            return native_getAsPlainText(this.nativeRef);
        }
        private native String native_getAsPlainText(long _nativeRef);

        @Override
        public ReceiptData getData()
        {
            return native_getData(this.nativeRef);
        }
        private native ReceiptData native_getData(long _nativeRef);

        @Override
        public boolean insertTextAtSection(String text, ReceiptSection section)
        {
            // Mutates the native receipt. Failure is reported only through the false return value,
            // so callers must check it rather than expect an exception.
            return native_insertTextAtSection(this.nativeRef, text, section);
        }
        private native boolean native_insertTextAtSection(long _nativeRef, String text, ReceiptSection section);
    }
}
