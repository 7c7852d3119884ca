/*
 * Guides the user to pick a paired Bluetooth device and, for BTPAN requests, finds that device's
 * IPv4 address on the bt-pan interface. It returns a status and a string map of settings.
 * setupBTDevice is the entry point. It registers the bond-state and scan-mode receivers, resets
 * the shared deviceConfig and mBTDevices, and checks the adapter. It then either reuses saved
 * device info or shows a dialog on the UI thread and blocks on a CountDownLatch until that dialog
 * is dismissed. Click handlers and the bond-state receiver write the chosen MAC into deviceConfig
 * before dismissing. Every return goes through setupResponse, which unregisters the receivers.
 */
package com.solralio.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralio.payment_sdk.BluetoothSetupStatus;
import com.solralio.payment_sdk.DeviceScannerInterface;
import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.R;
import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Per-setup state lives in instance fields that setupBTDevice resets at its start. The context is
 * cast to Activity on several paths, so it must be one.
 */
public class BTUtility {

    private static final String TAG = "BTUtility";
    /**
     * The four *_KEY constants are the keys of the map returned to the caller; the plain values
     * below are what gets stored under the type keys.
     */
    private static final String DEVICE_MAC_ADDRESS_KEY = "DEVICE_MAC_ADDRESS_KEY";
    private static final String DEVICE_ADDRESS_KEY = "DEVICE_ADDRESS_KEY";
    private static final String DEVICE_CONNECTION_TYPE_KEY = "DEVICE_CONNECTION_TYPE_KEY";
    private static final String DEVICE_ADDRESS_TYPE_KEY = "DEVICE_ADDRESS_TYPE_KEY";
    private static final String BLUETOOTH_CONNECTION = "bluetooth";
    /**
     * Equals the literal "tcpip" that setupBTDevice compares the saved connection type against, so
     * a saved BTPAN device round-trips through this value.
     */
    private static final String TCP_IP_CONNECTION = "tcpip";
    private static final String DEVICE_ADDRESS_TYPE_BTPAN = "BTPAN";

    private final Context mContext;
    private final DeviceScannerInterface mDeviceScanner;
    private ArrayList<String> IPList = new ArrayList<>();
    /**
     * ListView of the current selection dialog, assigned on the UI thread; showPairedDevices does
     * nothing while it is null.
     */
    private ListView generalLV = null;
    /**
     * Dialog currently shown; click handlers and the bond-state receiver dismiss it, and dismissal
     * is what releases the waiting setup thread.
     */
    private Dialog iDialog = null;
    /**
     * Result map, returned as the same instance by setupResponse, so the next setupBTDevice call
     * clears a map a caller may still hold.
     */
    private HashMap<String, String> deviceConfig = new HashMap<>();
    /**
     * Devices reported by discovery, appended once per ACTION_FOUND broadcast; cleared at setup
     * start and when the selection dialog is dismissed.
     */
    private ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();
    /**
     * Address found by the ARP lookup in the BTPAN branch; also copied into deviceConfig under
     * DEVICE_ADDRESS_KEY.
     */
    private String selectedIP;

    /**
     * Stores the collaborators only; no receivers are registered until setupBTDevice runs.
     */
    public BTUtility(Context context, DeviceScannerInterface deviceScanner){
        mContext = context;
        mDeviceScanner = deviceScanner;
    }

    /**
     * helper to check if bluetooth is enabled
     *
     * @throws Exception
     */

