/*
 * Defines a transaction query whose fields are all stored in a native object, not in Java fields.
 * The abstract class TransactionQuery declares the setters and getters. Its nested implementation
 * CppProxy forwards every call to a private native method, passing the long handle nativeRef plus
 * the argument, so a getter returns whatever the native side reports at that moment. Instances
 * come from create(), which calls the static native CppProxy.create. The native object is released
 * through _djinni_private_destroy, either explicitly or from finalize. The only Java-side state is
 * the handle and a destroyed flag.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers work against this type. The implementation shown caches no values in Java, so each
 * getter is a fresh native call rather than a read of a Java copy.
 */
public abstract class TransactionQuery {
    /**
     * Public capability name. Its text is identical to the constant's identifier, so the constant
     * and the literal string compare equal with equals.
     */
    public static final String TRANSACTION_QUERY_BY_PAYMENT_CAPABILITY = "TRANSACTION_QUERY_BY_PAYMENT_CAPABILITY";

    /**
     * Another capability name string whose text equals its identifier. No behaviour is attached to
     * it in this class.
     */
    public static final String TRANSACTION_QUERY_PAYMENT_ID_BOUNDS_CAPABILITY = "TRANSACTION_QUERY_PAYMENT_ID_BOUNDS_CAPABILITY";

    /**
     * Capability name string following the same pattern: its value is its own identifier spelled
     * out.
     */
    public static final String TRANSACTION_QUERY_FILTER_FIELDS_CAPABILITY = "TRANSACTION_QUERY_FILTER_FIELDS_CAPABILITY";

    /**
     * Sets query card information.
     */
    public abstract void setCardInformation(CardInformation value);

    /**
     * Sets query start time.
     */
    public abstract void setStartTime(Long value);

    /**
     * Sets query end time.
     */
    public abstract void setEndTime(Long value);
    
    /**
     * Sets query start payment ID.
     */
    public abstract void setStartPaymentId(String value);
    
    /**
     * Sets query end payment ID.
     */
    public abstract void setEndPaymentId(String value);
    
    /**
     * Sets query start local payment ID.
     */
    public abstract void setStartLocalPaymentId(String value);
    
    /**
     * Sets query end local payment ID.
     */
    public abstract void setEndLocalPaymentId(String value);
    
    /**
     * Sets list of payment IDs to query.
     */
    public abstract void setPaymentIds(ArrayList<String> value);
    
    /**
     * Removes a list of payment IDs from the query.
     */
    public abstract void removePaymentIds(ArrayList<String> value);
    
    /**
     * Add one payment ID to query.
     */
    public abstract void addPaymentId(String value);
    
    /**
     * Remove one payment ID from query.
     */
    public abstract void removePaymentId(String value);
    
    /**
     * Sets list of payments to query.
     */
    public abstract void setPayments(ArrayList<Payment> value);
    
    /**
     * Removes a list of payments from the query.
     */
    public abstract void removePayments(ArrayList<Payment> value);
    
    /**
     * Add one payment to query.
     */
    public abstract void addPayment(Payment value);
    
    /**
     * Remove one payment from query.
     */
    public abstract void removePayment(Payment value);
    
    /**
     * Sets whether to return all stored POS transactions.
     */
    public abstract void setAllPos(Boolean value);
    
    /**
     * Sets whether to exclude payments already uploaded to an acquirer.
     */
    public abstract void setExcludeUploaded(Boolean value);
    
    /**
     * Sets whether to return only reversals.
     */
    public abstract void setReversalsOnly(Boolean value);
    
    /**
     * Sets whether to search current command.
     */
    public abstract void setSearchWithCommand(Boolean value);
    
    /**
     * Sets the fields to retrieve from stored transactions.
     */
    public abstract void setFieldsToRetrieve(ArrayList<String> value);
    
    /**
     * Sets whether to search for offline payments.
     */
    public abstract void setOffline(Boolean value);
    
    /**
     * Sets shift ID.
     */
    public abstract void setShiftId(String value);
    
    /**
     * Sets user ID.
     */
    public abstract void setUserId(String value);
    
    /**
     * Sets the limit for returned payments.
     */
    public abstract void setLimit(Integer value);
    
    /**
     * Sets the starting offset (not payment ID) to use in query.
     */
    public abstract void setOffset(Integer value);
    
