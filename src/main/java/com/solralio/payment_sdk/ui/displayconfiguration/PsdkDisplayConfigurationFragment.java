/*
 * Runs in one of two modes, chosen by mIsDiscovery. In discovery mode it feeds a
 * PsdkDeviceDiscoveryViewModel's displayed and known device rows into two adapters and links the
 * USB, Bluetooth, IP scanning and service discovery switches to the view model's observable
 * booleans in both directions. Once a device is selected, it finishes the host activity with
 * RESULT_OK. In configuration mode it observes the PsdkDisplayConfigurationViewModel's device rows
 * and opens the discovery activity when that list is empty or the device is forgotten. Rows are
 * bound through ViewHolder, which hides any row whose hasInformation flag is false, and callbacks
 * added to switch booleans are detached again in onDestroyView.
 */
package com.solralio.payment_sdk.ui.displayconfiguration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solralio.payment_sdk.CommerceListener2;
import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.databinding.PsdkDeviceInformationRowBinding;
import com.solralio.payment_sdk.ui.PsdkConfigurationActivity;
import com.solralio.payment_sdk.ui.StatusUi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Presents information about the configuration of the current payment device, if present. Presents a
 * list of devices available for configuration when no device is currently configured.
 *
 * <p>Use the newInstance factory method.</p>
 */
public class PsdkDisplayConfigurationFragment extends Fragment {

    private static final String TAG = PsdkDisplayConfigurationFragment.class.getSimpleName();

    /**
     * Bundle key that keeps the chosen mode across recreation of the fragment.
     */
    private static final String IS_DISCOVERY_INPROGRESS = "IS_DISCOVERY_INPROGRESS";
    public static final String EXTRA_START_DISCOVERY = "EXTRA_START_DISCOVERY";
    /**
     * The two request codes let onActivityResult tell a finished discovery activity apart from a
     * Bluetooth permission result.
     */
    private static final int DISCOVERY_REQUEST_CODE = 8000;
    private static final int BLUETOOTH_PERMISSION_CODE = 9000;

    // Caches the list of known devices, shared across fragment instances.
    private static TreeMap<String, PsdkDeviceInformationRow> mKnownDevices = new TreeMap<>();

    /**
     * Set only by newInstance; the empty constructor leaves these null, so the forget button is
     * wired only when mPsdk is present.
     */
    private PaymentSdkBase mPsdk;
    private CommerceListener2 mListener;
    private boolean mIsDiscovery;

    private PsdkDisplayConfigurationViewModel mConfigurationViewModel;

    /**
     * mAdapter backs the RecyclerView in both modes; mKnownAdapter receives the discovery view
     * model's known device rows.
     */
    private Adapter mAdapter;
    private Adapter mKnownAdapter;
    private PsdkDeviceDiscoveryViewModel mDiscoveryViewModel;
    private ProgressBar mDiscoveryProgress;
    private Switch mServiceDiscoverySwitch;
    private Switch mIpScanningSwitch;
    /**
     * Each entry detaches one SwitchBooleanObserver from its ObservableBoolean. The booleans
     * belong to the view model, which outlives the view, so without these removals they would keep
     * references to switches of a destroyed view.
     */
    private final ArrayList<Runnable> mLinkedCallbackRemovals = new ArrayList<>();

    /**
     * Use the factory method to create a PsdkDisplayConfiguration Fragment.
     *
     * @param isDiscovery True to present the device discovery UI, false to present the
     *                    display of the currently connected terminal device configuration
     * @param psdk        Payment SDK instance
     * @param listener    Commerce listener for the UI
     * @return Initialized PsdkDisplayConfigurationFragment implementation
     */
    public static PsdkDisplayConfigurationFragment newInstance(final boolean isDiscovery,
                                                               final PaymentSdkBase psdk,
                                                               final CommerceListener2 listener) {
        final PsdkDisplayConfigurationFragment fragment = new PsdkDisplayConfigurationFragment();
        fragment.mIsDiscovery = isDiscovery;
        fragment.mPsdk = psdk;
        fragment.mListener = listener;

        // ensure that the fragment is kept.
        fragment.setRetainInstance(true);

        return fragment;
    }

    public PsdkDisplayConfigurationFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Both adapters are rebuilt on every view creation, so rows reach them again only through
        // the LiveData observers registered in onActivityCreated.
        final View root = inflater.inflate(R.layout.psdk_display_configuration_fragment, container, false);
        mAdapter = new Adapter(inflater);
        mKnownAdapter = new Adapter(inflater);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        final RecyclerView recyclerView = root.findViewById(R.id.psdk_configuration_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removal runs before super so every linked callback is detached while the view still
        // exists; clearing the list keeps a later view from running stale removals.
        for (final Runnable removal : mLinkedCallbackRemovals) {
            removal.run();
        }
        mLinkedCallbackRemovals.clear();
        super.onDestroyView();
    }

