/*
 * Defines the payment-terminal session API that callers program against, plus a private
 * implementation that hands every call to a native object. The abstract class fixes the
 * operations: opening, resuming and ending sessions, registering listeners, payments and
 * stored-value operations, customer display and input, card data, host responses, printing, device
 * management and login. CppProxy implements each operation with one private native method, passing
 * its stored handle first and the caller's arguments unchanged after it. The public constants are
 * integer session codes and named strings; this file declares them but never reads them.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers hold this abstract type. CppProxy is the one implementation in this file, and its
 * private constructor means no Java code outside this class can create one. Most operations return
 * a Status object and a few return boolean. The void methods enableReader, setDebugMode and
 * setCapabilities give the caller no result at all.
 */
public abstract class TransactionManager {
    /**
     * Integer session-state codes. The values (-4, 1, 3, 5) are neither consecutive nor ordered by
     * any rule the code shows, so compare against these names and never test by range. They are
     * plain ints and separate from the TransactionManagerState object that getState returns.
     */
    public static final int SESSION_SERVICE_CONNECTING = -4;
    public static final int SESSION_CLOSED = 1;
    public static final int SESSION_OPEN = 3;
    public static final int TRANSACTION_PROCESSING = 5;

    /**
     * The value of each key string is the same as its constant name, so a map entry written with
     * the literal text and one written with the constant hit the same key.
     */
    public static final String VHQ_DEVICE_ID_KEY = "VHQ_DEVICE_ID_KEY";
    public static final String DEVICE_LISTEN_KEY = "DEVICE_LISTEN_KEY";
    public static final String DEVICE_PORT_KEY = "DEVICE_PORT_KEY";

    /**
     * Key paired with one of the DEVICE_PROTOCOL_* values below. Each value is a short upper-case
     * string that differs from the others, so one string comparison tells which protocol was
     * chosen.
     */
    public static final String DEVICE_PROTOCOL_KEY = "DEVICE_PROTOCOL_KEY";

    public static final String DEVICE_PROTOCOL_SCI = "SCI";

    public static final String DEVICE_PROTOCOL_EPAS = "EPAS";

    public static final String DEVICE_PROTOCOL_CRS = "CRS";

    public static final String DEVICE_PROTOCOL_SDI = "SDI";

    /**
     * The value here is "SCI_IL", not "IL". Code that builds the expected string from the
     * constant's name suffix would not match it. Always use the constant.
     */
    public static final String DEVICE_PROTOCOL_IL = "SCI_IL";

    public static final String DEVICE_PROTOCOL_NEXO = "NEXO";

    public static final String DEVICE_PROTOCOL_LOCAL = "LOCAL";

    /**
     * The value is the text "true" and not a boolean, so it can sit as a value in the
     * String-to-String maps this API accepts.
     */
    public static final String ENABLED_VALUE = "true";

    public static final String DEVICE_APPLICATION_CERTIFICATION_CODE_KEY = "DEVICE_APPLICATION_CERTIFICATION_CODE_KEY";

    public static final String DEVICE_LOGIN_TIMEOUT_KEY = "DEVICE_LOGIN_TIMEOUT_KEY";

    public static final String DEVICE_ENCRYPTION_KEY = "DEVICE_ENCRYPTION_KEY";

    /**
     * The value is the same text as the name, even though the name has no _KEY suffix. Like the
     * other keys, it works only as a string, not as a flag.
     */
    public static final String DEVICE_HOST_AUTHENTICATION_ENABLED = "DEVICE_HOST_AUTHENTICATION_ENABLED";

    public static final String DEVICE_HOST_AUTHENTICATION_KEY = "DEVICE_HOST_AUTHENTICATION_KEY";

    public static final String DEVICE_TRAINING_MODE_KEY = "DEVICE_TRAINING_MODE_KEY";

    /**
     * Debug settings keyed by string. They are separate from the int mask that setDebugMode takes,
     * and nothing in this file links the two.
     */
    public static final String DEBUG_MODE_KEY = "DEBUG_MODE_KEY";
    public static final String DEBUG_MODE_STUB_EVENT_KEY = "DEBUG_MODE_STUB_EVENT_KEY";
    public static final String DEBUG_FAIL_EVENT_TYPES_KEY = "DEBUG_FAIL_EVENT_TYPES_KEY";
    public static final String DEBUG_DELAY_IN_MS_KEY = "DEBUG_DELAY_IN_MS_KEY";

