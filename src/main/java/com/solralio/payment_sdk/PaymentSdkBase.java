/*
 * Sets up an Android payment SDK: it builds a platform context backed by SharedPreferences,
 * records app and device details in it, and creates the payment, device-scanner and Bluetooth
 * helpers in the constructor. The initialization methods fill in default connection key values,
 * clean them, and pass them with a commerce listener to the PaymentSdkInterface instance. The
 * deprecated overloads wrap legacy status listeners in ListenerWrapper. Barcode scanning launches
 * an external scanner app or the built-in ScannerActivity. Results come back as broadcasts, and
 * scanData turns them into a details map for the ScannerListener registered through
 * initScanListener. The flag mUsePeripheralServiceScanner is set when an external scanner is
 * launched and decides how scanData reads the format code.
 */
package com.solralio.payment_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.solralio.payment_sdk.scanner.ScannerActivity;
import com.solralio.payment_sdk.scanner.ScannerUtilConstants;
import com.solralio.payment_sdk.ui.PsdkConfigurationActivity;
import com.solralio.payment_sdk.ui.displayconfiguration.PsdkDisplayConfigurationFragment;
import com.solralio.payment_sdk.ui.navigator.NavigatorActivity;
import com.solralio.utilities.BTUtility;
import com.solralio.utilities.LocalizedStringMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class PaymentSdkBase {

    /**
     * Name of the private SharedPreferences file that PlatformContext reads and writes. Every
     * instance and every instance id shares this one file.
     */
    private static final String PREFS_NAME = "com.solralio.payment_sdk.psdk_shared_prefs";

    /**
     * The log tag is the simple name of PaymentSdk, not of this base class.
     */
    private final static String TAG = PaymentSdk.class.getSimpleName();

    protected PaymentSdkInterface mPsdk;
    /**
     * Static and weakly held, so getContext returns null once the referenced context has been
     * garbage-collected.
     */
    protected static WeakReference<Context> sContext;
    private PlatformContext mPlatformContext;
    private AccessibilityManager mAccessibilityManager;
    private CommerceListener2 mCommerceListener;
    private ScannerListener mScannerListener;
    public BTUtility mBTUtility;
    private DeviceScannerInterface mDeviceScanner;
    /**
     * Chooses how scanData decodes the received format int. It is true after startBarcodeScanner
     * picks an external scanner app, and false until then.
     */
    private boolean mUsePeripheralServiceScanner;
    private static final String PERIPHERAL_SERVICE_SCANNER_ACTION = "com.solralio.swordfish.zbar.scan";
    private static final String SECONDARY_SCANNER_ACTION = "com.solralio.intent.action.scan";

    /**
     * Maps the integer format codes used by external scanner apps to ScannerBarcodeFormatEnum.
     * scanData reads it forward, and startBarcodeScanner searches it in reverse to turn requested
     * formats back into codes. It is wrapped unmodifiable, so both directions stay consistent.
     */
    private static final Map<Integer, ScannerBarcodeFormatEnum> LEGACY_TO_PSDK_SCANNER_FORMAT_MAP;

    static {
        Map<Integer, ScannerBarcodeFormatEnum> map = new HashMap<>();
        map.put(0/*ACAlphaBarcode.NONE*/, ScannerBarcodeFormatEnum.NONE);
        map.put(1/*ACAlphaBarcode.PARTIAL*/, ScannerBarcodeFormatEnum.PARTIAL);
        map.put(8/*EAN_8*/, ScannerBarcodeFormatEnum.EAN8);
        map.put(9/*UPC_E*/, ScannerBarcodeFormatEnum.UPCE);
        map.put(10/*ISBN_10*/, ScannerBarcodeFormatEnum.ISBN10);
        map.put(12/*UPC_A*/, ScannerBarcodeFormatEnum.UPCA);
        map.put(13/*ACAlphaBarcode.EAN_13*/, ScannerBarcodeFormatEnum.EAN13);
        map.put(14/*ACAlphaBarcode.ISBN_13*/, ScannerBarcodeFormatEnum.ISBN13);
        map.put(25/*ACAlphaBarcode.I_25*/, ScannerBarcodeFormatEnum.I25);
        map.put(34/*DATABAR*/, ScannerBarcodeFormatEnum.DATABAR);
        map.put(35/*DATABAR_EXP*/, ScannerBarcodeFormatEnum.DATABAR_EXP);
        map.put(38/*CODABAR*/, ScannerBarcodeFormatEnum.CODABAR);
        map.put(39/*CODE_39*/, ScannerBarcodeFormatEnum.CODE39);
        map.put(57/*PDF_417*/, ScannerBarcodeFormatEnum.PDF417);
        map.put(64/*QR_CODE*/, ScannerBarcodeFormatEnum.QRCODE);
        map.put(93/*CODE_93*/, ScannerBarcodeFormatEnum.CODE93);
        map.put(128/*CODE_128*/, ScannerBarcodeFormatEnum.CODE128);
        map.put(200/*AZTEC*/, ScannerBarcodeFormatEnum.AZTEC);
        map.put(201/*DATA_MATRIX*/, ScannerBarcodeFormatEnum.DATA_MATRIX);
        map.put(202/*MAXICODE*/, ScannerBarcodeFormatEnum.MAXICODE);
        map.put(203/*GS1_128*/, ScannerBarcodeFormatEnum.GS1_128);
        map.put(204/*CODE_11*/, ScannerBarcodeFormatEnum.CODE11);
        map.put(205/*CODE_32*/, ScannerBarcodeFormatEnum.CODE32);
        map.put(206/*MSI*/, ScannerBarcodeFormatEnum.MSI);
        map.put(207/*CHINESE_POST*/, ScannerBarcodeFormatEnum.CHINESE_POST);
        map.put(208/*KOREAN_POST*/, ScannerBarcodeFormatEnum.KOREAN_POST);
        map.put(209/*UQRCODE*/, ScannerBarcodeFormatEnum.UQRCODE);
        LEGACY_TO_PSDK_SCANNER_FORMAT_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Registered by initScanListener with a filter for the scan-data action. The action check here
     * repeats that filter before handing the intent to scanData.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ScannerUtilConstants.Companion.getINTENT_SCANDATA().equals(intent.getAction())) {
                scanData(intent);
            }
        }
    };

    /**
     * A missing format or time extra reads as -1. Either lookup path treats -1 as unknown and
     * drops the scan. The time extra is only logged.
     */
    private void scanData(final Intent intent) {
        final String barcode =
            intent.getStringExtra(ScannerUtilConstants.Companion.getBARCODE_EXTRA());
        final int receivedFormat =
            intent.getIntExtra(ScannerUtilConstants.Companion.getFORMAT_EXTRA(), -1);
        final int timeInSeconds =
            intent.getIntExtra(ScannerUtilConstants.Companion.getTIME_EXTRA(), -1);

        Log.d(TAG, "scandata barcode:" + barcode + " format:" + receivedFormat);
        Log.d(TAG + " PERFORMANCE", "scan time:" + timeInSeconds + " secs");

        HashMap<String, Object> details = new HashMap<>();
        details.put("com.solralio.peripherals.ATTRIBUTE_BARCODE", barcode);

        // External scanners send legacy codes, so the code goes through the map. For example, 64
        // gives QRCODE, and a code missing from the map drops the scan.
        if (mUsePeripheralServiceScanner) {
            ScannerBarcodeFormatEnum psdkFormat =
                LEGACY_TO_PSDK_SCANNER_FORMAT_MAP.get(receivedFormat);
            if (psdkFormat == null) {
                Log.w(TAG, "Ignoring scan data with unknown format " + receivedFormat);
                return;
            }
            details.put("com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT", psdkFormat.toString());
        }
        else {
            // The built-in scanner sends the enum ordinal, so the value indexes values() directly.
            // The range check keeps a bad ordinal from throwing ArrayIndexOutOfBoundsException.
            final ScannerBarcodeFormatEnum[] formatValues = ScannerBarcodeFormatEnum.values();
            if (receivedFormat < 0 || receivedFormat >= formatValues.length) {
                Log.w(TAG, "Ignoring scan data with unknown format " + receivedFormat);
                return;
            }
            ScannerBarcodeFormatEnum psdkFormat = formatValues[receivedFormat];
            details.put("com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT", psdkFormat.toString());
        }
        broadcastStatusChange("com.solralio.peripherals.STATUS_BARCODE_DETECTED", details);
    }

    /**
     * Forwards to the listener stored by initScanListener. In scanData the details map always
     * holds the barcode key, even when the barcode itself is null.
     */
    private void  broadcastStatusChange(final String event, HashMap<String, Object> details) {
        if (!details.isEmpty()) {
            mScannerListener.onBarcodeResult(event, details);
        }
    }

    /**
     * Implements PlatformContextInterface over SharedPreferences and app resources. When an
     * instance id is set, every stored key is namespaced by it.
     */
    private static class PlatformContext extends PlatformContextInterface {
        private final SharedPreferences mSharedPreferences;
        /**
         * One editor is kept for the object's lifetime. Each write calls apply(), which commits in
         * memory at once and writes to disk asynchronously.
         */
        private final SharedPreferences.Editor mEditor;
        private final Resources mResources;
        private String mInstanceId;

        PlatformContext(Context context) {
            mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mEditor = mSharedPreferences.edit();
            mResources = context.getResources();
        }

        /**
         * Prefixes the key with the instance id and a dot, so id "A" and key "X" give "A.X". With
         * no id the key is used unchanged.
         */
        private String GetKey(String displayKey) {
            if (mInstanceId == null || mInstanceId.isEmpty()) {
                return displayKey;
            }
            return mInstanceId + "." + displayKey;
        }

        @Override
        public void SetInstanceId(String instanceId) {
            if (instanceId != null && !instanceId.isEmpty()) {
                mInstanceId = instanceId;
            }
        }

        @Override
        public void StoreValue(String displayKey, String displayValue) {
            mEditor.putString(GetKey(displayKey), displayValue);
            mEditor.apply();
        }

        @Override
        public boolean HasStoredValue(String displayKey) {
            return mSharedPreferences.contains(GetKey(displayKey));
        }

        @Override
        public String GetStoredValue(String displayKey) {
            return mSharedPreferences.getString(GetKey(displayKey), null);
        }

        @Override
        public void RemoveStoredValue(String displayKey) {
            mEditor.remove(GetKey(displayKey));
            mEditor.apply();
        }

        @Override
        public String GetLocalizedString(LocalizedStringEnum stringId) {
            Integer localizedId = LocalizedStringMap.localizedStringEnumMap.get(stringId);
            if (localizedId != null) {
                return mResources.getString(localizedId);
            } else {
                return "Failed to load " + stringId.name();
            }
        }
    }

    static {
        // Loads the bundled native library when the class is initialized, before any constructor
        // runs.
        System.loadLibrary("PaymentSdk");
    }

    /**
     * The order matters here. The platform context exists first, POS details are stored through
     * it, and then the payment interface is created with that same context. The device scanner and
     * BTUtility both depend on mPsdk, so they come last. BTUtility receives the caller's context
     * rather than the application context.
     */
    protected PaymentSdkBase(Context context) {
        final Context appContext = context.getApplicationContext();
        mPlatformContext = new PlatformContext(appContext);
        storePosInformation(mPlatformContext, appContext);

        mPsdk = PaymentSdkInterface.create(mPlatformContext);
        mDeviceScanner = DeviceScannerInterface.Create(mPsdk);
        mBTUtility = new BTUtility(context, mDeviceScanner);
    }

    protected PaymentSdkBase(Context context, String instanceId) {
        final Context appContext = context.getApplicationContext();
        mPlatformContext = new PlatformContext(appContext);
        // The id is set before storePosInformation, so the POS values are written under the
        // instance-prefixed keys.
        mPlatformContext.SetInstanceId(instanceId);
        storePosInformation(mPlatformContext, appContext);

        mPsdk = PaymentSdkInterface.create(mPlatformContext);
        mDeviceScanner = DeviceScannerInterface.Create(mPsdk);
        mBTUtility = new BTUtility(context, mDeviceScanner);
    }

    /**
     * Adapts a legacy PsdkStatusListener to the commerce listener API by forwarding each status to
     * handleEvent. getStatusListener unwraps it again.
     */
    private static class ListenerWrapper extends CommerceListenerAdapter {
        private final PsdkStatusListener mLegacyListener;

        ListenerWrapper(PsdkStatusListener legacyListener) {
            super();
            this.mLegacyListener = legacyListener;
        }

        @Override
        public void handleStatus(Status status) {
            mLegacyListener.handleEvent(status);
        }

        public PsdkStatusListener getLegacyStatusListener() {
            return this.mLegacyListener;
        }
    }

    /**
     * Initializes the SDK with a legacy status listener and default connection values.
     * @param listener
     */
    @Deprecated
    public void initialize(PsdkStatusListener listener) {
        // A null key map follows the default path in initializeWithConnection, which picks
        // connection values from the device build properties.
        initializeFromValues(new ListenerWrapper(listener), null);
    }

    /**
     * Used to initialize your app, using coordinates from a file.
     * @param listener
     * @param coordinatesFileLocation
     */
    @Deprecated
    public void initializeFromFile(PsdkStatusListener listener, String coordinatesFileLocation) {
        // The wrapper is a CommerceListenerAdapter, so this call resolves to the CommerceListener2
        // overload, not to itself.
        initializeFromFile(new ListenerWrapper(listener), coordinatesFileLocation);
    }

    /**
     * Used to initialize your app using coordinates from key values.
     * @param listener
     * @param keyValues
     */
    @Deprecated
    public void initializeFromValues(PsdkStatusListener listener, HashMap<String, String> keyValues) {
        initializeFromValues(new ListenerWrapper(listener), keyValues);
    }

    /**
     * Unlike the CommerceListener2 overload, this one always passes false for scanning and does
     * not store the listener in mCommerceListener.
     */
    public Fragment displayConfiguration(PsdkStatusListener listener) {
        PsdkBaseActivity.setPaymentSdk(this);
        return PsdkDisplayConfigurationFragment
            .newInstance(false, this, new ListenerWrapper(listener));
    }

    public void initialize(CommerceListener2 listener) {
        initializeWithConnection(listener, null, null);
    }

    /**
     * The file path goes straight to the payment interface. No default key values or null
     * filtering apply on this path.
     */
    public void initializeFromFile(CommerceListener2 listener, String coordinatesFileLocation) {
        mCommerceListener = listener;
        mPsdk.initializeFromFile(listener, coordinatesFileLocation);
    }

    public void initializeFromValues(CommerceListener2 listener, HashMap<String, String> keyValues) {
        initializeWithConnection(listener, keyValues, null);
    }

    /**
     * Mutates the caller's map in place. Missing connection defaults are added, then the null key
     * and any null values are removed before the map is passed on. A non-null connectionInterface
     * selects initializeWithConnection; otherwise initializeFromValues is used.
     */
    public void initializeWithConnection(
        CommerceListener2 listener, HashMap<String, String> keyValues,
        ConnectionInterface connectionInterface)
    {
        mCommerceListener = listener;
        if (keyValues == null) {
            keyValues = new HashMap<>();
        }
        updateInitializationValues(keyValues);

        // Drop null keys and null values before handing the map over
        keyValues.remove(null);
        for (Iterator<Map.Entry<String, String>> iterator =
             keyValues.entrySet().iterator(); iterator.hasNext();)
        {
            final Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() == null) {
                iterator.remove();
            }
        }

        if (connectionInterface != null) {
            mPsdk.initializeWithConnection(listener, keyValues, connectionInterface);
        }
        else {
            mPsdk.initializeFromValues(listener, keyValues);
        }
    }

    /**
     * Passes the currently selected device information, which may be null, to BTUtility along with
     * the setup flag.
     */
    public ArrayList<Object> setupBluetoothDevice(boolean isSetup) {
        return mBTUtility.setupBTDevice(isSetup, mPsdk.getDeviceInformation());
    }

    public Fragment displayConfiguration(CommerceListener2 listener) {
        // Discovery scanning is enabled only when no device has been selected yet.
        final boolean withScanningEnabled = getDeviceInformation() == null;
        PsdkBaseActivity.setPaymentSdk(this);
        mCommerceListener = listener;
        return PsdkDisplayConfigurationFragment.newInstance(withScanningEnabled, this, listener);
    }

    /**
     * Launches the configuration activity instead of returning a fragment. This overload does not
     * store the listener.
     */
    public void displayConfiguration(CommerceListener2 listener, Activity activity) {
        PsdkBaseActivity.setPaymentSdk(this);
        Intent deviceActivity = new Intent(activity, PsdkConfigurationActivity.class);
        final boolean withScanningEnabled = getDeviceInformation() == null;
        deviceActivity.putExtra("EXTRA_START_DISCOVERY", withScanningEnabled);
        activity.startActivity(deviceActivity);
    }

    public void addListener(CommerceListener2 commerceListener) {
        mPsdk.addListener(commerceListener);
    }

    public void removeListener(CommerceListener2 commerceListener) {
        mPsdk.removeListener(commerceListener);
    }

    public PsdkDeviceInformation getDeviceInformation() {
        return mPsdk.getDeviceInformation();
    }

    /**
     * Returns the device information; the context is not used.
     * @param context
     * @return
     */
    @Deprecated
    public PsdkDeviceInformation getDeviceInformation(Context context) {
        return mPsdk.getDeviceInformation();
    }

    public void tearDown() {
        mPsdk.tearDown();
    }

    public AccessibilityManager getAccessibilityManager() {
        return mPsdk.getAccessibilityManager();
    }

    public void UseDevice(PsdkDeviceInformation deviceInfo, boolean saveDevice) {
        mPsdk.UseDevice(deviceInfo, saveDevice);
    }

    public boolean configureLogFile(String fileName, long numMBs) {
        return PaymentSdkInterface.configureLogFile(fileName, numMBs);
    }

    public boolean configureLogFileWithRotation(String logFileName, long numMBs, long numberOfFiles) {
        return PaymentSdkInterface.configureLogFileWithRotation(logFileName, numMBs, numberOfFiles);
    }

    public void configureLogLevel(PsdkLogLevel level) {
        PaymentSdkInterface.configureLogLevel(level);
    }

    public static Context getContext() {
        return sContext.get();
    }

    /**
     * The receiver is registered on the static context, so a collected context causes a failure
     * here. The listener is stored before registration, so it is in place when the first broadcast
     * arrives.
     */
    public void initScanListener(ScannerListener scanListener) {
        Log.d(TAG, "initScanListener");
        mScannerListener = scanListener;
        getContext().registerReceiver(
            mBroadcastReceiver,
            new IntentFilter(ScannerUtilConstants.Companion.getINTENT_SCANDATA()));
    }

    /**
     * The static setPaymentSdk call hands this instance to NavigatorActivity before it starts.
     */
    public void openAccessibilityControlPanel(Activity activity) {
        Intent openIntent = new Intent(activity, NavigatorActivity.class);
        NavigatorActivity.setPaymentSdk(this);
        activity.startActivity(openIntent);
    }

    public DeviceScannerInterface getDeviceScanner() {
        return mDeviceScanner;
    }

    /**
     * Returns the legacy listener only when initialization went through a ListenerWrapper.
     */
    public PsdkStatusListener getStatusListener() {
        if (mCommerceListener instanceof ListenerWrapper) {
            ListenerWrapper wrapper = (ListenerWrapper) mCommerceListener;
            return wrapper.getLegacyStatusListener();
        }
        else {
            // Not initialized through a legacy status listener
            return null;
        }
    }

    public CommerceListener2 getCommerceListener() {
        return mCommerceListener;
    }

    /**
     * Returns silently when the static context is gone. The feed parent must be an Activity, or a
     * Fragment attached to one; otherwise IllegalArgumentException is thrown.
     */
    public void startBarcodeScanner(HashMap<String, Object> config) {
       Context ctx = getContext();
       if (ctx == null) return;
       Object obj = config.get("com.solralio.peripherals.ATTRIBUTE_DISPLAY_FEED_PARENT");
       Activity currentActivity = null;
       if (obj instanceof Activity) {
           currentActivity = (Activity) obj;
       } else if ((obj instanceof  Fragment)) {
           currentActivity = ((Fragment) obj).getActivity();
       }
       if (currentActivity == null) {         throw new IllegalArgumentException("Activity can not be null!");
       }

        Rect sizeLimits = (Rect) config.get("com.solralio.peripherals.ATTRIBUTE_SCAN_AREA_LIMIT");
        // With no scan area given, the default is the top-left quarter of the screen. For a
        // 1080x1920 display that is Rect(0, 0, 540, 960).
        if (sizeLimits ==  null) {
            DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
            sizeLimits = new Rect(0, 0, dm.widthPixels/2, dm.heightPixels/2);
        }

        // The config values must be Integer or Boolean. Any other type throws ClassCastException
        // when the result is unboxed. Defaults are gravity 0, direction 2, light on, continuous
        // scanning on and sound off.
        int gravity = getValueOrDefault(config.get("com.solralio.peripherals.ATTRIBUTE_VIEW_GRAVITY"), 0);
        int direction = getValueOrDefault(config.get("com.solralio.peripherals.ATTRIBUTE_SET_DIRECTION"), 2);
        boolean activateLight = getValueOrDefault(config.get("com.solralio.peripherals.ATTRIBUTE_ACTIVATE_LIGHT"), true);
        boolean continuousScan = getValueOrDefault(config.get("com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN"), true);
        boolean playSound = getValueOrDefault(config.get("com.solralio.peripherals.ATTRIBUTE_PLAY_SOUND"), false);
        ScannerBarcodeFormatEnum[] scanningFormats = new ScannerBarcodeFormatEnum[0];
        // If the key is present with a null value, scanningFormats becomes null, and both launch
        // branches check for that.
        if (config.containsKey("com.solralio.peripherals.ATTRIBUTE_SCANNING_FORMATS")) {
            scanningFormats =
                (ScannerBarcodeFormatEnum[]) config.get("com.solralio.peripherals.ATTRIBUTE_SCANNING_FORMATS");
        }
        String[] posKpiTags = new String[0];
        if (config.containsKey(ScannerUtilConstants.Companion.getPOS_KPI_TAG())) {
           posKpiTags = (String[])config.get(ScannerUtilConstants.Companion.getPOS_KPI_TAG());
        }

        Log.d(TAG, "direction: " + direction + "  activateLight:" + activateLight + " playSound:" + playSound +
                    " continuousScan:" + continuousScan + " scan area:" + sizeLimits);

        // Resolution order: the secondary scanner action first, then the peripheral-service
        // action, and only if neither resolves to an activity, the built-in ScannerActivity.
        Intent scanIntent = new Intent(SECONDARY_SCANNER_ACTION);
        PackageManager packageManager =  currentActivity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(scanIntent,
                                            0);
        boolean implicitIntentAvailable = !activities.isEmpty();

        if (!implicitIntentAvailable) {
            Log.d(TAG,"Secondary Scanner Unavailable");
            scanIntent = new Intent(PERIPHERAL_SERVICE_SCANNER_ACTION);
            activities = packageManager.queryIntentActivities(scanIntent,
                0);
            implicitIntentAvailable = !activities.isEmpty();
        }

        if (!implicitIntentAvailable) {
            scanIntent =
                new Intent(ctx, ScannerActivity.class);

            // The built-in scanner receives format names as strings, not the legacy integer codes.
            if (scanningFormats != null) {
                String[] formats = new String[scanningFormats.length];
                for (int i = 0; i < scanningFormats.length; i++) {
                    formats[i] = scanningFormats[i].toString();
                }
                scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_SCANNING_FORMATS", formats);
            }
            // The value stored is the inverse of continuousScan, so the default true sends false.
            scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN", !continuousScan);
            // Gravity 0 means no gravity extra is sent, and the scanner keeps its own default.
            if (gravity != 0) {
                scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_VIEW_GRAVITY", gravity);
            }
            scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_SET_DIRECTION", direction);
            scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_ACTIVATE_LIGHT", activateLight);
            scanIntent.putExtra("com.solralio.peripherals.ATTRIBUTE_PLAY_SOUND", playSound);
        }
        else {
            // This makes scanData decode later results through the legacy code map. The intent is
            // then bound to the package of the first matching activity.
            mUsePeripheralServiceScanner = true;
            scanIntent.setPackage(activities.get(0).activityInfo.packageName);
            ArrayList<Integer> formatList = new ArrayList<Integer>();
            if (scanningFormats != null) {
                // Each requested enum is turned back into its legacy code, and enums with no code
                // are dropped. For example, [QRCODE, EAN13] becomes [64, 13].
                for (ScannerBarcodeFormatEnum format : scanningFormats) {
                    for (Map.Entry<Integer, ScannerBarcodeFormatEnum> entry :
                            LEGACY_TO_PSDK_SCANNER_FORMAT_MAP.entrySet()) {
                        if (format.equals(entry.getValue())) {
                            formatList.add(entry.getKey());
                        }
                    }
                }
                int[] formats = new int[formatList.size()];
                for (int i = 0; i < formats.length; i++) {
                    formats[i] = formatList.get(i);
                }
                scanIntent.putExtra(ScannerUtilConstants.Companion.getSCANNING_FORMATS_EXTRA(), formats);
            }
            scanIntent.putExtra(ScannerUtilConstants.Companion.getSINGLESCAN_EXTRA(), !continuousScan);
            if (gravity != 0) {
                scanIntent.putExtra(ScannerUtilConstants.Companion.getGRAVITY_EXTRA(), gravity);
            }
            // Directions 1 and 2 use the back camera, all others the front camera
            int facing =
                (direction == 1 || direction == 2) ?
                    Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            scanIntent.putExtra(ScannerUtilConstants.Companion.getFACING_EXTRA(), facing);
            // The switch-camera flag is true for directions 2 and 4. So the default 2 means back
            // camera with switching, and 3 means front camera without switching.
            boolean switchCamera = direction == 2 || direction == 4;
            scanIntent.putExtra(ScannerUtilConstants.Companion.getSWITCH_CAMERA_EXTRA(), switchCamera);
            scanIntent.putExtra(ScannerUtilConstants.Companion.getLEDSTATE_EXTRA(), activateLight);
            scanIntent.putExtra(ScannerUtilConstants.Companion.getBEEP_EXTRA(), playSound);
        }
        Log.d(TAG, "Starting scanner with action " + scanIntent.getAction());
        // The position is always sent. Width and height are sent only when both are positive, so a
        // Rect whose right edge is at or left of its left edge sends no size.
        scanIntent.putExtra(ScannerUtilConstants.Companion.getXPOS_EXTRA(), sizeLimits.left);
        scanIntent.putExtra(ScannerUtilConstants.Companion.getYPOS_EXTRA(), sizeLimits.top);
        int width = sizeLimits.right - sizeLimits.left;
        int height = sizeLimits.bottom - sizeLimits.top;
        if (width > 0 && height > 0) {
            scanIntent.putExtra(ScannerUtilConstants.Companion.getWIDTH_EXTRA(), width);
            scanIntent.putExtra(ScannerUtilConstants.Companion.getHEIGHT_EXTRA(), height);
        }
        scanIntent.putExtra(ScannerUtilConstants.Companion.getPOS_KPI_TAG(), posKpiTags);
        // The static setPaymentSdk call registers this instance with PsdkBaseActivity before the
        // scanner activity starts.
        PsdkBaseActivity.setPaymentSdk(this);
        currentActivity.startActivity(scanIntent);
    }

    @SuppressLint("HardwareIds")
    static void storePosInformation(PlatformContextInterface platformContext, Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext.getPackageManager() == null ||
            appContext.getApplicationInfo() == null)
        {
            return;
        }

        int displayScreenWidth, displayScreenHeight;
        PackageManager packageManager = appContext.getPackageManager();

        PosInformation posInformation = PosInformation.create();
        posInformation.load(platformContext);

        // Try to get the Application Name
        int stringId = appContext.getApplicationInfo().labelRes;
        try {
            // A missing label resource, such as labelRes 0, throws NotFoundException and is only
            // logged.
            String applicationName = appContext.getString(stringId);
            posInformation.setApplicationName(applicationName);
        } catch (Resources.NotFoundException exception) {
            Log.w(TAG, "Unable to determine the application name");
        }

        // Try to get the Application Version
        try {
            // If the package lookup fails, both the version and the certification code from the
            // MANUFACTURER_KEY meta-data entry are skipped.
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            posInformation.setApplicationVersion(packageInfo.versionName);

            // Get the Certification Key from the manifest file
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                posInformation.setApplicationCertificationCode(applicationInfo.metaData.getString("MANUFACTURER_KEY"));
            }

        } catch (PackageManager.NameNotFoundException exception) {
            Log.w(TAG, "Unable to retrieve package information. " + exception.getMessage());
        }

        // Get system information
        posInformation.setDeviceManufacturer(Build.MANUFACTURER);
        posInformation.setDeviceModel(Build.MODEL);
        posInformation.setDeviceOsName("Android");
        // Stores the API level as text, for example "33".
        posInformation.setDeviceOsVersion("" + Build.VERSION.SDK_INT);
        posInformation.setDeviceSerialNumber(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        ActivityManager.MemoryInfo memoryDetails = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryDetails);
        if (memoryDetails.availMem > 0) {
            // Converts bytes to whole mebibytes by integer division. For example, 4294967296 bytes
            // gives "4096mb". Zero is left unset.
            posInformation.setFreeMemory(memoryDetails.availMem / 1048576L + "mb");
        }

        if (memoryDetails.totalMem > 0) {
            posInformation.setTotalMemory(memoryDetails.totalMem / 1048576L + "mb");
        }

        // Try getting the screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Reads the metrics of the default display, and the pixel counts are stored as text.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        displayScreenHeight = displayMetrics.heightPixels;
        displayScreenWidth = displayMetrics.widthPixels;

        posInformation.setScreenHeight("" + displayScreenHeight);
        posInformation.setScreenWidth("" + displayScreenWidth);

        // Determine the Bluetooth Support
        boolean bluetoothAvailable = packageManager.hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH);
        posInformation.setBluetoothSupported(bluetoothAvailable);

        // Store the POS Information data
        posInformation.store(platformContext);
    }

    /**
     * Does nothing when the caller already supplied an address or connection type. Otherwise it
     * picks TCP/IP defaults from the build properties. The two product names checked first get a
     * fixed address. Other devices whose brand contains the checked name, and whose product does
     * not start with "ix", use the loopback address.
     */
    static void updateInitializationValues(HashMap<String, String> keyValues) {
        if (keyValues.containsKey("DEVICE_ADDRESS_KEY") ||
            keyValues.containsKey("DEVICE_CONNECTION_TYPE_KEY"))
        {
            return;
        }

        String product = Build.PRODUCT;
        if ("Carbon_10".equalsIgnoreCase(product) ||
            "Carbon_8".equalsIgnoreCase(product))
        {
            // Carbon 8 and 10 connect over TCP/IP to a fixed local address
            keyValues.put("DEVICE_ADDRESS_KEY", "192.168.50.2");
            keyValues.put("DEVICE_CONNECTION_TYPE_KEY", "tcpip");
            keyValues.put("DEVICE_LOGICAL_ID_KEY", "*");
        } else {
            String brandName = Build.BRAND;
            if (brandName != null &&
                brandName.toLowerCase().contains("solralio") &&
                (product == null || !product.toLowerCase().startsWith("ix")))
            {
                // Solralio devices outside the ix series connect to the local terminal
                keyValues.put("DEVICE_ADDRESS_KEY", "127.0.0.1");
                keyValues.put("DEVICE_CONNECTION_TYPE_KEY", "tcpip");
                keyValues.put("DEVICE_LOGICAL_ID_KEY", "*");
                // The protocol default is added only when absent, so a caller-supplied protocol is
                // kept.
                if (!keyValues.containsKey("DEVICE_PROTOCOL_KEY")) {
                    keyValues.put("DEVICE_PROTOCOL_KEY", "NEXO");
                }
            }
        }
    }

    /**
     * The cast is unchecked and erased, so a value of the wrong type passes through here. It fails
     * only at the caller's assignment or unboxing.
     */
    private<T, V> T getValueOrDefault(V value, T defaultValue) {
        if (value != null) {
                return (T) value;
        }
        else {
            return defaultValue;
        }
    }
}