    /**
     * Sets whether POS is querying last transaction.
     */
    public abstract void setQueryingLastTransaction(boolean value);
    
    /**
     * Sets the sale note.
     */
    public abstract void setSaleNote(String value);
    
    /**
     * Sets the customer note.
     */
    public abstract void setCustomerNote(String value);
    
    /**
     * Sets the start expiry time.
     */
    public abstract void setExpiryStartTime(Long value);
    
    /**
     * Sets the end expiry time.
     */
    public abstract void setExpiryEndTime(Long value);
    
    /**
     * Sets the terminal ID.
     */
    public abstract void setTerminalId(String value);
    
    /**
     * Sets the merchant ID.
     */
    public abstract void setMerchantId(String value);
    
    /**
     * Sets the reconciliation ID.
     */
    public abstract void setReconciliationId(String value);
    
    /**
     * Sets the start transaction amount.
     */
    public abstract void setStartTransAmount(Decimal value);
    
    /**
     * Sets the end transaction amount.
     */
    public abstract void setEndTransAmount(Decimal value);

    /**
    * Sets the start transaction id
    */
    public abstract void setStartTransactionId(String transactionId);

    /**
    * Sets the end transaction id
    */
    public abstract void setEndTransactionId(String transactionId);

    /**
     * Returns query card information.
     */
    public abstract CardInformation getCardInformation();

    /**
     * Returns query ID.
     */
    public abstract String getQueryId();

    /**
     * Returns query start time.
     */
    public abstract Long getStartTime();

    /**
     * Returns query end time.
     */
    public abstract Long getEndTime();
    
    /**
     * Returns query start payment ID.
     */
    public abstract String getStartPaymentId();
    
    /**
     * Returns query end payment ID.
     */
    public abstract String getEndPaymentId();
    
    /**
     * Returns list of payment IDs to query.
     */
    public abstract ArrayList<String> getPaymentIds();
    
    /**
     * Returns list of payments to query.
     */
    public abstract ArrayList<Payment> getPayments();
    
    /**
     * Returns the fields to retrieve from stored transactions.
     */
    public abstract ArrayList<String> getFieldsToRetrieve();
    
    /**
     * Returns whether to return all stored POS transactions.
     */
    public abstract Boolean isAllPos();
    
    /**
     * Returns whether to exclude payments already uploaded to an acquirer.
     */
    public abstract Boolean isExcludeUploaded();
    
    /**
     * Returns whether to return only reversal entries.
     */
    public abstract Boolean isReversalsOnly();
    
    /**
     * Returns whether to search in current command list.
     */
    public abstract Boolean isSearchingWithCommand();
    
    /**
     * Returns whether to return only offline payments.
     */
    public abstract Boolean isOffline();
    
    /**
     * Returns shift ID.
     */
    public abstract String getShiftId();
    
    /**
     * Returns user ID.
     */
    public abstract String getUserId();
    
    /**
     * Returns the query limit.
     */
    public abstract Integer getLimit();
    
    /**
     * Returns the starting offset (not payment ID) to use in query.
     */
    public abstract Integer getOffset();
    
    /**
     * Returns whether the POS is querying for last transaction.
     */
    public abstract boolean isQueryingLastTransaction();
    
    /**
     * Returns the sale note.
     */
    public abstract String getSaleNote();
    
    /**
     * Returns the customer note.
     */
    public abstract String getCustomerNote();
    
    /**
     * Returns the start expiry time.
     */
    public abstract Long getExpiryStartTime();
    
    /**
     * Returns the end expiry time.
     */
    public abstract Long getExpiryEndTime();
    
    /**
     * Returns the terminal ID.
     */
    public abstract String getTerminalId();
    
    /**
     * Returns the merchant ID.
     */
    public abstract String getMerchantId();
    
    /**
     * Returns the reconciliation ID.
     */
    public abstract String getReconciliationId();
    
    /**
     * Returns the start transaction amount.
     */
    public abstract Decimal getStartTransAmount();
    
    /**
     * Returns the end transaction amount.
     */
    public abstract Decimal getEndTransAmount();

    /**
    * Get the start transaction id
    */
    public abstract String getStartTransactionId();

    /**
    * Get the end transaction id
    */
    public abstract String getEndTransactionId();