    /**
     * The key value equals the constant name, like the keys above it. Nothing here limits what
     * text may be stored under it.
     */
    public static final String DEVICE_SUPPORTED_CP_TRIGGERS_KEY = "DEVICE_SUPPORTED_CP_TRIGGERS_KEY";
    public static final String DEVICE_APPLICATION_NAME_KEY = "DEVICE_APPLICATION_NAME_KEY";

    public static final String DEVICE_APPLICATION_MANUFACTURER_ID_KEY = "DEVICE_APPLICATION_MANUFACTURER_ID_KEY";

    public static final String DEVICE_APPLICATION_VERSION_KEY = "DEVICE_APPLICATION_VERSION_KEY";

    public static final String DEVICE_DISCOVERY_TIMEOUT_KEY = "DEVICE_DISCOVERY_TIMEOUT_KEY";

    /**
     * Capability names whose values equal their constant names. They are the kind of String that
     * isCapable accepts, and they can serve as keys in the map given to setCapabilities.
     */
    public static final String PASSWORD_AT_POS_CAPABILITY = "PASSWORD_AT_POS_CAPABILITY";
    public static final String INPUT_CONFIRMATION_CAPABILITY = "INPUT_CONFIRMATION_CAPABILITY";
    public static final String GRATUITY_ADJUSTMENT_CAPABILITY = "GRATUITY_ADJUSTMENT_CAPABILITY";
    public static final String DELAYED_CHARGE_CAPABILITY = "DELAYED_CHARGE_CAPABILITY";
    /**
     * A second enabling value beside ENABLED_VALUE. Because it is the text "fallback", a check
     * that compares only against "true" would not count it as enabled.
     */
    public static final String ENABLED_FALLBACK_VALUE = "fallback";

    public abstract boolean isCapable(String capability);

    /**
     * Opens a session for the given transaction and registers commerceListener in the same call.
     * The boolean result is the whole reply, with no Status detail.
     */
    public abstract boolean startSession(CommerceListener commerceListener, Transaction transaction);

    /**
     * Unlike startSession, this takes no listener. addSessionListener is the shown way to attach
     * one.
     */
    public abstract boolean startSession2(Transaction transaction);

    /**
     * Picks the session by a reference-id string instead of a Transaction object. The listener
     * passed here is the only one this call attaches.
     */
    public abstract boolean resumeSession(CommerceListener listener, String transactionReferenceId);

    /**
     * Session listeners have their own add and remove pair, separate from the general-listener
     * pair further down. A listener added through one pair is removed through that same pair.
     */
    public abstract boolean addSessionListener(CommerceListener sessionListener);

    public abstract boolean removeSessionListener(CommerceListener sessionListener);

    /**
     * Returns a concrete ArrayList. The class does not say whether the list holds session
     * listeners, general listeners or both.
     */
    public abstract ArrayList<CommerceListener> getListeners();

    public abstract boolean endSession();

    public abstract Transaction getTransaction();

    public abstract BasketManager getBasketManager();

    /**
     * Each payment operation from here through deactivateStoredValueCard takes one Payment and
     * returns a Status, except the balance query.
     */
    public abstract Status startPayment(Payment payment);

    public abstract Status processVoid(Payment payment);

    public abstract Status processRefund(Payment payment);

    public abstract Status activateStoredValueCard(Payment payment);

    public abstract Status loadStoredValueCard(Payment payment);

    public abstract Status unloadStoredValueCard(Payment payment);

    /**
     * Takes a StoredValueCardInformation instead of a Payment, because a balance query has no
     * payment to describe.
     */
    public abstract Status getStoredValueCardBalance(StoredValueCardInformation info);

    public abstract Status deactivateStoredValueCard(Payment payment);

     /**
      * customerAcknowledgeTimeout is a plain int, and the signature gives no unit. The 2 variant
      * below adds a DisplayType and keeps the same first three parameters.
      */
     public abstract Status presentCustomerContent(String content, ContentType contentType, int customerAcknowledgeTimeout);

