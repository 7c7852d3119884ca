/*
 * Shows the stored card terminal configurations and gathers the names of bonded Bluetooth devices,
 * which are handed to the list adapter and to the add-terminal dialog. Building the view binds the
 * controls and calls loadDevices, which shows a scanning spinner, refills the list from the
 * database and starts a Bluetooth discovery. Discovery ends one of two ways: a discovery-finished
 * event, or a 10 second timer. Either way the spinner is hidden, but only the finished event adds
 * device names. The timer is cancelled when discovery finishes and when the fragment stops.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.BluetoothDiscovery;
import no.obsavik.mobile.pos.hardware.BluetoothDiscoveryEvent;
import no.obsavik.mobile.pos.hardware.BluetoothDiscoveryListener;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.ui.adapter.AdminCardTerminalConfigAdapter;
import no.obsavik.mobile.pos.ui.dialog.AddCardTerminalDialog;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdminCardTerminalsFragment extends Fragment {

    /* Controls */
    @InjectView(R.id.admin_terminal_listview)
    ListView listView;

    @InjectView(R.id.add_terminal)
    FloatingActionButton fab;

    @InjectView(R.id.terminal_not_found)
    TextView noTerminals;

    /* ArrayList that holds the names of the paired Bluetooth devices */
    ArrayList<String> bluetoothDevices = new ArrayList<String>();

    /* list that comes from the database */
    List<CardTerminalConfig> list = new ArrayList<CardTerminalConfig>();

    private AdminCardTerminalConfigAdapter typeAdapter;
    private ProgressDialog progDialog;
    private boolean isMobile;
    private Subscription discoveryTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is enabled only when the screen layout counts as normal.
        isMobile = Utilities.isScreenLayoutNormal();
        setHasOptionsMenu(isMobile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both lists are recreated each time the view is built, so a rebuilt view starts without
        // names or configs left from earlier.
        bluetoothDevices = new ArrayList<String>();
        list = new ArrayList<CardTerminalConfig>();

        View fragView = inflater.inflate(R.layout.admin_cardterminals_fragment, container, false);
        // Binding must come before loadDevices and the click listener, because both use the
        // injected views.
        ButterKnife.inject(this, fragView);

        loadDevices();

        // The add dialog receives the device names gathered so far and this fragment as its
        // parent.
        fab.setOnClickListener(view -> {
            AddCardTerminalDialog locDialog = new AddCardTerminalDialog();
            Bundle args = new Bundle();
            args.putSerializable("bluetoothDevices", bluetoothDevices);
            locDialog.setArguments(args);
            locDialog.setParent(AdminCardTerminalsFragment.this);
            locDialog.show(getActivity().getSupportFragmentManager(), "AddCardTerminalDialog");
        });

        return fragView;
    }

    /**
     * The spinner is shown before discovery starts, so every discovery path has a dialog to
     * dismiss. Errors are caught as well as exceptions, so a failure still hides the spinner
     * instead of leaving it up.
     */
    private void loadDevices() {
	    try {
            showProgressDialog(getString(R.string.scanning), false);
            refreshListView();
            discoverDevices();
        } catch (Exception e) {
	        Log.e("AdminTerminalsFragment", e.getMessage(), e);
            e.printStackTrace();
            hideProgressDialog();
        } catch (Error e) {
	        Log.e("AdminTerminalsFragment", e.getMessage(), e);
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Only the map's values are kept. The keys are discarded, and the list order follows the map's
     * iteration order.
     */
    private void loadStoredDevices() {
        Map<String, CardTerminalConfig> map = DbAPI.loadCardTerminalConfigs();
        list = new ArrayList<>();
        list.addAll(map.values());
    }

    /**
     * Nothing is added when discovery is null or still running. A name is added only if its device
     * is bonded, the name is non-blank and it is not already listed. For example, two bonded
     * devices with the same name give a single entry.
     */
    private void fillDevices(BluetoothDiscovery bluetoothDiscovery) {
        if (bluetoothDiscovery != null && bluetoothDiscovery.isIdle()) {
            for (BluetoothDevice pairedDevice : bluetoothDiscovery.listPairedDevices()) {
                if (pairedDevice.getBondState() == BluetoothDevice.BOND_BONDED &&
                        pairedDevice.getName() != null &&
                        pairedDevice.getName().trim().length() > 0 &&
                        !bluetoothDevices.contains(pairedDevice.getName()))
                    bluetoothDevices.add(pairedDevice.getName());
            }
        }
    }

    private void discoverDevices() {
        try {
			final BluetoothDiscovery bluetoothDiscovery = BluetoothDiscovery.getInstance();
            // With no adapter, the spinner is hidden and no names are gathered.
            if (bluetoothDiscovery.getBluetoothAdapter() == null) {
                hideProgressDialog();
                fillDevices(null);
            } else {
                // The timer is started before the listener is registered and discovery begins, so
                // a discovery that never reports finishing still clears the spinner after 10
                // seconds.
                scheduleDiscoveryTimeout();
                bluetoothDiscovery.addListener(new BluetoothDiscoveryListener() {
                    @Override
                    public void onBluetoothDiscoveryEvent(BluetoothDiscoveryEvent event) {
                        // Other event types are ignored. Cancelling the timer stops it from firing
                        // later, and the listener removes itself so that later discoveries no
                        // longer call into this fragment.
                        if (event.getEventType().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                            cancelDiscoveryTimeout();
                            hideProgressDialog();
                            fillDevices(bluetoothDiscovery);
                            bluetoothDiscovery.removeListener(this);
                        }
                    }
                }).discoverDevices();
            }
        } catch (Exception e) {
            hideProgressDialog();
			Log.e("AdminTerminalsFragment", "Discover devices", e);
        }
    }

    private void scheduleDiscoveryTimeout() {
        // The timer emits once, after 10 seconds, on the io scheduler. It is observed on the main
        // thread because the handler touches the dialog.
        discoveryTimeout = Observable.timer(10, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("AdminTerminalsFragment", "Discover devices timeout", e);
            }

            @Override
            public void onNext(Long aLong) {
                Log.e("AdminTerminalsFragment", "Discover devices timeout");
                hideProgressDialog();
                // With a null argument this adds nothing, so after a timeout the name list stays
                // as it was.
                fillDevices(null);
            }
        });
    }

    private void cancelDiscoveryTimeout() {
        // Does nothing when no timer was ever scheduled.
        if (discoveryTimeout != null) {
            discoveryTimeout.unsubscribe();
        }
    }

    /**
     * Each call reloads configs from the database and builds a new adapter. The "no terminals"
     * text shows only when the list is empty. Exceptions are logged and swallowed, leaving
     * whatever adapter was set before.
     */
    public void refreshListView() {
        try {
            loadStoredDevices();
            typeAdapter = new AdminCardTerminalConfigAdapter(getActivity(), 0, list, bluetoothDevices);
            typeAdapter.setParent(this);
            listView.setAdapter(typeAdapter);

            if (list.size() > 0) {
                noTerminals.setVisibility(View.GONE);
            } else {
                noTerminals.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            L.e("AdminTerminalsFragment", "refreshListView", e);
        }
    }

    public void showProgressDialog(String msg, boolean cancelable) {

        // A dialog that is already showing is reused, with only its message changed. Otherwise a
        // new non-cancellable-by-touch spinner is built and shown.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.setMessage(msg);
        } else {
            progDialog = new ProgressDialog(getActivity());
            progDialog.setMessage(msg);
            progDialog.setIndeterminate(false);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(cancelable);
            progDialog.setCanceledOnTouchOutside(false);
            progDialog.show();
        }

    }

    public void hideProgressDialog() {
		Log.d("AdminTerminalsFragment", "Hide progress dialog: " + (progDialog != null));
        // The reference is kept after dismissal, so a later call dismisses the same dialog again.
        Dialog dialog = progDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the timeout from hiding the spinner after the fragment has
        // stopped.
        cancelDiscoveryTimeout();
        super.onStop();
    }

    /**
     * Returns the fragment's own list, not a copy, so callers see later additions.
     */
    public ArrayList<String> getBluetoothDevices() {
        return bluetoothDevices;
    }
}