    /**
     * Static factory and the only Java entry point for obtaining a query. Whatever the native
     * create builds is returned unchanged.
     */
    public static TransactionQuery create() {
        // No Java-side defaults are applied here, so any initial field values come from the native
        // object that create returns.
        return CppProxy.create();
    }

    /**
     * Private and final, so outside code sees it only as a TransactionQuery and cannot subclass
     * it. Each override pairs one public method with one private native method of the same
     * purpose.
     */
    private static final class CppProxy extends TransactionQuery
    {
        /**
         * Handle to the native object that holds every query field. It is assigned once in the
         * constructor, is never zero after construction, and is the first argument of every native
         * call below.
         */
        private final long nativeRef;
        /**
         * Release flag. It starts false and switches to true at most once, in
         * _djinni_private_destroy. Every later call skips nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * No Java code in this class calls this private constructor; create() gets its instances
         * through the native create method instead. A zero handle is refused.
         */
        private CppProxy(long nativeRef)
        {
            // Zero is treated as no object. Throwing here keeps the invariant that nativeRef is
            // non-zero for the whole life of the proxy, so no native call from this class ever
            // receives zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Frees the native object behind the handle. It is invoked only from
         * _djinni_private_destroy, so the once-only guard always applies to it.
         */
        private native void nativeDestroy(long nativeRef);
        /**
         * Public release entry point that can be called before garbage collection. The other
         * methods do not consult destroyed and keep forwarding nativeRef, so a caller must stop
         * using the query after releasing it.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet swaps in true and returns the previous value atomically. First call: false
            // is returned, so nativeDestroy runs. Any second call, from finalize or another
            // thread: true is returned, so the body is skipped. This keeps the native object from
            // being freed twice.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the garbage collector reclaims the proxy, so the native object is freed even
         * if nobody released it explicitly. If it was already released, the flag turns this into a
         * no-op on the native side.
         */
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // The native release comes first. If nativeDestroy throws, super.finalize does not
            // run, and the JVM ignores exceptions thrown out of finalize.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Every setter override below has this shape: the argument goes to the matching native
         * method unchanged, alongside nativeRef. Java performs no null, range or ordering check,
         * so any validation happens natively.
         */
        @Override
        public void setCardInformation(CardInformation value)
        {
            // The CardInformation reference is handed over as is. Passing null is not intercepted
            // in Java.
            native_setCardInformation(this.nativeRef, value);
        }
        private native void native_setCardInformation(long _nativeRef, CardInformation value);

        /**
         * The start time is a boxed Long, so null can be passed through. How a null bound is
         * interpreted is decided by native_setStartTime.
         */
        @Override
        public void setStartTime(Long value)
        {
            native_setStartTime(this.nativeRef, value);
        }
        private native void native_setStartTime(long _nativeRef, Long value);

        /**
         * The start and end times are sent independently and in whatever order the caller chooses.
         * Nothing here checks that the end is not earlier than the start.
         */
        @Override
        public void setEndTime(Long value)
        {
            native_setEndTime(this.nativeRef, value);
        }
        private native void native_setEndTime(long _nativeRef, Long value);
        
        /**
         * The payment ID bounds are plain strings, and Java does not compare them. Setting a start
         * bound leaves the end bound untouched.
         */
        @Override
        public void setStartPaymentId(String value)
        {
            native_setStartPaymentId(this.nativeRef, value);
        }
        private native void native_setStartPaymentId(long _nativeRef, String value);
        
        /**
         * Independent of setStartPaymentId. Java does not check whether the end ID sorts after the
         * start ID.
         */
        @Override
        public void setEndPaymentId(String value)
        {
            native_setEndPaymentId(this.nativeRef, value);
        }
        private native void native_setEndPaymentId(long _nativeRef, String value);
        
        /**
         * The local payment ID bounds go to their own native methods, separate from the payment ID
         * bounds above. Setting one pair does not touch the other.
         */
        @Override
        public void setStartLocalPaymentId(String value)
        {
            native_setStartLocalPaymentId(this.nativeRef, value);
        }
        private native void native_setStartLocalPaymentId(long _nativeRef, String value);
        
        /**
         * Pairs with setStartLocalPaymentId and follows the same rule of no Java-side ordering
         * check.
         */
        @Override
        public void setEndLocalPaymentId(String value)
        {
            native_setEndLocalPaymentId(this.nativeRef, value);
        }
        private native void native_setEndLocalPaymentId(long _nativeRef, String value);
        
        /**
         * Replaces the ID list on the native side. Java keeps no copy, so later addPaymentId and
         * removePaymentId calls act on the native list, and getPaymentIds reports the native
         * result.
         */
        @Override
        public void setPaymentIds(ArrayList<String> value)
        {
            native_setPaymentIds(this.nativeRef, value);
        }
        private native void native_setPaymentIds(long _nativeRef, ArrayList<String> value);
        
        /**
         * The whole list is forwarded in one native call. IDs that are absent or repeated in the
         * argument are handled by native_removePaymentIds, not here.
         */
        @Override
        public void removePaymentIds(ArrayList<String> value)
        {
            native_removePaymentIds(this.nativeRef, value);
        }
        private native void native_removePaymentIds(long _nativeRef, ArrayList<String> value);
        
        /**
         * Adds a single ID through its own native method instead of rebuilding the list in Java.
         * Whether duplicates are kept is decided natively.
         */
        @Override
        public void addPaymentId(String value)
        {
            native_addPaymentId(this.nativeRef, value);
        }
        private native void native_addPaymentId(long _nativeRef, String value);
        
        /**
         * Single-item counterpart of removePaymentIds, forwarded with no Java-side lookup.
         */
        @Override
        public void removePaymentId(String value)
        {
            native_removePaymentId(this.nativeRef, value);
        }
        private native void native_removePaymentId(long _nativeRef, String value);
        
        /**
         * Payment objects go to a separate native list from the payment ID strings. Setting one
         * does not change the other.
         */
        @Override
        public void setPayments(ArrayList<Payment> value)
        {
            native_setPayments(this.nativeRef, value);
        }
        private native void native_setPayments(long _nativeRef, ArrayList<Payment> value);
        
        /**
         * Forwards the whole list of Payment objects to remove in one call.
         */
        @Override
        public void removePayments(ArrayList<Payment> value)
        {
            native_removePayments(this.nativeRef, value);
        }
        private native void native_removePayments(long _nativeRef, ArrayList<Payment> value);
        
        /**
         * Adds one Payment through its own native method. Java does no null check.
         */
        @Override
        public void addPayment(Payment value)
        {
            native_addPayment(this.nativeRef, value);
        }
        private native void native_addPayment(long _nativeRef, Payment value);
        
        /**
         * Removes one Payment. Equality matching, if any, happens natively.
         */
        @Override
        public void removePayment(Payment value)
        {
            native_removePayment(this.nativeRef, value);
        }
        private native void native_removePayment(long _nativeRef, Payment value);
        
        /**
         * Boolean flags are boxed, so true, false and null are three distinct inputs that all
         * reach the native method unchanged.
         */
        @Override
        public void setAllPos(Boolean value)
        {
            native_setAllPos(this.nativeRef, value);
        }
        private native void native_setAllPos(long _nativeRef, Boolean value);
        
        /**
         * Boxed flag forwarded unchanged. Its getter is isExcludeUploaded.
         */
        @Override
        public void setExcludeUploaded(Boolean value)
        {
            native_setExcludeUploaded(this.nativeRef, value);
        }
        private native void native_setExcludeUploaded(long _nativeRef, Boolean value);
        
        /**
         * Boxed flag forwarded unchanged. Its getter is isReversalsOnly.
         */
        @Override
        public void setReversalsOnly(Boolean value)
        {
            native_setReversalsOnly(this.nativeRef, value);
        }
        private native void native_setReversalsOnly(long _nativeRef, Boolean value);
        
        /**
         * Note the naming mismatch: this setter is setSearchWithCommand, but the matching getter
         * is isSearchingWithCommand.
         */
        @Override
        public void setSearchWithCommand(Boolean value)
        {
            native_setSearchWithCommand(this.nativeRef, value);
        }
        private native void native_setSearchWithCommand(long _nativeRef, Boolean value);
        
        /**
         * The list of field names is forwarded as given. Java does not check which names are
         * valid.
         */
        @Override
        public void setFieldsToRetrieve(ArrayList<String> value)
        {
            native_setFieldsToRetrieve(this.nativeRef, value);
        }
        private native void native_setFieldsToRetrieve(long _nativeRef, ArrayList<String> value);
        
        /**
         * Boxed flag. A null value is passed through rather than treated as false in Java.
         */
        @Override
        public void setOffline(Boolean value)
        {
            native_setOffline(this.nativeRef, value);
        }
        private native void native_setOffline(long _nativeRef, Boolean value);
        
        /**
         * The shift ID string is forwarded unchanged, null included.
         */
        @Override
        public void setShiftId(String value)
        {
            native_setShiftId(this.nativeRef, value);
        }
        private native void native_setShiftId(long _nativeRef, String value);
        
        /**
         * The user ID string is forwarded unchanged, null included.
         */
        @Override
        public void setUserId(String value)
        {
            native_setUserId(this.nativeRef, value);
        }
        private native void native_setUserId(long _nativeRef, String value);
        
        /**
         * The limit is a boxed Integer. Zero, negative and null values all reach native_setLimit,
         * because Java performs no range check.
         */
        @Override
        public void setLimit(Integer value)
        {
            native_setLimit(this.nativeRef, value);
        }
        private native void native_setLimit(long _nativeRef, Integer value);
        
        /**
         * The offset counts positions, not payment IDs. Like the limit, it is forwarded with no
         * range check.
         */
        @Override
        public void setOffset(Integer value)
        {
            native_setOffset(this.nativeRef, value);
        }
        private native void native_setOffset(long _nativeRef, Integer value);
        
        /**
         * Unlike the other flags, this takes a primitive boolean, so null cannot be passed. Its
         * getter also returns a primitive.
         */
        @Override
        public void setQueryingLastTransaction(boolean value)
        {
            native_setQueryingLastTransaction(this.nativeRef, value);
        }
        private native void native_setQueryingLastTransaction(long _nativeRef, boolean value);
        
        /**
         * The note text is forwarded unchanged. Length and content are not checked here.
         */
        @Override
        public void setSaleNote(String value)
        {
            native_setSaleNote(this.nativeRef, value);
        }
        private native void native_setSaleNote(long _nativeRef, String value);
        
        /**
         * Forwarded exactly like setSaleNote, but to its own native method.
         */
        @Override
        public void setCustomerNote(String value)
        {
            native_setCustomerNote(this.nativeRef, value);
        }
        private native void native_setCustomerNote(long _nativeRef, String value);
        
        /**
         * The expiry bounds are boxed Long values, separate from the start and end time bounds.
         */
        @Override
        public void setExpiryStartTime(Long value)
        {
            native_setExpiryStartTime(this.nativeRef, value);
        }
        private native void native_setExpiryStartTime(long _nativeRef, Long value);
        
        /**
         * Java does not order this against setExpiryStartTime.
         */
        @Override
        public void setExpiryEndTime(Long value)
        {
            native_setExpiryEndTime(this.nativeRef, value);
        }
        private native void native_setExpiryEndTime(long _nativeRef, Long value);
        
        /**
         * The terminal ID is forwarded unchanged.
         */
        @Override
        public void setTerminalId(String value)
        {
            native_setTerminalId(this.nativeRef, value);
        }
        private native void native_setTerminalId(long _nativeRef, String value);
        
        /**
         * The merchant ID is forwarded unchanged.
         */
        @Override
        public void setMerchantId(String value)
        {
            native_setMerchantId(this.nativeRef, value);
        }
        private native void native_setMerchantId(long _nativeRef, String value);
        
        /**
         * The reconciliation ID is forwarded unchanged.
         */
        @Override
        public void setReconciliationId(String value)
        {
            native_setReconciliationId(this.nativeRef, value);
        }
        private native void native_setReconciliationId(long _nativeRef, String value);
        
        /**
         * The amount bounds use the Decimal type. Java does not compare the start amount with the
         * end amount.
         */
        @Override
        public void setStartTransAmount(Decimal value)
        {
            native_setStartTransAmount(this.nativeRef, value);
        }
        private native void native_setStartTransAmount(long _nativeRef, Decimal value);
        
        /**
         * Pairs with setStartTransAmount, with no ordering check.
         */
        @Override
        public void setEndTransAmount(Decimal value)
        {
            native_setEndTransAmount(this.nativeRef, value);
        }
        private native void native_setEndTransAmount(long _nativeRef, Decimal value);

        /**
         * The parameter is called value here and transactionId in the abstract declaration. The
         * signatures still match, so this overrides it.
         */
        @Override
        public void setStartTransactionId(String value)
        {
            native_setStartTransactionId(this.nativeRef, value);
        }
        private native void native_setStartTransactionId(long _nativeRef, String value);

        /**
         * Pairs with setStartTransactionId. Java does not check the order of the bounds.
         */
        @Override
        public void setEndTransactionId(String value)
        {
            native_setEndTransactionId(this.nativeRef, value);
        }
        private native void native_setEndTransactionId(long _nativeRef, String value);

        /**
         * Every getter below returns the native result directly, with no Java cache. A value read
         * here reflects all setter calls made so far through the native object.
         */
        @Override
        public CardInformation getCardInformation()
        {
            return native_getCardInformation(this.nativeRef);
        }
        private native CardInformation native_getCardInformation(long _nativeRef);

        /**
         * No setter exists for the query ID, so its value can only originate on the native side.
         */
        @Override
        public String getQueryId()
        {
            return native_getQueryId(this.nativeRef);
        }
        private native String native_getQueryId(long _nativeRef);

        /**
         * Boxed return type, so null is possible. For example, long t = q.getStartTime() throws
         * NullPointerException when the native side returns null.
         */
        @Override
        public Long getStartTime()
        {
            return native_getStartTime(this.nativeRef);
        }
        private native Long native_getStartTime(long _nativeRef);

        /**
         * Same unboxing rule as getStartTime.
         */
        @Override
        public Long getEndTime()
        {
            return native_getEndTime(this.nativeRef);
        }
        private native Long native_getEndTime(long _nativeRef);
        
        /**
         * Returns the start payment ID string as reported natively.
         */
        @Override
        public String getStartPaymentId()
        {
            return native_getStartPaymentId(this.nativeRef);
        }
        private native String native_getStartPaymentId(long _nativeRef);
        
        /**
         * Returns the end payment ID string as reported natively.
         */
        @Override
        public String getEndPaymentId()
        {
            return native_getEndPaymentId(this.nativeRef);
        }
        private native String native_getEndPaymentId(long _nativeRef);
        
        /**
         * Each call crosses into native code again. When iterating, hold the returned list in a
         * local variable instead of calling this repeatedly.
         */
        @Override
        public ArrayList<String> getPaymentIds()
        {
            return native_getPaymentIds(this.nativeRef);
        }
        private native ArrayList<String> native_getPaymentIds(long _nativeRef);
        
        /**
         * Returns the payment list as reported natively, separate from getPaymentIds.
         */
        @Override
        public ArrayList<Payment> getPayments()
        {
            return native_getPayments(this.nativeRef);
        }
        private native ArrayList<Payment> native_getPayments(long _nativeRef);
        
        /**
         * Returns the field names as reported natively.
         */
        @Override
        public ArrayList<String> getFieldsToRetrieve()
        {
            return native_getFieldsToRetrieve(this.nativeRef);
        }
        private native ArrayList<String> native_getFieldsToRetrieve(long _nativeRef);
        
        /**
         * Boxed Boolean. Writing if (q.isAllPos()) throws NullPointerException when the native
         * side returns null, so check for null first.
         */
        @Override
        public Boolean isAllPos()
        {
            return native_isAllPos(this.nativeRef);
        }
        private native Boolean native_isAllPos(long _nativeRef);
        
        /**
         * Boxed Boolean, with the same null caveat as isAllPos.
         */
        @Override
        public Boolean isExcludeUploaded()
        {
            return native_isExcludeUploaded(this.nativeRef);
        }
        private native Boolean native_isExcludeUploaded(long _nativeRef);
        
        /**
         * Boxed Boolean, with the same null caveat as isAllPos.
         */
        @Override
        public Boolean isReversalsOnly()
        {
            return native_isReversalsOnly(this.nativeRef);
        }
        private native Boolean native_isReversalsOnly(long _nativeRef);
        
        /**
         * The getter counterpart of setSearchWithCommand, despite the different name.
         */
        @Override
        public Boolean isSearchingWithCommand()
        {
            return native_isSearchingWithCommand(this.nativeRef);
        }
        private native Boolean native_isSearchingWithCommand(long _nativeRef);
        
        /**
         * Boxed Boolean, with the same null caveat as isAllPos.
         */
        @Override
        public Boolean isOffline()
        {
            return native_isOffline(this.nativeRef);
        }
        private native Boolean native_isOffline(long _nativeRef);
        
        /**
         * Returns the shift ID reported by native_getShiftId.
         */
        @Override
        public String getShiftId()
        {
            return native_getShiftId(this.nativeRef);
        }
        private native String native_getShiftId(long _nativeRef);
        
        /**
         * Returns the user ID reported by native_getUserId.
         */
        @Override
        public String getUserId()
        {
            return native_getUserId(this.nativeRef);
        }
        private native String native_getUserId(long _nativeRef);
        
        /**
         * Boxed Integer. Unboxing into an int throws when the native side returns null.
         */
        @Override
        public Integer getLimit()
        {
            return native_getLimit(this.nativeRef);
        }
        private native Integer native_getLimit(long _nativeRef);
        
        /**
         * Boxed Integer, with the same null caveat as getLimit.
         */
        @Override
        public Integer getOffset()
        {
            return native_getOffset(this.nativeRef);
        }
        private native Integer native_getOffset(long _nativeRef);
        
        /**
         * Primitive return, so this getter can never produce null, matching its primitive setter.
         */
        @Override
        public boolean isQueryingLastTransaction()
        {
            return native_isQueryingLastTransaction(this.nativeRef);
        }
        private native boolean native_isQueryingLastTransaction(long _nativeRef);
        
        /**
         * Returns the sale note as reported natively.
         */
        @Override
        public String getSaleNote()
        {
            return native_getSaleNote(this.nativeRef);
        }
        private native String native_getSaleNote(long _nativeRef);
        
        /**
         * Returns the customer note as reported natively.
         */
        @Override
        public String getCustomerNote()
        {
            return native_getCustomerNote(this.nativeRef);
        }
        private native String native_getCustomerNote(long _nativeRef);
        
        /**
         * Boxed Long, with the same unboxing caveat as getStartTime.
         */
        @Override
        public Long getExpiryStartTime()
        {
            return native_getExpiryStartTime(this.nativeRef);
        }
        private native Long native_getExpiryStartTime(long _nativeRef);
        
        /**
         * Boxed Long, with the same unboxing caveat as getStartTime.
         */
        @Override
        public Long getExpiryEndTime()
        {
            return native_getExpiryEndTime(this.nativeRef);
        }
        private native Long native_getExpiryEndTime(long _nativeRef);
        
        /**
         * Returns the terminal ID as reported natively.
         */
        @Override
        public String getTerminalId()
        {
            return native_getTerminalId(this.nativeRef);
        }
        private native String native_getTerminalId(long _nativeRef);
        
        /**
         * Returns the merchant ID as reported natively.
         */
        @Override
        public String getMerchantId()
        {
            return native_getMerchantId(this.nativeRef);
        }
        private native String native_getMerchantId(long _nativeRef);
        
        /**
         * Returns the reconciliation ID as reported natively.
         */
        @Override
        public String getReconciliationId()
        {
            return native_getReconciliationId(this.nativeRef);
        }
        private native String native_getReconciliationId(long _nativeRef);
        
        /**
         * Returns the Decimal start amount as reported natively.
         */
        @Override
        public Decimal getStartTransAmount()
        {
            return native_getStartTransAmount(this.nativeRef);
        }
        private native Decimal native_getStartTransAmount(long _nativeRef);
        
        /**
         * Returns the Decimal end amount as reported natively.
         */
        @Override
        public Decimal getEndTransAmount()
        {
            return native_getEndTransAmount(this.nativeRef);
        }
        private native Decimal native_getEndTransAmount(long _nativeRef);

        /**
         * Returns the start transaction ID set through setStartTransactionId, as reported
         * natively.
         */
        @Override
        public String getStartTransactionId()
        {
            return native_getStartTransactionId(this.nativeRef);
        }
        private native String native_getStartTransactionId(long _nativeRef);

        /**
         * Returns the end transaction ID, as reported natively.
         */
        @Override
        public String getEndTransactionId()
        {
            return native_getEndTransactionId(this.nativeRef);
        }
        private native String native_getEndTransactionId(long _nativeRef);

        /**
         * Static native method behind TransactionQuery.create. It is the source of every instance,
         * because no Java code here invokes the private constructor.
         */
        public static native TransactionQuery create();
    }
}