    public abstract Status presentCustomerContent2(String content, ContentType contentType, int customerAcknowledgeTimeout, DisplayType displayType);

     /**
      * The options list is passed as one ArrayList. The method returns only a Status, so the
      * user's choice itself does not come back here.
      */
     public abstract Status presentUserOptions(String prompt, ArrayList<String> options);

    /**
     * requestUserInput2 below replaces these three loose parameters with one RequestParameters
     * object.
     */
    public abstract Status requestUserInput(InputType inputType, String prompt, String outputFormat);

    /**
     * Returns void, unlike its neighbours, so a caller gets no Status telling whether the reader
     * was enabled.
     */
    public abstract void enableReader(ReaderParameters parameters);

    public abstract Status requestUserInput2(RequestParameters parameters);

    public abstract Status requestCardToken();

    /**
     * Takes an int bit mask instead of the DEBUG_MODE_* string keys.
     */
    public abstract void setDebugMode(int debugMask);

    /**
     * Takes the whole String-to-String map in one call, with no result returned.
     */
    public abstract void setCapabilities(HashMap<String, String> capabilities);

    /**
     * print and reprintReceipt both end with ReceiptType, DeliveryMethod and a filePrefix string.
     * reprintReceipt takes a Payment in place of message and content type.
     */
    public abstract Status print(String message, ContentType contentType, ReceiptType receiptType, DeliveryMethod deliveryMethod,
                                 String filePrefix);


    public abstract Status sendEventResponse(CommerceResponse response);

    public abstract Status reprintReceipt(Payment payment, ReceiptType receiptType, DeliveryMethod deliveryMethod, String filePrefix);


    /**
     * respondToHostAuthorization and respondToHostFinalizeTransaction have the same parameter
     * list: an event key, a decision, a map of host fields and an approved amount. Only the method
     * chosen tells the two replies apart.
     */
    public abstract Status respondToHostAuthorization(String eventKey, HostDecisionType hostResponse,
                                                              HashMap<String, String> hostFields, Decimal approvedAmount);

    public abstract Status respondToHostFinalizeTransaction(String eventKey, HostDecisionType hostResponse,
                                                              HashMap<String, String> hostFields, Decimal approvedAmount);

    /**
     * sendHostResponse carries the host's reply as one HostResponse object instead of the separate
     * parameters used by the two methods above.
     */
    public abstract Status sendHostResponse(HostResponse response);

    public abstract Status performDeviceManagement(DeviceManagementAction action);

    public abstract Status performDeviceManagementCommand(DeviceManagementCommand command);

    public abstract Status performEncryption(EncryptionRequest encryptionRequest);

    public abstract Status performPin(PinRequest pinRequest);

    public abstract Status sendInputResponse(UserInputEventResponse response);

    /**
     * There are three ways to request card data. This one takes a prompt and entry points, the 2
     * variant takes one CardAcquisitionRequest, and the WithAids variant adds a list of enabled
     * AID strings.
     */
    public abstract Status requestCardData(String eventPrompt, ArrayList<PresentationMethod> entryPoints);

    public abstract Status requestCardData2(CardAcquisitionRequest cardAcquisitionRequest);

    public abstract Status requestCardDataWithAids(String eventPrompt, ArrayList<PresentationMethod> entryPoints, ArrayList<String> enabledAids);

    /**
     * Answers with a plain boolean and no Status.
     */
    public abstract boolean hasCollectedCardData();

    public abstract TransactionManagerState getState();

    /**
     * Takes a listener plus three credential strings. loginWithCredentials takes one
     * LoginCredentials object instead.
     */
    public abstract Status login(CommerceListener loginListener, String username, String password, String pin);

    public abstract Status loginWithCredentials(LoginCredentials loginCredentials);

    public abstract Status logout();

    /**
     * General listeners are kept apart from session listeners. Unlike startSession, this pair
     * takes no Transaction.
     */
    public abstract boolean addGeneralListener(CommerceListener generalListener);

    public abstract boolean removeGeneralListener(CommerceListener listener);

