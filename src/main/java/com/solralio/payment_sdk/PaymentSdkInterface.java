package com.solralio.payment_sdk;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PaymentSdkInterface {

    //--------------------------------------------------------------------------------------------
    /**
     * Initializes PaymentSdk instance with given listener, performing automatic scan for devices
     * for a given period
     * Be careful, if there are multiple discovered configs, then all of them will connect meaning
     * we can have multiple connections.
     *
     * @param listener
     */
    public abstract void initialize(CommerceListener2 listener);

    //--------------------------------------------------------------------------------------------
    /**
     * Initialize PaymentSdk instance with given listener, using configuration file
     * that was bundled to the project.
     * Be careful, if there are multiple nodes having a list of devices configured, then
     * all of them will connect meaning can have multiple connections.
     *
     * @param listener
     * @param configFileName
     */
    public abstract void initializeFromFile(CommerceListener2 listener, String configFileName);


    //--------------------------------------------------------------------------------------------
    /**
     * Initializing PaymentSdk instance with given listener, allows to set configuration by values.
     * Values should be set by parameter of HashMap = <KEY_NAME, VALUE>.
     * List of the keys used are presented in PsdkDeviceInformation (*_KEY)
     *
     * @param listener
     * @param paramValues
     */
    public abstract void initializeFromValues(CommerceListener2 listener, HashMap<String, String> paramValues);

    //--------------------------------------------------------------------------------------------
    /**
     * Initializing PaymentSdk instance with given listener, allows to set configuration by values.
     * And also inject connection instance provided by application
     * Be careful, application can inject only classic client/server connection to some device
     * NOT an inbound connection !
     *
     * @param listener
     * @param paramValues
     * @param connection
     */
    public abstract void initializeWithConnection(CommerceListener2 listener, HashMap<String, String> paramValues, ConnectionInterface connection);

    //--------------------------------------------------------------------------------------------
    /**
     * Launch configuration UI
     *
     * @param receiver
     */
    public abstract void displayConfiguration(CommerceListener2 receiver);


    //--------------------------------------------------------------------------------------------
    /**
     * Allows registration of additional listener.
     *
     * @param listener
     */
    public abstract void addListener(CommerceListener2 listener);

    //--------------------------------------------------------------------------------------------
    /**
     * Remove given listener from the registered ones
     *
     * @param listener
     */
    public abstract void removeListener(CommerceListener2 listener);

    //--------------------------------------------------------------------------------------------
    /**
     * Gets information about given configured PaymentDevice.
     * If there is more than one device configured, you will get only info about first device.
     * If there is no configured devices, you will get null
     */
    public abstract PsdkDeviceInformation getDeviceInformation();

    //--------------------------------------------------------------------------------------------
    /**
     * Gracefully disconnects and cleans up the SDK
     */
    public abstract void tearDown();

    //--------------------------------------------------------------------------------------------
    /**
     * Will acquire instance for AccessibilityManager
     *
     * @return The accessibility menu availability support API.
     */
    public abstract AccessibilityManager getAccessibilityManager();

    //--------------------------------------------------------------------------------------------

    /**
     * Will acquire instance for TransactionManager
     *
     * @return The Transaction Manager availability support API.
     */
    public abstract TransactionManager getTransactionManager();

    //--------------------------------------------------------------------------------------------
    /**
     * Will acquire instance for ScannerManager
     *
     * @return The scanner menu availability support API.
     */
    public abstract ScannerManager getScannerManager();

    //--------------------------------------------------------------------------------------------
    /**
     * Marks given device as used for payments
     * (and unused for other devices having the same logical id)
     *
     * @param deviceInformation Instance of PsdkDeviceInformation describing the device
     * @param isUsedForPayments Boolean value, if true the device will be marked for payment device,
     *                          and false meaning that it will unmark the device
     */
    public abstract void UseDevice(PsdkDeviceInformation deviceInformation, boolean isUsedForPayments);

    //--------------------------------------------------------------------------------------------
    /**
     * Creates the native PaymentSdk instance for the given platform context
     *
     * @param contextInterface platform context passed to the native layer
     * @return new PaymentSdk instance
     */
    public static PaymentSdkInterface create(PlatformContextInterface contextInterface) {
        // Returns whatever the native factory builds; the Java side never allocates the object
        // itself, so every instance is a CppProxy bound to a native handle.
        return CppProxy.create(contextInterface);
    }

    //--------------------------------------------------------------------------------------------
    /**
     * Gets the current version of PaymentSdk
     *
     * @return String representing the version of payment_sdk
     */

    public static String getVersion(){ return CppProxy.getVersion(); }


    //--------------------------------------------------------------------------------------------
    /**
     * Configures file logger writer
     *
     * @param path - path for file from internal Android device
     * @param maximumFileSize - maximum file size for the log file
     * @return True if successfully configured, false in any other case
     */
    public static boolean configureLogFile(String path, long maximumFileSize) {
        // Logging is process-wide static state in the native layer, so it can be configured before
        // any instance exists and applies to all of them.
        return CppProxy.configureLogFile(path, maximumFileSize);
    }


    //--------------------------------------------------------------------------------------------
    /**
     * Configures file logger writer with rotation of log files
     *
     * @param path - path for file from internal Android device
     * @param maximumFileSize - maximum file size for the log file
     * @param rotationCount - number of log files that will be kept
     * @return True if successfully configured, false in any other case
     */
    public static boolean configureLogFileWithRotation(String path, long maximumFileSize, long rotationCount) {
        // The rotation variant takes the same path and size limit plus a count of files to keep;
        // success or failure comes back as a boolean rather than an exception.
        return CppProxy.configureLogFileWithRotation(path, maximumFileSize, rotationCount);
    }

    //--------------------------------------------------------------------------------------------
    /**
     * Sets the level of messages the logger should log.
     *
     * @param logLevel - enum describing the log level that's being set
     */
    public static void configureLogLevel(PsdkLogLevel logLevel) {
        // The level is global and applies to every instance, including ones created earlier.
        CppProxy.configureLogLevel(logLevel);
    }

/**
 * Private Java proxy over a native object. Each call forwards nativeRef to a native method, and
 * the handle is released exactly once, through _djinni_private_destroy.
 */
private static final class CppProxy extends PaymentSdkInterface
{
    /**
     * Opaque handle to the native object. It is fixed at construction and passed on every native
     * call, and is never zero for a constructed proxy.
     */
    private final long nativeRef;
    /**
     * Guards the release of the native object. Explicit destroy and finalize can both run,
     * possibly on different threads, and only the first may free the handle.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private CppProxy(long nativeRef)
    {
        // A zero handle means the native side produced no object. Failing here stops a proxy from
        // ever passing an invalid handle to native calls.
        if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
        this.nativeRef = nativeRef;
    }

    private native void nativeDestroy(long nativeRef);
    public void _djinni_private_destroy()
    {
        // getAndSet makes the check and the marking one atomic step, so concurrent or repeated
        // destroy calls free the native object at most once.
        boolean destroyed = this.destroyed.getAndSet(true);
        // After this runs, nativeRef refers to freed native memory. Calling any forwarding method
        // after destroy still passes that stale handle.
        if (!destroyed) nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws java.lang.Throwable
    {
        // Backstop release when the proxy is garbage-collected without an explicit destroy. The
        // destroyed flag turns it into a no-op if the handle is already freed.
        _djinni_private_destroy();
        super.finalize();
    }
    /**
     * Native factory. It must return a CppProxy wrapping a non-zero handle, or one of the other
     * native types that extend PaymentSdkInterface.
     */
    public static native PaymentSdkInterface create(PlatformContextInterface contextInterface);

    public static native String getVersion();

    public static native boolean configureLogFile(String path, long maximumFileSize);

    public static native boolean configureLogFileWithRotation(String path, long maximumFileSize, long rotationCount);

    public static native void configureLogLevel(PsdkLogLevel logLevel);

    @Override
    public void initialize(CommerceListener2 eventListener)
    {
        native_initialize(this.nativeRef, eventListener);
    }
    private native void native_initialize(long _nativeRef, CommerceListener2 eventListener);

    @Override
    public void initializeFromFile(CommerceListener2 eventListener, String configFileName)
    {
        native_initializeFromFile(this.nativeRef, eventListener, configFileName);
    }
    private native void native_initializeFromFile(long _nativeRef, CommerceListener2 eventListener, String configFileName);

    @Override
    public void initializeFromValues(CommerceListener2 eventListener, HashMap<String, String> paramValues)
    {
        native_initializeFromValues(this.nativeRef, eventListener, paramValues);
    }
    private native void native_initializeFromValues(long _nativeRef, CommerceListener2 eventListener, HashMap<String, String> paramValues);

    @Override
    public void initializeWithConnection(CommerceListener2 eventListener, HashMap<String, String> paramValues, ConnectionInterface connection)
    {
        native_initializeWithConnection(this.nativeRef, eventListener, paramValues, connection);
    }
    private native void native_initializeWithConnection(long _nativeRef, CommerceListener2 eventListener, HashMap<String, String> paramValues, ConnectionInterface connection);

    @Override
    public void displayConfiguration(CommerceListener2 receiver)
    {
        native_displayConfiguration(this.nativeRef, receiver);
    }
    private native void native_displayConfiguration(long _nativeRef, CommerceListener2 receiver);

    @Override
    public void addListener(CommerceListener2 paymentListener)
    {
        native_addListener(this.nativeRef, paymentListener);
    }
    private native void native_addListener(long _nativeRef, CommerceListener2 paymentListener);

    @Override
    public void removeListener(CommerceListener2 paymentListener)
    {
        native_removeListener(this.nativeRef, paymentListener);
    }
    private native void native_removeListener(long _nativeRef, CommerceListener2 paymentListener);

    @Override
    public PsdkDeviceInformation getDeviceInformation()
    {
        return native_getDeviceInformation(this.nativeRef);
    }
    private native PsdkDeviceInformation native_getDeviceInformation(long _nativeRef);

    @Override
    public void tearDown()
    {
        // Cleanup in the SDK sense only. This does not free nativeRef; the proxy keeps its handle
        // until _djinni_private_destroy or finalize runs.
        native_tearDown(this.nativeRef);
    }
    private native void native_tearDown(long _nativeRef);

    @Override
    public AccessibilityManager getAccessibilityManager()
    {
        return native_getAccessibilityManager(this.nativeRef);
    }
    private native AccessibilityManager native_getAccessibilityManager(long _nativeRef);

    @Override
    public TransactionManager getTransactionManager()
    {
        return native_getTransactionManager(this.nativeRef);
    }
    private native TransactionManager native_getTransactionManager(long _nativeRef);

    @Override
    public ScannerManager getScannerManager()
    {
        return native_getScannerManager(this.nativeRef);
    }
    private native ScannerManager native_getScannerManager(long _nativeRef);

    @Override
    public void UseDevice(PsdkDeviceInformation deviceInformation, boolean isUsedForPayments)
    {
        // Forwards the flag unchanged. Per the interface contract, marking one device also unmarks
        // others that share its logical id; that happens on the native side.
        native_UseDevice(this.nativeRef, deviceInformation, isUsedForPayments);
    }
    private native void native_UseDevice(long _nativeRef, PsdkDeviceInformation deviceInformation, boolean isUsedForPayments);
}
}