    private boolean isEnabled() throws Exception {

        // Three outcomes: an exception when the device has no adapter, false when the adapter is
        // off, true when on. setupBTDevice turns both failures into BT_NOT_ENABLED but shows
        // different toasts.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - bluetooth: no capabilities");
            throw new Exception("Bluetooth not available");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - bluetooth: not enabled");
                return false;
            }else {
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - bluetooth: enabled");
            }
        }

        return true;
    }

    /**
     * Discover devices
     */
    public void discover() {

        Log.d(TAG, "btnDiscover: Looking for unpaired devices");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An ongoing scan is cancelled and restarted, so both branches end with a fresh discovery
        // and the ACTION_FOUND receiver registered.
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "btnDiscover: Canceling discovery");
            // The permission request is asynchronous, so discovery starts right after it whether
            // or not the user has granted anything yet.
            checkBTPermissions();
            mBluetoothAdapter.startDiscovery();
            IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            mContext.registerReceiver(discoveryBroadcastReceiver, discoverDevicesIntent);
        }
        else{
            checkBTPermissions();
            mBluetoothAdapter.startDiscovery();
            IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            mContext.registerReceiver(discoveryBroadcastReceiver, discoverDevicesIntent);
        }
    }

    /**
     * Requests the location permissions needed for bluetooth discovery if they are not granted yet.
     */
    private void checkBTPermissions() {
        // Requests both location permissions if either one is missing, under request code 1001;
        // this class never reads the result.
        if (mContext.checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                mContext.checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ((Activity) mContext).requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        }
    }

    /**
     * Matches the address with case-sensitive String.equals, so a saved MAC in different letter
     * case than the adapter reports counts as not paired.
     */
    private boolean isDevicePaired(String macAddress) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // Iterate through the set of paired devices
        for (BluetoothDevice device : pairedDevices) {

            // Log the device's name and address
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - paired: device name: " + device.getName() + ", address: " + device.getAddress());

            if(macAddress.equals(device.getAddress())) {
                return true;
            }
        }

        return false;

    }

    /**
     * Fills the dialog list from a snapshot of the bonded devices. A click records that device's
     * MAC and closes the dialog, which lets setupBTDevice continue.
     */
    private void showPairedDevices() {

        if(generalLV == null){
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - paired: no ListView defined for paired list");
            return;
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        DeviceListAdapter adapter;
        // A fixed copy so the click position indexes the same list the adapter shows even if bonds
        // change later.
        final ArrayList<BluetoothDevice> devs = new ArrayList<BluetoothDevice>();

        // Iterate through the set of paired devices
        for (BluetoothDevice device : pairedDevices) {

            // Log the device's name and address
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - paired: device name: " + device.getName() + ", address: " + device.getAddress());
            devs.add(device);
        }

        adapter = new DeviceListAdapter(mContext, R.layout.device_adapter_view, devs);

        generalLV.setAdapter(adapter);
        generalLV.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {

            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - itemClick: You Clicked on a device.");
            String deviceName = devs.get(position).getName();
            String deviceAddress = devs.get(position).getAddress();

            // Only the MAC is stored; the name is used just for logging.
            deviceConfig.put(DEVICE_MAC_ADDRESS_KEY, deviceAddress);

            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - itemClick: deviceName = " + deviceName);
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - itemClick: deviceAddress = " + deviceAddress);

            // Dismissing fires the dismiss listener set in setupBTDevice, which counts down the
            // latch the setup thread waits on.
            if(iDialog!=null)
                iDialog.dismiss();

        });
    }

    /**
     * Starts the system prompt asking to make this device discoverable for 300 seconds; the user's
     * answer is not awaited.
     */
    private void enableDiscoverability() {

        Intent enableDiscoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        enableDiscoverable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        mContext.startActivity(enableDiscoverable);

        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: enabling...");

    }

    /**
     * Scans network interfaces for the one named exactly "bt-pan" and returns its addresses as
     * host plus "/" plus prefix length, e.g. a 24-bit prefix ends in "/24". Keys are "ipv4" and
     * "ipv6"; if a family has several addresses, the last one read wins. The map is empty when
     * there are no interfaces, no bt-pan, or a SocketException occurs.
     */
    private HashMap<String, String> getPanInterfaceInfo() {

        HashMap<String,String> iMap = new HashMap<String, String>();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            // getNetworkInterfaces can return null when the device has no interfaces; the empty
            // map then reads as "BTPAN down".
            if(interfaces == null){
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getPanInterfaceInfo: No interfaces found");
                return iMap;
            }

            while (interfaces.hasMoreElements()) {

                NetworkInterface networkInterface = interfaces.nextElement();
                if(!networkInterface.getName().equals("bt-pan"))
                    continue;

                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {

                    InetAddress address = interfaceAddress.getAddress();
                    short mask = interfaceAddress.getNetworkPrefixLength();

                    String addressWithMask = address.getHostAddress() + "/" + mask;

                    // Only the "ipv4" key decides later whether BTPAN is considered up; "ipv6" is
                    // collected but not consulted by setupBTDevice.
                    if (address instanceof Inet4Address) {
                        iMap.put("ipv4", addressWithMask);
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getPanInterfaceInfo: Interface address with mask (IPv4): " + addressWithMask);
                    } else if (address instanceof Inet6Address) {
                        iMap.put("ipv6",addressWithMask);
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getPanInterfaceInfo: Interface address with mask (IPv6): " + addressWithMask);
                    }
                }
            }
        } catch (SocketException e) {
           Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getPanInterfaceInfo: Error getting network interfaces: " + e.getMessage());
        }

       return iMap;
    }

    /**
     * Posts to the UI thread so it can be called from the worker thread that runs setupBTDevice.
     */
    private void showToast(String text) {

        ((Activity)mContext).runOnUiThread(() -> {
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        });


    }

    /**
     * Reads the neighbour table printed by "ip neigh", where each line starts with the neighbour
     * address followed by its interface and link-layer address. A line counts when it mentions
     * bt-pan and contains the MAC in any letter case; its first space-separated token is taken as
     * the address. Only IPv4 results are returned. Null means no match or any failure, including
     * the command not running.
     */
    private String getIPForMacAddress(String mac) {

        try {

            Process process = Runtime.getRuntime().exec("ip neigh");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getIPForMacAddress: getting ARP table");

            while ((line = bufferedReader.readLine()) != null) {

                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getIPForMacAddress: entry: "+ line);

                if (line.contains("bt-pan") && line.toLowerCase().contains(mac.toLowerCase())) {
                    String ipAddress = line.split(" ")[0];
                    // Used to tell IPv4 from IPv6 tokens; an IPv6 neighbour for the same MAC is
                    // skipped and scanning continues.
                    InetAddress address = InetAddress.getByName(ipAddress);

                    if (address instanceof Inet4Address) {
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getIPForMacAddress: found address IPv4: " + address.getHostAddress());
                        return ipAddress;
                    }
                }
            }

        } catch (Exception e) {
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getIPForMacAddress: error getting addresses from ARP table:" + e.getMessage());
        }

        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - getIPForMacAddress: no ip found for mac address: " + mac);
        return null;
    }

    // Create a BroadcastReceiver for Discovery.
    private final BroadcastReceiver discoveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceListAdapter adapter;
            final String action = intent.getAction();
            Log.d(TAG, "onReceive: ACTION FOUND");

            if(action.equals(BluetoothDevice.ACTION_FOUND)){
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mBTDevices.add(device);
                Log.d(TAG, "onReceive: " + device.getName() + ": " + device.getAddress());
                adapter = new DeviceListAdapter(mContext, R.layout.device_adapter_view, mBTDevices);
                generalLV.setAdapter(adapter);
                generalLV.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {

                    Logger.log(LogLevel.LOG_DEBUG, "BTUtility - itemClick: You Clicked on a device.");
                    device.createBond();

                });
            }
        }
    };

    // Create a BroadcastReceiver for ACTION_BOND_STATE_CHANGED.
    private final BroadcastReceiver pairingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 3 cases:
                // case1: bonded already
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Logger.log(LogLevel.LOG_DEBUG, "BTUtility - pairing: BOND_BONDED " + device.getAddress());
                    deviceConfig.put(DEVICE_MAC_ADDRESS_KEY, device.getAddress());

                    if(iDialog != null){
                        iDialog.dismiss();
                    }

                }
                // case2: creating a bond
                else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    Logger.log(LogLevel.LOG_DEBUG, "BTUtility - pairing: BOND_BONDING");
                }
                // case3: breaking a bond
                else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Logger.log(LogLevel.LOG_DEBUG, "BTUtility - pairing: BOND_NONE");

                    if(iDialog != null){
                        iDialog.dismiss();
                    }
                }
            }
        }
    };

    // Create a BroadcastReceiver for ACTION_SCAN_MODE_CHANGED.
    private final BroadcastReceiver discoverableBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);

                switch (mode) {
                    // Device is in Discoverable Mode
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: enabled");
                        break;

                    // Device not in discoverable mode, but able to receive connections
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: disabled, able to receive connection");
                        break;

                    // Device not able to receive connections
                    case BluetoothAdapter.SCAN_MODE_NONE:
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: disabled, not able to receive connections");
                        break;

                    // Device trying to connect
                    case BluetoothAdapter.STATE_CONNECTING:
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: connecting...");
                        break;

                    // Device is connected
                    case BluetoothAdapter.STATE_CONNECTED:
                        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - discoverability: connected");
                        break;
                }
            }
        }
    };

    /**
     * Registered at the start of every setup and kept until setupResponse unregisters them, so
     * they cover the whole selection and pairing phase.
     */
    private void registerPairingAndDiscoverableReceivers() {

        //registering broadcast receiver for pairing changes
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(pairingBroadcastReceiver, intentFilter);

        //broadcast receiver for discoverability
        IntentFilter intentFilter2 = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mContext.registerReceiver(discoverableBroadcastReceiver, intentFilter2);

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and one try covers all three calls. The discovery receiver is unregistered last because it
     * is usually already removed by the dialog's dismiss listener; its exception then comes after
     * the other two are gone.
     */
    private void unregisterReceivers() {

        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - unregisterReceivers: unregistering");
        try {
            mContext.unregisterReceiver(discoverableBroadcastReceiver);
            mContext.unregisterReceiver(pairingBroadcastReceiver);
            mContext.unregisterReceiver(discoveryBroadcastReceiver);
        }catch(IllegalArgumentException  e){
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - unregisterReceivers: exception: " + e);
        }

    }

    /**
     * Result shape: index 0 holds the status and index 1 holds the map, which is deviceConfig
     * itself rather than a copy. Every exit of setupBTDevice passes through here so the receivers
     * are released.
     */
    private ArrayList<Object> setupResponse(BluetoothSetupStatus status, HashMap<String,String> map){

        ArrayList<Object> mArray = new ArrayList<>();
        mArray.add(status);
        mArray.add(map);
        unregisterReceivers();
        return mArray;
    }

    /**
     * Blocks on latches while dialogs run on the UI thread, so it must be called off the main
     * thread. Otherwise runOnUiThread runs the dialog code inline, and the await then stops the
     * thread that would deliver the dismissal.
     */
    public ArrayList<Object> setupBTDevice(boolean isBTPANRequest, PsdkDeviceInformation mSaveState) {

        //prepare broadcastListeners
        registerPairingAndDiscoverableReceivers();
        // Reset before any checks so that early failures return an empty map rather than values
        // from an earlier run.
        deviceConfig.clear();
        mBTDevices.clear();

        //-----Device State Verification-----//

        //check if apps has BT initialized and enabled
        try {
            if(!isEnabled()){

                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice:  Bluetooth not enabled " + BluetoothSetupStatus.BT_NOT_ENABLED);
                showToast(mContext.getResources().getString(R.string.bt_not_enabled));
                // Bluetooth off and Bluetooth absent both return BT_NOT_ENABLED; only the toast
                // text tells them apart.
                return setupResponse(BluetoothSetupStatus.BT_NOT_ENABLED, deviceConfig);
            }

        } catch (Exception e) {
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: exception: "+ e.getMessage());
            showToast(mContext.getResources().getString(R.string.bt_not_available));
            return setupResponse(BluetoothSetupStatus.BT_NOT_ENABLED, deviceConfig);
        }

        //-----Device Selection-----//

        if(mSaveState == null || mSaveState.getMacAddress() == null || mSaveState.getMacAddress().isEmpty()){

            // user never selected any device for this app

            CountDownLatch latch = new CountDownLatch(1);

            ((Activity)mContext).runOnUiThread(() -> {

                 // The dialog is created on the UI thread and its list view is published through
                 // generalLV for showPairedDevices and the discovery receiver.
                 Dialog dialog = new Dialog(mContext);
                 iDialog = dialog;
                 dialog.setContentView(R.layout.bt_auto);
                 generalLV = (ListView) dialog.findViewById(R.id.bt_items_list);
                 TextView title = (TextView) dialog.findViewById(R.id.bt_title_text);
                 BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                 // With no bonded devices the list shows a live discovery scan; otherwise it shows
                 // only bonded devices and no scan is started.
                 if(mBluetoothAdapter.getBondedDevices().isEmpty()) { // we are not paired with any device
                     dialog.setTitle(mContext.getResources().getString(R.string.discovered_devices));
                     title.setText(mContext.getResources().getString(R.string.discovered_devices));
                     discover();
                 }else{ // we are paired with a bluetooth device
                     dialog.setTitle(mContext.getResources().getString(R.string.paired_devices));
                     title.setText(mContext.getResources().getString(R.string.paired_devices));
                     showPairedDevices();
                 }

                 // Discoverability is requested in both cases, so the other device can also
                 // initiate pairing.
                 enableDiscoverability();

                 // Whatever closes the dialog (item click, bond result or the user backing out)
                 // ends up here, stopping discovery updates and releasing the setup thread.
                 dialog.setOnDismissListener(dialogInterface -> {
                     // On dialog dismiss, allow execution to continue in the waiting thread
                     try{
                        mContext.unregisterReceiver(discoveryBroadcastReceiver);
                     }catch(Exception e){
                         Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: discoveryBroadcastReceiver is not registered");
                     }

                     mBTDevices.clear();
                     latch.countDown(); // Decrement the latch count on dialog dismiss

                 });

                 dialog.show(); // show dialog
             });

            // If interrupted, setup continues with whatever deviceConfig holds at that moment.
            try {
                // Wait for the dialog to be dismissed.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }else{
            //user has previously selected a device
            deviceConfig.put(DEVICE_MAC_ADDRESS_KEY,mSaveState.getMacAddress());

            // A device saved as "tcpip" brings its stored address, which later lets the BTPAN
            // branch skip the ARP lookup.
            if(mSaveState.getConnectionType().equals("tcpip")){
                //the saved device was used as BTPAN
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: was used as BTPAN");

                deviceConfig.put(DEVICE_ADDRESS_KEY, mSaveState.getAddress());
            }

            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: from saved state " + deviceConfig);

            // check from saved device if still paired

            if(!isDevicePaired(deviceConfig.get(DEVICE_MAC_ADDRESS_KEY))){
                //we don't have this device paired anymore
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: saved device not paired");
                showToast(mContext.getResources().getString(R.string.saved_device_not_paired));
                // The saved MAC is no longer bonded; its value is still returned in the map
                // alongside the failure status.
                return setupResponse(BluetoothSetupStatus.SAVED_DEVICE_NOT_CONNECTED, deviceConfig);
            }
        }

        //check whether a device has been selected
        if (deviceConfig.get(DEVICE_MAC_ADDRESS_KEY) == null || deviceConfig.get(DEVICE_MAC_ADDRESS_KEY).isEmpty()) {
            // no device was selected
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: no device was selected");
            // Reached when the dialog closed without a selection, for example the user backing out
            // or a BOND_NONE result.
            showToast(mContext.getResources().getString(R.string.no_suitable_device));
            return setupResponse(BluetoothSetupStatus.SAVED_DEVICE_NOT_CONNECTED, deviceConfig);
        }

        //----- End Devices Selection-----//
        //----- BTPAN Setup -----//

        Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: got a selected device " + deviceConfig);

        //in this point, we either have saved device, or we newly selected it.
        //now need to verify if this request is BTPAN

        if(!isBTPANRequest){

            // Plain Bluetooth needs no network checks; success carries just the MAC and connection
            // type "bluetooth".
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: not a BTPAN prepare request");
            deviceConfig.put(DEVICE_CONNECTION_TYPE_KEY, BLUETOOTH_CONNECTION);
            return setupResponse(BluetoothSetupStatus.SUCCESS, deviceConfig);

        }else{

            // BTPAN shows an info dialog first and waits until OK or any other dismissal before
            // checking the network.
            CountDownLatch latch = new CountDownLatch(1);

            ((Activity)mContext).runOnUiThread(() -> {

                Dialog dialog = new Dialog(mContext);
                iDialog = dialog;
                dialog.setContentView(R.layout.info);
                Button okButton = (Button) dialog.findViewById(R.id.bt_info_ok);
                dialog.setTitle(mContext.getResources().getString(R.string.info));
                okButton.setOnClickListener((View.OnClickListener)(view) -> {
                    // Dismissing through iDialog triggers the listener below, which counts down
                    // the latch.
                    iDialog.dismiss();
                });

                dialog.setOnDismissListener(dialogInterface -> {
                    latch.countDown(); // Decrement the latch count on dialog dismiss
                });

                dialog.show(); // show dialog
            });

            try {
                // Wait for the dialog to be dismissed.
                latch.await();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean isBTPANUp = false;

        // BTPAN counts as up only when bt-pan has an IPv4 address; an IPv6-only interface fails
        // with TETHERING_NOT_ENABLED.
        Map<String, String> mMap = getPanInterfaceInfo();
        if(mMap.containsKey("ipv4")){
            //we have BTPAN up
            isBTPANUp = true;
        }

        //checking if BTPAN is working
        if(!isBTPANUp){
            //we have device selected and paired, prepare BTPAN setup, but networking is not available
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: no IPv4 BTPAN interface");
            showToast(mContext.getResources().getString(R.string.net_not_tethered));
            return setupResponse(BluetoothSetupStatus.TETHERING_NOT_ENABLED, deviceConfig);
        }

        //if BTPAN is up, this can be a first time or saved state device, meaning if we have already
        //the ip stored, then its already set for us to use
        if(deviceConfig.get(DEVICE_ADDRESS_KEY) != null && !deviceConfig.get(DEVICE_ADDRESS_KEY).isEmpty()){
            //We have the IP assigned and ready to be used, return
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: has IP assigned and ready to use");
            deviceConfig.put(DEVICE_CONNECTION_TYPE_KEY,TCP_IP_CONNECTION);
            deviceConfig.put(DEVICE_ADDRESS_TYPE_KEY, DEVICE_ADDRESS_TYPE_BTPAN);

            return setupResponse(BluetoothSetupStatus.SUCCESS, deviceConfig);
        }else{

            //first time, we need to match a target IP
            selectedIP = getIPForMacAddress(deviceConfig.get(DEVICE_MAC_ADDRESS_KEY));

            if(selectedIP == null){
                //no suitable IP found
                Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: No suitable ip found or selected");
                showToast(mContext.getResources().getString(R.string.no_ip_selected));
                // No bt-pan IPv4 neighbour matched the MAC, so setup reports NETWORK_SCAN_FAILED
                // with only the MAC in the map.
                return setupResponse(BluetoothSetupStatus.NETWORK_SCAN_FAILED, deviceConfig);
            }

            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: selected ip " + selectedIP);

            // A full BTPAN result holds four entries: MAC, address, connection type "tcpip" and
            // address type "BTPAN".
            deviceConfig.put(DEVICE_ADDRESS_KEY,selectedIP);
            deviceConfig.put(DEVICE_CONNECTION_TYPE_KEY,TCP_IP_CONNECTION);
            deviceConfig.put(DEVICE_ADDRESS_TYPE_KEY, DEVICE_ADDRESS_TYPE_BTPAN);

            //returning success with our new device
            Logger.log(LogLevel.LOG_DEBUG, "BTUtility - setupBTDevice: device has been selected and ready " + deviceConfig);

            return setupResponse(BluetoothSetupStatus.SUCCESS, deviceConfig);
        }

    }
}