    public abstract ReportManager getReportManager();

    /**
     * abort2 takes the same action as abort but also carries a DisplayOutput.
     */
    public abstract Status abort();

    public abstract Status abort2(DisplayOutput displayOutput);

    public abstract Status requestDeviceVitals();

    /**
     * Java-side proxy that forwards every call to the native object referenced by nativeRef.
     */
    private static final class CppProxy extends TransactionManager
    {
        /**
         * Handle to the native object. It is set once in the constructor, never changed, and
         * passed as the first argument to every native_ method and to nativeDestroy.
         */
        private final long nativeRef;
        /**
         * Starts as false and is flipped to true by the first destroy. It is atomic so that an
         * explicit destroy and the finalizer thread cannot both see false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Called with no Java caller in this class besides its own code.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at once. So every proxy that gets built holds a non-zero
            // nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object. Callers may call this more than once, and it may also be
         * reached through finalize.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old flag and stores true in one step. For example, after an
            // explicit call and then finalize, the first call sees false and calls nativeDestroy,
            // and the second sees true and skips, so the native object is released exactly once.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Runs destroy when the garbage collector finalizes the proxy. A proxy never destroyed by
         * hand still releases its native object, and one already destroyed passes harmlessly
         * through the flag check.
         */
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * Takes the handle as a parameter instead of reading the field, the same pattern every
         * native_ method follows.
         */
        private native void nativeDestroy(long nativeRef);

        @Override
        public boolean startSession(CommerceListener commerceListener, Transaction transaction)
        {
            // Every override below works the same way. It passes nativeRef first and the caller's
            // arguments in the same order and unchanged, then returns the native result directly.
            // No Java check runs, so null arguments reach the native side as they are.
            return native_startSession(this.nativeRef, commerceListener, transaction);
        }
        private native boolean native_startSession(long _nativeRef, CommerceListener commerceListener, Transaction transaction);

        @Override
        public boolean startSession2(Transaction transaction)
        {
            // Forwards only the Transaction, because startSession2 takes no listener.
            return native_startSession2(this.nativeRef, transaction);
        }
        private native boolean native_startSession2(long _nativeRef, Transaction transaction);

        @Override
        public boolean resumeSession(CommerceListener listener, String transactionReferenceId)
        {
            return native_resumeSession(this.nativeRef, listener, transactionReferenceId);
        }
        private native boolean native_resumeSession(long _nativeRef, CommerceListener listener, String transactionReferenceId);

        @Override
        public boolean addSessionListener(CommerceListener sessionListener)
        {
            return native_addSessionListener(this.nativeRef, sessionListener);
        }
        private native boolean native_addSessionListener(long _nativeRef, CommerceListener sessionListener);

        @Override
        public boolean removeSessionListener(CommerceListener sessionListener)
        {
            return native_removeSessionListener(this.nativeRef, sessionListener);
        }
        private native boolean native_removeSessionListener(long _nativeRef, CommerceListener sessionListener);

        @Override
        public ArrayList<CommerceListener> getListeners()
        {
            // Returns whatever list object the native method produces. This layer builds no list
            // of its own.
            return native_getListeners(this.nativeRef);
        }
        private native ArrayList<CommerceListener> native_getListeners(long _nativeRef);

        @Override
        public boolean endSession()
        {
            return native_endSession(this.nativeRef);
        }
        private native boolean native_endSession(long _nativeRef);

        @Override
        public Transaction getTransaction()
        {
            return native_getTransaction(this.nativeRef);
        }
        private native Transaction native_getTransaction(long _nativeRef);

        @Override
        public BasketManager getBasketManager()
        {
            return native_getBasketManager(this.nativeRef);
        }
        private native BasketManager native_getBasketManager(long _nativeRef);

        @Override
        public Status startPayment(Payment payment)
        {
            // Payment operations through deactivateStoredValueCard share one shape: a Payment in
            // and a Status straight back.
            return native_startPayment(this.nativeRef, payment);
        }
        private native Status native_startPayment(long _nativeRef, Payment payment);

        @Override
        public Status processVoid(Payment payment)
        {
            return native_processVoid(this.nativeRef, payment);
        }
        private native Status native_processVoid(long _nativeRef, Payment payment);

