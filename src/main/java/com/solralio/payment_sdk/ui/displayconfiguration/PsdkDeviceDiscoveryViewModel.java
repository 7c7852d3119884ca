/*
 * Runs device discovery across USB, Bluetooth and network scans, and publishes the results as live
 * data and observable flags for the display-configuration screen. Every source reports through a
 * listener into notifyDeviceFound. That method moves the call to the main thread, drops reports
 * from sources that are off, and adds, updates or removes rows in a TreeMap keyed by unique id,
 * whose values view is published as the displayed list. Turning a source off flushes its rows.
 * Selecting a row records it among the known devices and passes its information to the payment
 * SDK.
 */
package com.solralio.payment_sdk.ui.displayconfiguration;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.solralio.payment_sdk.ConnectionStatus;
import com.solralio.payment_sdk.DeviceScanListenerInterface;
import com.solralio.payment_sdk.DeviceScannerInterface;
import com.solralio.payment_sdk.PaymentDeviceState;
import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.platform.connection.AndroidConnection;
import com.solralio.platform.connection.BTConnection;
import com.solralio.platform.connection.USBConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PsdkDeviceDiscoveryViewModel extends PsdkBaseViewModel {
	private static final String TAG = "PsdkDeviceDiscoveryViewModel";

	// Live information about discoverable devices
	private final MutableLiveData<Collection<PsdkDeviceInformationRow>> mKnownDevices;
	/**
	 * Holds mDiscoveredDevices.values(), a live view of that map. The map's edits show through the
	 * view, so setValue after a change serves only to notify observers.
	 */
	private final MutableLiveData<Collection<PsdkDeviceInformationRow>> mDisplayedDevices;
	private final ObservableBoolean mHasSelectedDevice;

	// Enablement information for options
	private final ObservableBoolean mIsUsbEnabled;
	private final ObservableBoolean mIsBluetoothEnabled;
	private final ObservableBoolean mIsNetworkEnabled;

	// Discoverable device connections
	private final USBConnection mUsbConnection;
	private final BTConnection mBluetoothConnection;
	private final UsbListener mUsbListener;
	private final BluetoothListener mBluetoothListener;
	private final NetworkListener mNetworkListener;

	// Connectivity state
        public Boolean mUsbDiscovery = false;
        public Boolean mBluetoothDiscovery = false;
        public Boolean mNetworkDiscovery = false;

	// Special collections for Android-dependent connections
	private final TreeMap<String, PsdkDeviceInformationRow> mDiscoveredDevices;
	private final HashMap<String, UsbDevice> mUsbDevices;
	private final HashMap<String, BluetoothDevice> mBluetoothDevices;

	/**
	 * Not final because setKnownDevices replaces it. Reports for ids found here update the stored
	 * row in place rather than creating a new one in mDiscoveredDevices.
	 */
	private TreeMap<String, PsdkDeviceInformationRow> mKnownDevicesTree;

	/**
	 * Options passed to StartScan: either empty or one service-discovery entry.
	 */
	private final HashMap<String, String> mConfigMap;


	public PsdkDeviceDiscoveryViewModel(Application application) {
		super(application);

		this.mKnownDevices = new MutableLiveData<>();
		this.mDisplayedDevices = new MutableLiveData<>();
		this.mHasSelectedDevice = new ObservableBoolean(false);
		this.mIsUsbEnabled = new ObservableBoolean(false);
		this.mIsBluetoothEnabled = new ObservableBoolean(false);
		this.mIsNetworkEnabled = new ObservableBoolean(false);

		this.mUsbConnection = new USBConnection();
		this.mBluetoothConnection = new BTConnection(application);
		this.mUsbListener = new UsbListener();
		this.mBluetoothListener = new BluetoothListener();
		this.mNetworkListener = new NetworkListener();

		this.mDiscoveredDevices = new TreeMap<>();

		// Published once here, so observers see the empty list before any scan reports.
		this.mDisplayedDevices.setValue(this.mDiscoveredDevices.values());

		this.mUsbDevices = new HashMap<>();
		this.mBluetoothDevices = new HashMap<>();
		this.mKnownDevicesTree = new TreeMap<>();
		this.mConfigMap = new HashMap<>();
	}


	//region Data accessors

	/**
	 * @return Live collection of known devices
	 */
	/* package-private */ MutableLiveData<Collection<PsdkDeviceInformationRow>> getKnownDevices() {
		return this.mKnownDevices;
	}

	/**
	 * @return Live collection of displayed devices
	 */
	/* package-private */ MutableLiveData<Collection<PsdkDeviceInformationRow>> getDisplayedDevices() {
		return this.mDisplayedDevices;
	}

	/**
	 * @return The status of a device selection
	 */
	/* package-private */ ObservableBoolean getHasSelectedDevice() {
		return this.mHasSelectedDevice;
	}

	/**
	 * @return The status of USB enablement
	 */
	/* package-private */ ObservableBoolean getIsUsbEnabled() {
		return this.mIsUsbEnabled;
	}

	/**
	 * @return The status of Bluetooth enablement
	 */
	/* package-private */ ObservableBoolean getIsBluetoothEnabled() {
		return this.mIsBluetoothEnabled;
	}

	/**
	 * @return The status of Network enablement
	 */
	/* package-private */ ObservableBoolean getIsNetworkEnabled() {
		return this.mIsNetworkEnabled;
	}

	//endregion

	//region Public interfaces

	/**
	 * Reset USB, Bluetooth and network discovery to the disabled state
	 */
	/* package-private */ void startDiscovery(Activity activity) {
		// Every source is turned off here. Each Observable flag is cleared alongside its discovery
		// call so the UI switches match the state.
		this.mIsUsbEnabled.set(false);
		updateUsbDiscovery(false, activity);

		this.mIsBluetoothEnabled.set(false);
		updateBluetoothDiscovery(false, activity);

		// Both calls end the network scan and flush network rows. The second call leaves
		// mConfigMap holding the service-discovery entry.
		updateNetworkDiscovery(false, false, activity);
		updateNetworkDiscovery(false, true, activity);
	}

	/**
	 * Enable/disable USB discovery
	 */
	/* package-private */ void updateUsbDiscovery(Boolean enabled, Activity activity) {
		// The flag is set before discover runs, so reports that arrive during discovery pass the
		// filter in notifyDeviceFound.
		this.mUsbDiscovery = enabled;

		if (enabled) {
			this.mUsbConnection.discover(activity, this.mUsbListener);
		} else {
			flushLiveData(PsdkDeviceInformationRow.ConnectionType.USB);
		}
	}

	/**
	 * Enable/disable Bluetooth discovery
	 */
	/* package-private */ void updateBluetoothDiscovery(Boolean enabled, Activity activity) {
		this.mBluetoothDiscovery = enabled;

		if (enabled) {
			this.mBluetoothConnection.discover(activity, this.mBluetoothListener);
		} else {
			// Late reports that come after the cancel are still dropped, because
			// mBluetoothDiscovery is already false.
			this.mBluetoothConnection.cancelDiscovery();
			flushLiveData(PsdkDeviceInformationRow.ConnectionType.BLUETOOTH);
		}
	}

	/**
	 * Enable/disable Network discovery
	 */
	/* package-private */ void updateNetworkDiscovery(Boolean enabled, Boolean allowAllAddresses, Activity activity) {
		this.mNetworkDiscovery = enabled;

		// true adds NETWORK_CONFIGURATION_KEY=ServiceDiscovery; false empties the map so the scan
		// gets no options.
		if (allowAllAddresses) {
			this.mConfigMap.put("NETWORK_CONFIGURATION_KEY", "ServiceDiscovery");
		} else {
			this.mConfigMap.clear();
		}

		if (enabled) {
			getDeviceScanner().StartScan(this.mNetworkListener, mConfigMap);
		} else {
			getDeviceScanner().EndScan();
			flushLiveData(PsdkDeviceInformationRow.ConnectionType.NETWORK);
		}
	}

	/**
	 * Initiate a connection to a specific device
	 *
	 * @param row A device information record corresponding to a device to connect to
	 */
	/* package-private */ void selectDevice(PsdkDeviceInformationRow row) {
		// Needs a non-null row, connection type and value. The value is the unique id that
		// notifyDeviceFound stored in the row.
		if (row != null) {
			PsdkDeviceInformationRow.ConnectionType connectionType = row.getConnectionType();
			String value = row.getValue().get();

			if (connectionType != null && value != null) {
				this.mHasSelectedDevice.set(true);

				// USB needs no extra step. Bluetooth selects the device by address. Network ends
				// the scan, so no further network rows arrive until discovery is turned on again.
				switch (row.getConnectionType()) {
					case USB: {
						break;
					}

					case BLUETOOTH: {
						this.mBluetoothConnection.selectDevice(value);
						break;
					}

					case NETWORK: {
						getDeviceScanner().EndScan();
						break;
					}
				}

				// Stored under the unique id, so later reports for that id update this row instead
				// of adding a new one to the displayed list.
				mKnownDevicesTree.put(value, row);
				getPaymentSdk().UseDevice(row.getDeviceInformation(), true);
			}
		}
	}

	/**
	 * @return The USB communications interface
	 */
	/* package-private */ USBConnection getUsbConnection() {
		return this.mUsbConnection;
	}

	/**
	 * @return The Bluetooth communications interface
	 */
	/* package-private */ BTConnection getBluetoothConnection() {
		return this.mBluetoothConnection;
	}

	/**
	 * @return The Network communications interface
	 */
	/* package-private */ DeviceScannerInterface getNetworkConnection() {
		return getDeviceScanner();
	}

	public PsdkDeviceDiscoveryViewModel.NetworkListener getNetworkListener() {
		return this.mNetworkListener;
	}

	public void setKnownDevices(TreeMap<String, PsdkDeviceInformationRow> knownDevices) {
		this.mKnownDevicesTree = knownDevices;
		// Keeps the given map itself rather than a copy and publishes its values view. This is the
		// only setValue on mKnownDevices. knownDevices must not be null.
		this.mKnownDevices.setValue(knownDevices.values());
	}

	//endregion

	private void flushLiveData(PsdkDeviceInformationRow.ConnectionType connectionType) {
		// Clear the live data regardless of connection status
		Iterator<Map.Entry<String, PsdkDeviceInformationRow>> iterator = mDiscoveredDevices.entrySet().iterator();
		while (iterator.hasNext()) {
			PsdkDeviceInformationRow row = iterator.next().getValue();
			if (row.getConnectionType() == connectionType) {
				iterator.remove();
			}
		}

		// Republished even if nothing was removed.
		this.mDisplayedDevices.setValue(mDiscoveredDevices.values());
	}

	private void notifyDeviceFound(
		PsdkDeviceInformationRow.ConnectionType connectionType,
		String uniqueId,
		String humanReadableId,
		EnumSet<ConnectionStatus> status,
        PsdkDeviceInformation devInfo) {

		Log.d(TAG, "notifyDeviceFound " + uniqueId + " - " + humanReadableId + ". status: " + status);

		// Do not allow a background change to the display model.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() ->
				notifyDeviceFound(connectionType, uniqueId, humanReadableId, status, devInfo));
			return;
		}

		// Do not allow unselected device to show up
		if ((connectionType == PsdkDeviceInformationRow.ConnectionType.USB) && !mUsbDiscovery ||
			(connectionType == PsdkDeviceInformationRow.ConnectionType.BLUETOOTH) && !mBluetoothDiscovery ||
			(connectionType == PsdkDeviceInformationRow.ConnectionType.NETWORK) && !mNetworkDiscovery)
		{
			return;
		}

		// Handle connected status explicitly
		if (status.contains(ConnectionStatus.CONNECTED)) {
			this.mHasSelectedDevice.set(true);

			PsdkDeviceInformationRow deviceInfo = this.mDiscoveredDevices.get(uniqueId);
			if (deviceInfo != null) {
				this.mKnownDevicesTree.put(uniqueId, deviceInfo);
			}

			return;
		}
		
		// Create new record if need or get existing record to update
		PsdkDeviceInformationRow row;
		boolean update = false;

		// Lookup order is known devices first, then discovered devices, and otherwise a new row. A
		// known row that is not in mDiscoveredDevices is updated but does not appear in the
		// displayed list.
		if (mKnownDevicesTree.containsKey(uniqueId)) {
			row = mKnownDevicesTree.get(uniqueId);
		} else {
			if (this.mDiscoveredDevices.containsKey(uniqueId)) {
				row = this.mDiscoveredDevices.get(uniqueId);
			} else {
				// A lost notice for a device that was never recorded is ignored
				if (status.isEmpty()) return;

				// Add new

				row = new PsdkDeviceInformationRow();
				this.mDiscoveredDevices.put(uniqueId, row);
				update = true;
			}
		}

		// All fields are overwritten. A network lost notice passes a null title and null info, so
		// a known row receiving one keeps those nulls in the known tree.
		row.setTitle(humanReadableId);
		row.setValue(uniqueId);
		row.setConnectionType(connectionType);
		row.setDeviceInformation(devInfo);

		// Remove lost devices immediately
		if (status.isEmpty()) {
			// For a known row that was never discovered this remove changes nothing, but the list
			// is still republished.
			this.mDiscoveredDevices.remove(uniqueId);
			update = true;
		}

		// An update to an existing row sets no flag here. Only additions and removals call
		// setValue.
		if (update) {
			this.mDisplayedDevices.setValue(this.mDiscoveredDevices.values());
		}
	}

	//region Source specific connection listeners

	private abstract class DiscoveryListener<T> implements AndroidConnection.Callback<T> {
		/**
		 * Each subclass supplies the connection type, the key used as the unique id, and the text
		 * used as the title.
		 */
		abstract PsdkDeviceInformationRow.ConnectionType getConnectionType();

		abstract String getId(T data);

		abstract String getDescription(T data);

		@Override
		public void deviceFound(T data) {
			// Only the lowercased connection type and the id are filled in. The rest are empty
			// strings, false, empty lists and 0.
			PsdkDeviceInformation information = new PsdkDeviceInformation(
					this.getConnectionType().toString().toLowerCase(),
					this.getId(data),
					"",
					"",
					"",
					"",
					Boolean.FALSE,
					"",
					"",
					"",
					"",
					PaymentDeviceState.CONNECTED,
					false,
					new ArrayList<>(),
					"",
					new ArrayList<>(),
					0);

			PsdkDeviceDiscoveryViewModel.this.notifyDeviceFound(this.getConnectionType(), this.getId(data),
					this.getDescription(data), EnumSet.of(ConnectionStatus.AVAILABLE), information);
		}

		/**
		 * An empty status with null info sends notifyDeviceFound down the removal path.
		 */
		public void deviceLost(T data) {
			PsdkDeviceDiscoveryViewModel.this.notifyDeviceFound(this.getConnectionType(), this.getId(data),
					this.getDescription(data), EnumSet.noneOf(ConnectionStatus.class), null);
		}

		@Override
		public void connectionChanged(EnumSet<ConnectionStatus> status, T device) {
			// A connection without a device (e.g. discovery refused for lack of permission) names
			// no row.
			if (device == null) {
				return;
			}

			// The status is passed through unchanged, so CONNECTED takes the selection branch and
			// an empty set removes the row.
			PsdkDeviceInformation information = new PsdkDeviceInformation(
					this.getConnectionType().toString().toLowerCase(),
					this.getId(device),
					"",
					"",
					"",
					"",
					Boolean.FALSE,
					"",
					"",
					"",
					"",
					PaymentDeviceState.CONNECTED,
					false,
					new ArrayList<>(),
					"",
					new ArrayList<>(),
					0);

			PsdkDeviceDiscoveryViewModel.this.notifyDeviceFound(this.getConnectionType(), getId(device),
					getDescription(device), status, information);
		}
	}

	private class UsbListener extends DiscoveryListener<UsbDevice> {
		@Override
		PsdkDeviceInformationRow.ConnectionType getConnectionType() {
			return PsdkDeviceInformationRow.ConnectionType.USB;
		}

		@Override
		String getId(UsbDevice data) {
			// The USB serial number is the map key; the device name becomes the title.
			return data.getSerialNumber();
		}

		@Override
		String getDescription(UsbDevice data) {
			return data.getDeviceName();
		}
	}

	private class BluetoothListener extends DiscoveryListener<BluetoothDevice> {

		@Override
		PsdkDeviceInformationRow.ConnectionType getConnectionType() {
			return PsdkDeviceInformationRow.ConnectionType.BLUETOOTH;
		}

		@Override
		String getId(BluetoothDevice data) {
			// The Bluetooth address is the map key; the device name becomes the title.
			return data.getAddress();
		}

		@Override
		String getDescription(BluetoothDevice data) {
			return data.getName();
		}
	}

	/**
	 * Adapts the device scanner's callbacks; a found device's address becomes its title.
	 */
	private class NetworkListener extends DeviceScanListenerInterface {
		@Override
		public void scanStarted() {
			Log.d(TAG, "Network device scan started.");
		}

		@Override
		public void deviceFound(String id, PsdkDeviceInformation info) {
			PsdkDeviceDiscoveryViewModel.this.notifyDeviceFound(
					PsdkDeviceInformationRow.ConnectionType.NETWORK,
					id,
					info.getAddress(),
					EnumSet.of(ConnectionStatus.AVAILABLE),
					info);
		}

		@Override
		public void deviceLost(String id) {
			// Passes a null title, so the row is blanked just before it is removed.
			PsdkDeviceDiscoveryViewModel.this.notifyDeviceFound(
					PsdkDeviceInformationRow.ConnectionType.NETWORK,
					id,
					null,
					EnumSet.noneOf(ConnectionStatus.class),
					null);
		}

		@Override
		public void scanEnded(int errCode, String errText) {
			// A non-zero errCode means the scan failed. It is only logged, and mNetworkDiscovery
			// is left as it was.
			if (errCode != 0) {
				Log.w(TAG, "Error performing network scan. " + errCode + ": " + errText);
			} else {
				Log.d(TAG, "Network device scan complete.");
			}
		}
	}

	//endregion
}