    @Override public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current mode so a recreated fragment restores it in onActivityCreated.
        outState.putBoolean(IS_DISCOVERY_INPROGRESS, mIsDiscovery);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        // A saved mode overrides the value given to newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey(IS_DISCOVERY_INPROGRESS)) {
            mIsDiscovery = savedInstanceState.getBoolean(IS_DISCOVERY_INPROGRESS);
        }
        if (mIsDiscovery) {
            mDiscoveryViewModel = ViewModelProviders.of(this).get(PsdkDeviceDiscoveryViewModel.class);
            mDiscoveryViewModel.setPaymentSdk(mPsdk);
            mDiscoveryViewModel.setKnownDevices(mKnownDevices);
            LifecycleOwner owner = getViewLifecycleOwner();
            // Observers are tied to the view lifecycle owner, so they stop with the view; each
            // emission replaces the adapter's whole row list.
            mDiscoveryViewModel.getDisplayedDevices().observe(owner,
                    liveData -> mAdapter.updateLiveData(liveData));
            mDiscoveryViewModel.getKnownDevices().observe(owner,
                    liveData -> mKnownAdapter.updateLiveData(liveData));
            // Any change runs this callback, but only a change to true finishes the activity. If
            // the activity was started through startDiscoveryActivity, that RESULT_OK reaches
            // onActivityResult as a DISCOVERY_REQUEST_CODE result.
            mDiscoveryViewModel.getHasSelectedDevice()
                    .addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                        @Override
                        public void onPropertyChanged(final Observable observable, final int i) {
                            Log.d(TAG, "Has selected device has changed.");
                            if (mDiscoveryViewModel.getHasSelectedDevice().get()) {
                                final Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }
                    });

            if (view != null) {
                linkBooleanObserver(view.findViewById(R.id.psdk_switch_usb),
                        mDiscoveryViewModel.getIsUsbEnabled(),
                        DiscoveryType.USB);
                linkBooleanObserver(getView().findViewById(R.id.psdk_switch_bluetooth),
                        mDiscoveryViewModel.getIsBluetoothEnabled(),
                        DiscoveryType.BLUETOOTH);
                // Both network switches link to the same getIsNetworkEnabled boolean, so a change
                // to it sets both switches at once.
                mIpScanningSwitch = getView().findViewById(R.id.psdk_ip_scanning_network);
                linkBooleanObserver(mIpScanningSwitch,
                        mDiscoveryViewModel.getIsNetworkEnabled(),
                        DiscoveryType.IP_SCANNING);
                ((View)mIpScanningSwitch.getParent()).setVisibility(View.VISIBLE);
                mServiceDiscoverySwitch = getView().findViewById(R.id.psdk_switch_service_discovery);
                linkBooleanObserver(mServiceDiscoverySwitch,
                        mDiscoveryViewModel.getIsNetworkEnabled(),
                        DiscoveryType.SERVICE_DISCOVERY);
                ((View)(mServiceDiscoverySwitch.getParent())).setVisibility(View.VISIBLE);
                mDiscoveryProgress = view.findViewById(R.id.psdk_discovery_progress);
                mDiscoveryProgress.setVisibility(View.INVISIBLE);
            }
            // Discovery starts only on first creation; after recreation the saved state is
            // non-null, and discovery is not restarted.
            if (savedInstanceState == null) {
                mDiscoveryViewModel.startDiscovery(getActivity());
            }
        } else {
            // Configuration mode: fetchDeviceInfo is called after the observer is registered, so
            // its result is delivered to mDeviceObserver.
            mConfigurationViewModel = ViewModelProviders.of(this).get(PsdkDisplayConfigurationViewModel.class);
            mConfigurationViewModel.setPaymentSdk(mPsdk);
            mConfigurationViewModel.getDeviceInfoList().observe(getViewLifecycleOwner(),
                    mDeviceObserver);
            mConfigurationViewModel.fetchDeviceInfo();

            if (view != null && mPsdk != null) {
                // Forgetting calls UseDevice with false, empties the static cache shared by all
                // instances so the next discovery starts without known devices, and then opens
                // discovery.
                view.findViewById(R.id.psdk_forget_device).setOnClickListener( v -> {
                        mPsdk.UseDevice(mConfigurationViewModel.getDeviceInformation(), false);
                        mKnownDevices.clear();
                        startDiscoveryActivity();
                    });
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mConfigurationViewModel exists only in configuration mode, the mode that starts
        // discovery. Success refreshes the device rows and sends a setup-complete status. Any
        // other result code sends an error status with code -30.
        if (requestCode == DISCOVERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mConfigurationViewModel.fetchDeviceInfo();
            mConfigurationViewModel.notifyCommerceListener(new StatusUi("", "", "STATUS_SETUP_COMPLETE", 0));
        } else if (requestCode == DISCOVERY_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            mConfigurationViewModel.notifyCommerceListener(new StatusUi("", "STATUS_ERROR", "", -30));
        } else if (requestCode == BLUETOOTH_PERMISSION_CODE) {
            // Discovery is restarted only when permission was granted in discovery mode. Otherwise
            // the switch is unchecked, which fires onCheckedChanged with false and so turns
            // Bluetooth discovery off.
            if (resultCode == Activity.RESULT_OK && mIsDiscovery && mDiscoveryViewModel != null) {
                mDiscoveryViewModel.startDiscovery(getActivity());
            } else {
                final Switch bluetoothSwitch = getView().findViewById(R.id.psdk_switch_bluetooth);
                bluetoothSwitch.setChecked(false);
            }
        }
    }

    private void startDiscoveryActivity() {
        Log.i(TAG, "startDiscoveryActivity");

        final Intent intent = new Intent(getContext(), PsdkConfigurationActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
        // PsdkConfigurationActivity in the task; the extra asks that activity to start in
        // discovery mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_START_DISCOVERY, true);
        startActivityForResult(intent, DISCOVERY_REQUEST_CODE);
    }

    /**
     * Selects which discovery the switch toggles in onCheckedChanged; NONE falls through to the
     * default case and toggles nothing.
     */
    private enum DiscoveryType
    {
        USB,
        BLUETOOTH,
        IP_SCANNING,
        SERVICE_DISCOVERY,
        NONE
    };

    void linkBooleanObserver(@NonNull final Switch switchButton,
                             @NonNull final ObservableBoolean observableBoolean,
                             final DiscoveryType type) {
        // The initial state is set before the listener is attached, so this first setChecked never
        // reaches onCheckedChanged. Later, a boolean change sets the switch, and the switch
        // listener updates the view model.
        switchButton.setChecked(observableBoolean.get());
        final SwitchBooleanObserver observer = new SwitchBooleanObserver(switchButton, type);
        switchButton.setOnCheckedChangeListener(observer);
        observableBoolean.addOnPropertyChangedCallback(observer);
        mLinkedCallbackRemovals.add(() -> observableBoolean.removeOnPropertyChangedCallback(observer));
    }

    /**
     * One object serves both directions: as a property callback it mirrors the boolean onto the
     * switch, and as a checked-change listener it forwards user toggles to the view model.
     */
    private class SwitchBooleanObserver extends Observable.OnPropertyChangedCallback implements
            CompoundButton.OnCheckedChangeListener {

        private final Switch mSwitchButton;
        private final DiscoveryType mDiscoveryTpe;

        SwitchBooleanObserver(final Switch switchButton, final DiscoveryType type) {
            mSwitchButton = switchButton;
            mDiscoveryTpe = type;
        }

        @Override
        public void onPropertyChanged(final Observable observable, final int i) {
            if (observable instanceof ObservableBoolean) {
                // setChecked fires onCheckedChanged only when the checked state actually changes,
                // so mirroring an equal value does not call the view model again.
                mSwitchButton.setChecked((((ObservableBoolean) observable).get()));
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (mDiscoveryTpe)
            {
                case USB:
                    mDiscoveryViewModel.updateUsbDiscovery(isChecked, getActivity());
                    break;
                case BLUETOOTH:
                    // The permission request uses BLUETOOTH_PERMISSION_CODE, so its result comes
                    // back to onActivityResult; updateBluetoothDiscovery is still called right
                    // away, whatever the permission outcome.
                    if (isChecked) {
                        //Check and request Bluetooth permission
                        mDiscoveryViewModel.getBluetoothConnection().requestPermission(PsdkDisplayConfigurationFragment.this, BLUETOOTH_PERMISSION_CODE);
                    }
                    mDiscoveryViewModel.updateBluetoothDiscovery(isChecked, getActivity());
                    break;
                case IP_SCANNING:
                    // IP scanning and service discovery exclude each other: turning one on makes
                    // the other switch unclickable. The Boolean argument is FALSE here and TRUE
                    // for service discovery.
                    mServiceDiscoverySwitch.setClickable(!isChecked);
                    mDiscoveryViewModel.updateNetworkDiscovery(isChecked, Boolean.FALSE, getActivity());
                    break;
                case SERVICE_DISCOVERY:
                    mIpScanningSwitch.setClickable(!isChecked);
                    mDiscoveryViewModel.updateNetworkDiscovery(isChecked, Boolean.TRUE, getActivity());
                    break;
                default:
                    break;
            }
            // The flags are read after the update calls above, so the progress bar is visible
            // while any of USB, Bluetooth or network discovery is on, and invisible when all three
            // are off.
            if (!mDiscoveryViewModel.mUsbDiscovery
                    && !mDiscoveryViewModel.mBluetoothDiscovery
                    && !mDiscoveryViewModel.mNetworkDiscovery)
            {
                mDiscoveryProgress.setVisibility(View.INVISIBLE);
            }
            else
            {
                mDiscoveryProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mItemView;
        private PsdkDeviceInformationRow mInformationRow;
        /**
         * One callback per holder. It posts setVisibility to the UI thread through the activity
         * and is skipped with a warning when the fragment has no activity.
         */
        private final Observable.OnPropertyChangedCallback mRowCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable observable, final int propertyId) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> setVisibility());
                } else {
                    Log.w(TAG, "Unable to update row visibility, the Activity is not available.");
                }
            }
        };

        ViewHolder(@NonNull final View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            Log.d(TAG, "onClick for " + mInformationRow.print());
            // Only discovery mode selects a device; in configuration mode a click just logs the
            // row.
            if (mDiscoveryViewModel != null) {
                mDiscoveryViewModel.selectDevice(mInformationRow);
            }
        }

        void setDeviceInformationRow(final PsdkDeviceInformationRow infoRow) {
            // A recycled holder first detaches from its previous row, so a change on that row no
            // longer toggles this item view.
            if (mInformationRow != null) {
                mInformationRow.hasInformation().removeOnPropertyChangedCallback(mRowCallback);
            }
            mInformationRow = infoRow;
            setVisibility();
            // The holder's single callback moves to the row currently bound and runs
            // setVisibility against it.
            infoRow.hasInformation().addOnPropertyChangedCallback(mRowCallback);

            // The row resolves its title from resources before it is handed to the binding, so the
            // layout sees the title on first bind. Rows whose title is already set, or whose title
            // key is UNKNOWN_TITLE_KEY, keep their current title.
            final PsdkDeviceInformationRowBinding binding = DataBindingUtil.bind(mItemView);
            if (binding != null) {
                infoRow.prepareTitleValue(mItemView.getContext());
                Log.v(TAG, "setDeviceInformationRow " + infoRow.print());
                binding.setDeviceInfo(infoRow);
            } else {
                Log.d(TAG, "Set device information is missing binding for " + infoRow.print());
            }
        }

        void setVisibility() {
            // GONE also removes the row's space from the list, so rows without information leave
            // no gaps.
            mItemView.setVisibility(mInformationRow.hasInformation().get() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In configuration mode, an empty list means no device is configured, so discovery is started
     * instead of showing details. For a non-empty list it shows the modify container and the
     * device info heading, and hides the discovered devices heading.
     */
    final Observer<ArrayList<PsdkDeviceInformationRow>> mDeviceObserver = new Observer<ArrayList<PsdkDeviceInformationRow>>() {
        @Override public void onChanged(final ArrayList<PsdkDeviceInformationRow> infoRows) {

            final View view = getView();
            mAdapter.updateLiveData(infoRows);
            if (infoRows.isEmpty()) {
                startDiscoveryActivity();
            } else if (view != null){ // Set up configuration UI
                view.findViewById(R.id.psdk_modify_devices_container)
                        .setVisibility(View.VISIBLE);
                TextView viewInfoText = view.findViewById(R.id.psdk_device_info_text);
                viewInfoText.setText(getString(R.string.psdk_device_info));
                viewInfoText.setVisibility(View.VISIBLE);
                TextView viewDiscoveredDeviceText = view.findViewById(R.id.psdk_discovered_devices);
                viewDiscoveredDeviceText.setVisibility(View.GONE);
            }
        }
    };

    private class Adapter extends RecyclerView.Adapter<PsdkDisplayConfigurationFragment.ViewHolder> {

        private final LayoutInflater mInflater;
        private ArrayList<PsdkDeviceInformationRow> mRows;

        Adapter(final LayoutInflater inflater) {
            mInflater = inflater;
            mRows = new ArrayList<>(0);
        }

        void updateLiveData(final Collection<PsdkDeviceInformationRow> liveData) {
            // The collection is copied into a new list, so later changes to the source, such as
            // the shared known devices map, show up only on the next update. notifyDataSetChanged
            // then rebinds every visible holder.
            mRows = new ArrayList<>(liveData);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PsdkDisplayConfigurationFragment.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View itemView = mInflater.inflate(R.layout.psdk_device_information_row, parent, false);
            return new PsdkDisplayConfigurationFragment.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final PsdkDisplayConfigurationFragment.ViewHolder holder, final int position) {
            // position comes from getItemCount, so it is always within mRows; each bind moves the
            // holder's visibility callback to the new row.
            final PsdkDeviceInformationRow infoRow = mRows.get(position);
            Log.v(TAG, String.format("onBindViewHolder %d %s", position, infoRow.print()));
            holder.setDeviceInformationRow(infoRow);
        }

        @Override
        public int getItemCount() {
            return mRows != null ? mRows.size() : 0;
        }
    }
}