        @Override
        public Status processRefund(Payment payment)
        {
            return native_processRefund(this.nativeRef, payment);
        }
        private native Status native_processRefund(long _nativeRef, Payment payment);

        @Override
        public Status activateStoredValueCard(Payment payment)
        {
            return native_activateStoredValueCard(this.nativeRef, payment);
        }
        private native Status native_activateStoredValueCard(long _nativeRef, Payment payment);

        @Override
        public Status loadStoredValueCard(Payment payment)
        {
            return native_loadStoredValueCard(this.nativeRef, payment);
        }
        private native Status native_loadStoredValueCard(long _nativeRef, Payment payment);

        @Override
        public Status unloadStoredValueCard(Payment payment)
        {
            return native_unloadStoredValueCard(this.nativeRef, payment);
        }
        private native Status native_unloadStoredValueCard(long _nativeRef, Payment payment);

        @Override
        public Status getStoredValueCardBalance(StoredValueCardInformation info)
        {
            // The only stored-value call here that forwards a StoredValueCardInformation instead
            // of a Payment.
            return native_getStoredValueCardBalance(this.nativeRef, info);
        }
        private native Status native_getStoredValueCardBalance(long _nativeRef, StoredValueCardInformation info);

        @Override
        public Status deactivateStoredValueCard(Payment payment)
        {
            return native_deactivateStoredValueCard(this.nativeRef, payment);
        }
        private native Status native_deactivateStoredValueCard(long _nativeRef, Payment payment);

        @Override
        public Status presentCustomerContent(String content, ContentType contentType, int customerAcknowledgeTimeout)
        {
            // customerAcknowledgeTimeout goes through as the same int, with no scaling or check on
            // this side.
            return native_presentCustomerContent(this.nativeRef, content, contentType, customerAcknowledgeTimeout);
        }
        private native Status native_presentCustomerContent(long _nativeRef, String content, ContentType contentType, int customerAcknowledgeTimeout);

        @Override
        public Status presentCustomerContent2(String content, ContentType contentType, int customerAcknowledgeTimeout, DisplayType displayType)
        {
            return native_presentCustomerContent2(this.nativeRef, content, contentType, customerAcknowledgeTimeout, displayType);
        }
        private native Status native_presentCustomerContent2(long _nativeRef, String content, ContentType contentType, int customerAcknowledgeTimeout, DisplayType displayType);

        @Override
        public Status presentUserOptions(String prompt, ArrayList<String> options)
        {
            return native_presentUserOptions(this.nativeRef, prompt, options);
        }
        private native Status native_presentUserOptions(long _nativeRef, String prompt, ArrayList<String> options);

        @Override
        public Status requestUserInput(InputType inputType, String prompt, String outputFormat)
        {
            return native_requestUserInput(this.nativeRef, inputType, prompt, outputFormat);
        }
        private native Status native_requestUserInput(long _nativeRef, InputType inputType, String prompt, String outputFormat);

        @Override
        public Status requestUserInput2(RequestParameters parameters)
        {
            return native_requestUserInput2(this.nativeRef, parameters);
        }
        private native Status native_requestUserInput2(long _nativeRef, RequestParameters parameters);

        @Override
        public Status requestCardToken()
        {
            return native_requestCardToken(this.nativeRef);
        }
        private native Status native_requestCardToken(long _nativeRef);

        @Override
        public void setDebugMode(int debugMask)
        {
            // setDebugMode is void, so the native call has no result to pass back.
            native_setDebugMode(this.nativeRef, debugMask);
        }
        private native void native_setDebugMode(long _nativeRef, int debugMask);

        @Override
        public boolean addGeneralListener(CommerceListener generalListener)
        {
            // General-listener registration goes to its own native method, separate from
            // native_addSessionListener.
            return native_addGeneralListener(this.nativeRef, generalListener);
        }
        private native boolean native_addGeneralListener(long _nativeRef, CommerceListener generalListener);

        @Override
        public boolean removeGeneralListener(CommerceListener listener)
        {
            return native_removeGeneralListener(this.nativeRef, listener);
        }
        private native boolean native_removeGeneralListener(long _nativeRef, CommerceListener listener);

        @Override
        public ReportManager getReportManager()
        {
            return native_getReportManager(this.nativeRef);
        }
        private native ReportManager native_getReportManager(long _nativeRef);

        @Override
        public Status abort()
        {
            return native_abort(this.nativeRef);
        }
        private native Status native_abort(long _nativeRef);

        @Override
        public Status abort2(DisplayOutput displayOutput)
        {
            // Forwards displayOutput as well as the handle, while abort forwards the handle alone.
            return native_abort2(this.nativeRef, displayOutput);
        }
        private native Status native_abort2(long _nativeRef, DisplayOutput displayOutput);

        @Override
        public boolean isCapable(String capability)
        {
            // The capability string goes through unchanged, so a lookup compares its exact text,
            // such as "DELAYED_CHARGE_CAPABILITY".
            return native_isCapable(this.nativeRef, capability);
        }
        private native boolean native_isCapable(long _nativeRef, String capability);

        @Override
        public boolean hasCollectedCardData()
        {
            return native_hasCollectedCardData(this.nativeRef);
        }
        private native boolean native_hasCollectedCardData(long _nativeRef);

        /**
         * The parameter names here (sessionID, password, supervisorID) differ from the abstract
         * declaration (username, password, pin). Java passes arguments by position, so a caller's
         * second string always arrives as sessionID, whatever names each side uses.
         */
        @Override
        public Status login(CommerceListener loginListener, String sessionID, String password, String supervisorID)
        {
            return native_login(this.nativeRef, loginListener, sessionID, password, supervisorID);
        }
        private native Status native_login(long _nativeRef, CommerceListener loginListener, String sessionID, String password, String supervisorID);

        @Override
        public Status loginWithCredentials(LoginCredentials loginCredentials)
        {
            return native_loginWithCredentials(this.nativeRef, loginCredentials);
        }
        private native Status native_loginWithCredentials(long _nativeRef, LoginCredentials loginCredentials);

        @Override
        public Status logout()
        {
            return native_logout(this.nativeRef);
        }
        private native Status native_logout(long _nativeRef);

        @Override
        public TransactionManagerState getState()
        {
            // Returns a TransactionManagerState object, not one of the int SESSION_* constants.
            return native_getState(this.nativeRef);
        }
        private native TransactionManagerState native_getState(long _nativeRef);

        @Override
        public Status sendInputResponse(UserInputEventResponse response)
        {
            return native_sendInputResponse(this.nativeRef, response);
        }
        private native Status native_sendInputResponse(long _nativeRef, UserInputEventResponse response);

        @Override
        public Status requestCardData(String eventPrompt, ArrayList<PresentationMethod> entryPoints)
        {
            // entryPoints goes through as the same ArrayList reference.
            return native_requestCardData(this.nativeRef, eventPrompt, entryPoints);
        }
        private native Status native_requestCardData(long _nativeRef, String eventPrompt, ArrayList<PresentationMethod> entryPoints);

        @Override
        public Status requestCardData2(CardAcquisitionRequest cardAcquisitionRequest)
        {
            return native_requestCardData2(this.nativeRef, cardAcquisitionRequest);
        }
        private native Status native_requestCardData2(long _nativeRef, CardAcquisitionRequest cardAcquisitionRequest);

        @Override
        public Status requestCardDataWithAids(String eventPrompt, ArrayList<PresentationMethod> entryPoints, ArrayList<String> enabledAids)
        {
            // Forwards both lists, entry points and enabled AIDs, in the declared order after the
            // prompt.
            return native_requestCardDataWithAids(this.nativeRef, eventPrompt, entryPoints, enabledAids);
        }
        private native Status native_requestCardDataWithAids(long _nativeRef, String eventPrompt, ArrayList<PresentationMethod> entryPoints, ArrayList<String> enabledAids);

        @Override
        public Status sendEventResponse(CommerceResponse response)
        {
            return native_sendEventResponse(this.nativeRef, response);
        }
        private native Status native_sendEventResponse(long _nativeRef, CommerceResponse response);

        @Override
        public Status reprintReceipt(Payment payment, ReceiptType destination, DeliveryMethod deliveryMethod, String filePrefix)
        {
            // The parameter named destination holds the ReceiptType here. In print, a parameter
            // with the same name holds the DeliveryMethod instead, so read the type, not the name.
            return native_reprintReceipt(this.nativeRef, payment, destination, deliveryMethod, filePrefix);
        }
        private native Status native_reprintReceipt(long _nativeRef, Payment payment, ReceiptType destination, DeliveryMethod deliveryMethod, String filePrefix);

        @Override
        public Status respondToHostAuthorization(String eventKey, HostDecisionType response, HashMap<String, String> authInfo, Decimal decimal)
        {
            // authInfo and decimal are this override's names for hostFields and approvedAmount.
            // They keep the same position, so they pass straight through.
            return native_respondToHostAuthorization(this.nativeRef, eventKey, response, authInfo, decimal);
        }
        private native Status native_respondToHostAuthorization(long _nativeRef, String eventKey, HostDecisionType response, HashMap<String, String> authInfo, Decimal decimal);

        @Override
        public Status respondToHostFinalizeTransaction(String eventKey, HostDecisionType response, HashMap<String, String> authInfo, Decimal decimal)
        {
            // Same forwarding as the authorization reply. Only the native method called differs.
            return native_respondToHostFinalizeTransaction(this.nativeRef, eventKey, response, authInfo, decimal);
        }
        private native Status native_respondToHostFinalizeTransaction(long _nativeRef, String eventKey, HostDecisionType response, HashMap<String, String> authInfo, Decimal decimal);

        @Override
        public Status sendHostResponse(HostResponse response)
        {
            return native_sendHostResponse(this.nativeRef, response);
        }
        private native Status native_sendHostResponse(long _nativeRef, HostResponse response);

        @Override
        public Status performDeviceManagement(DeviceManagementAction action)
        {
            return native_performDeviceManagement(this.nativeRef, action);
        }
        private native Status native_performDeviceManagement(long _nativeRef, DeviceManagementAction action);

        @Override
        public Status performDeviceManagementCommand(DeviceManagementCommand command)
        {
            return native_performDeviceManagementCommand(this.nativeRef, command);
        }
        private native Status native_performDeviceManagementCommand(long _nativeRef, DeviceManagementCommand command);

        @Override
        public Status performEncryption(EncryptionRequest encryptionRequest)
        {
            return native_performEncryption(this.nativeRef, encryptionRequest);
        }
        private native Status native_performEncryption(long _nativeRef, EncryptionRequest encryptionRequest);

        @Override
        public Status print(String message, ContentType contentType, ReceiptType receiptType, DeliveryMethod destination, String filePrefix)
        {
            // The parameter called destination here is the DeliveryMethod, and it goes through
            // fifth, after receiptType.
            return native_print(this.nativeRef, message, contentType, receiptType, destination, filePrefix);
        }
        private native Status native_print(long _nativeRef, String message, ContentType contentType, ReceiptType receiptType, DeliveryMethod destination, String filePrefix);

        @Override
        public void enableReader(ReaderParameters parameters)
        {
            // This returns nothing, so a failure reported by the native call has no Java return
            // value to travel back in.
            native_enableReader(this.nativeRef, parameters);
        }
        private native void native_enableReader(long _nativeRef, ReaderParameters parameters);

        @Override
        public Status requestDeviceVitals()
        {
            // Forwards only the handle, because the request takes no arguments.
            return native_requestDeviceVitals(this.nativeRef);
        }
        private native Status native_requestDeviceVitals(long _nativeRef);

        @Override
        public Status performPin(PinRequest pinRequest)
        {
            // The PinRequest goes through as one object, unchanged.
            return native_performPin(this.nativeRef, pinRequest);
        }
        private native Status native_performPin(long _nativeRef, PinRequest pinRequest);

        @Override
        public void setCapabilities(HashMap<String, String> capabilities)
        {
            // The whole capabilities map goes over in one native call. This layer inspects and
            // filters none of its entries.
            native_setCapabilities(this.nativeRef, capabilities);
        }
        private native void native_setCapabilities(long _nativeRef, HashMap<String, String> capabilities);
    }
}
