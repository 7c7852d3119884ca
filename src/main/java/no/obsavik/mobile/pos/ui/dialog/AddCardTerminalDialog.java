/*
 * Shows a form dialog that creates or edits one card terminal configuration and stores it through
 * DbAPI. onCreateDialog inflates the layout, loads a stored config when a uuid argument is given,
 * and takes an optional list of Bluetooth device names. It fills the spinners from the connection
 * and provider enums and, for a loaded config, prefills the fields. Picking a connection type
 * shows one of three wrappers (network, service, Bluetooth), each with its own provider spinner
 * and save button, and provider choices change hints and which extra fields appear. Each save
 * button runs isValid, writes name, type, provider and a new property map into the shared config,
 * saves it, asks the parent fragment to refresh its list and dismisses, so setParent must be
 * called before any save.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConnectionType;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProvider;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.AdminCardTerminalsFragment;

/**
 * Dialog managed as a fragment; every view is looked up once in onCreateDialog and kept in fields
 * that the listeners, the save handlers and isValid read when their events fire.
 */
public class AddCardTerminalDialog extends DialogFragment {

    /**
     * Gets refreshListView after every successful save; stays null until setParent is called.
     */
    AdminCardTerminalsFragment parent;
    /**
     * Config being edited: empty for a new terminal, replaced by the stored one when a uuid
     * argument loads it, and the object each save handler fills in and passes to DbAPI.
     */
    CardTerminalConfig config = new CardTerminalConfig();
    /**
     * Display strings of every connection type in enum order; a spinner position is an index into
     * this list, both when a selection arrives and when the prefill looks up the stored type.
     */
    List<String> connectionTypes = new ArrayList<>();
    /**
     * The three provider lists are replaced in onCreateDialog by fixed-size lists; their order
     * sets the spinner positions, and a stored provider string is found again by indexOf on the
     * same list.
     */
    List<String> providersForNetwork = new ArrayList<>();
    List<String> providersForService = new ArrayList<>();
    List<String> providersForBluetooth = new ArrayList<>();
    /**
     * Bluetooth device names from the arguments; left empty when none are given, and an empty list
     * keeps the Bluetooth save button disabled unless SUMUP is chosen.
     */
    List<String> devicesForBluetooth = new ArrayList<>();

    LinearLayout mLinearLayout;
    TextInputLayout terminalNameLayout;
    TextInputEditText terminalName;
    TextInputEditText terminalIp;
    TextInputLayout terminalIpLayout;

    LinearLayout terminalAdditionalNetworkHolder;
    TextInputLayout terminalAdditionalLayoutNetwork;
    TextInputEditText terminalAdditionalNetwork;

    TextInputEditText terminalServiceParam;
    TextInputLayout terminalServiceParamLayout;
    TextInputLayout terminalAdditionalLayoutBluetooth;
    TextInputEditText terminalAdditionalBluetooth;
    SmartMaterialSpinner connection;
    SmartMaterialSpinner providerNetwork;
    SmartMaterialSpinner providerBluetooth;
    SmartMaterialSpinner providerService;
    SmartMaterialSpinner deviceBluetooth;
    LinearLayout networkWrapper;
    LinearLayout bluetoothWrapper;
    LinearLayout serviceWrapper;
    Button saveNetwork;
    Button saveBluettoth;
    Button saveService;
    LinearLayout terminalMultiBaxHolder;
    CheckBox terminalMultiBax;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Stays null unless a stored config is found, and that null skips the whole prefill block
        // further down.
        CardTerminalConnectionType connectionType = null;

        View view = inflater.inflate(R.layout.add_card_terminal_dialog, null);

        // Each view below is kept in a field so that listeners created later in this method, and
        // isValid, can reach it.
        mLinearLayout = (LinearLayout) view.findViewById(R.id.terminal_form_holder);
        terminalNameLayout = (TextInputLayout) view.findViewById(R.id.terminal_name_layout);
        terminalName = (TextInputEditText) view.findViewById(R.id.terminal_name);
        connection = (SmartMaterialSpinner) view.findViewById(R.id.terminal_connection);
        providerNetwork = (SmartMaterialSpinner) view.findViewById(R.id.terminal_provider_net);
        providerBluetooth = (SmartMaterialSpinner) view.findViewById(R.id.terminal_provider_bt);
        providerService = (SmartMaterialSpinner) view.findViewById(R.id.terminal_provider_service);
        networkWrapper = (LinearLayout) view.findViewById(R.id.terminal_network_holder);
        bluetoothWrapper = (LinearLayout) view.findViewById(R.id.terminal_bluetooth_holder);
        serviceWrapper = (LinearLayout) view.findViewById(R.id.terminal_service_holder);
        deviceBluetooth = (SmartMaterialSpinner) view.findViewById(R.id.terminal_device_bt);
        terminalIpLayout = (TextInputLayout) view.findViewById(R.id.terminal_ip_layout);
        terminalIp = (TextInputEditText) view.findViewById(R.id.terminal_ip);
        terminalAdditionalNetworkHolder = (LinearLayout) view.findViewById(R.id.terminal_additional_holder_network);
        terminalAdditionalLayoutNetwork = (TextInputLayout) view.findViewById(R.id.terminal_additional_layout_network);
        terminalAdditionalNetwork = (TextInputEditText) view.findViewById(R.id.terminal_additional_network);
        terminalAdditionalLayoutBluetooth = (TextInputLayout) view.findViewById(R.id.terminal_additional_layout_bt);
        terminalAdditionalBluetooth = (TextInputEditText) view.findViewById(R.id.terminal_additional_bt);
        terminalServiceParamLayout = (TextInputLayout) view.findViewById(R.id.terminal_service_param_layout);
        terminalServiceParam = (TextInputEditText) view.findViewById(R.id.terminal_service_param);
        terminalMultiBaxHolder = (LinearLayout) view.findViewById(R.id.multibax_holder);
        terminalMultiBax = (CheckBox) view.findViewById(R.id.terminal_multiBax);
        terminalMultiBaxHolder = (LinearLayout) view.findViewById(R.id.multibax_holder);
        terminalMultiBax = (CheckBox) view.findViewById(R.id.terminal_multiBax);

        // One save button per wrapper, so the visible wrapper decides which save path the user can
        // run.
        saveNetwork = (Button) view.findViewById(R.id.terminal_save_net);
        saveBluettoth = (Button) view.findViewById(R.id.terminal_save_bt);
        saveService = (Button) view.findViewById(R.id.terminal_save_service);

        // Without arguments the form opens blank for a new terminal.
        if (getArguments() != null) {

            if (getArguments().containsKey("uuid")) {
                // When nothing is stored for the uuid, a fresh config is used and connectionType
                // stays null, so the dialog acts as if adding a new terminal.
                config = DbAPI.loadCardTerminalConfig((String) getArguments().get("uuid"));
                if (config == null) {
                    config = new CardTerminalConfig();
                } else {
                    connectionType = CardTerminalConnectionType.fromString(config.getType());
                }
            }

            if (getArguments().containsKey("bluetoothDevices")) {
                // Unchecked cast from the arguments bundle; the list is expected to hold device
                // name strings, the same strings saved under DEVICE and matched by indexOf during
                // prefill.
                devicesForBluetooth = (List<String>) getArguments().get("bluetoothDevices");
            }
        }

        // Filled before the spinner gets its items, so spinner positions match indexes in
        // connectionTypes.
        for (CardTerminalConnectionType type : CardTerminalConnectionType.values()) {
            connectionTypes.add(type.getValue());
        }
        connection.setItem(connectionTypes);
        connection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any type other than NETWORK or SERVICE falls into the last branch and shows the
                // Bluetooth wrapper; after each selection exactly one wrapper is visible.
                CardTerminalConnectionType connType = CardTerminalConnectionType.fromString(connectionTypes.get(position));
                if (connType == CardTerminalConnectionType.NETWORK) {
                    bluetoothWrapper.setVisibility(View.GONE);
                    serviceWrapper.setVisibility(View.GONE);
                    networkWrapper.setVisibility(View.VISIBLE);
                } else if (connType == CardTerminalConnectionType.SERVICE) {
                    networkWrapper.setVisibility(View.GONE);
                    bluetoothWrapper.setVisibility(View.GONE);
                    serviceWrapper.setVisibility(View.VISIBLE);
                } else {
                    networkWrapper.setVisibility(View.GONE);
                    serviceWrapper.setVisibility(View.GONE);
                    bluetoothWrapper.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Only when no devices were supplied does the provider decide the save button: SUMUP
        // enables it, because isValid lets SUMUP save with the additional text instead of a
        // device, and NETS keeps it disabled. With devices present the button was enabled at setup
        // and this listener leaves it alone.
        providerBluetooth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (devicesForBluetooth == null || devicesForBluetooth.size() == 0) {
                    CardTerminalProvider provider = CardTerminalProvider.fromString(providersForBluetooth.get(position));
                    if (provider == CardTerminalProvider.SUMUP) {
                        saveBluettoth.setEnabled(true);
                    } else {
                        saveBluettoth.setEnabled(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        providerNetwork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CardTerminalProvider provider = CardTerminalProvider.fromString(providersForNetwork.get(position));
                // Of the providers listed for network, every one except SOLRALIO_VIM gets the IP
                // Address hint; SOLRALIO_VIM uses the same field for a serial, which isValid
                // accepts without the IP format check.
                if (provider == CardTerminalProvider.SOLRALIO_VIM) {
                    terminalIpLayout.setHint("Serial");
                } else if (provider == CardTerminalProvider.GALDAVEL) {
                    terminalIpLayout.setHint("Terminal ID");
                } else {
                    terminalIpLayout.setHint("IP Address");
                }

                // The MultiBax checkbox belongs only to SOLRALIO, and only SOLRALIO writes the
                // MULTIBAX property on save.
                if (provider == CardTerminalProvider.SOLRALIO) {
                    terminalMultiBaxHolder.setVisibility(View.VISIBLE);
                } else {
                    terminalMultiBaxHolder.setVisibility(View.GONE);
                }

                // The additional Terminal ID field is shown for GALDAVEL_EPAS but is not hidden
                // again when another provider is picked. Validation and save look only at the
                // provider, so a stale value is not stored for others.
                if (provider == CardTerminalProvider.GALDAVEL_EPAS) {
                    terminalAdditionalNetworkHolder.setVisibility(View.VISIBLE);
                    terminalAdditionalLayoutNetwork.setHint("Terminal ID");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        providerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // RENBEZA hides the parameter field entirely; GALDAVEL relabels it Terminal ID and
                // is the only service provider for which isValid requires it.
                CardTerminalProvider provider = CardTerminalProvider.fromString(providersForService.get(position));
                if (provider == CardTerminalProvider.GALDAVEL) {
                    terminalServiceParamLayout.setHint("Terminal ID");
                } else {
                    terminalServiceParamLayout.setHint("Parameters");
                }
                terminalServiceParamLayout.setVisibility(provider == CardTerminalProvider.RENBEZA ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // The listeners above read these fields when a selection fires, not when they were
        // created, so they see these lists even though the lists are assigned afterwards.
        providersForNetwork = Arrays.asList(CardTerminalProvider.NETS.getValue(), CardTerminalProvider.SOLRALIO.getValue(), CardTerminalProvider.SOLRALIO_VIM.getValue(), CardTerminalProvider.SOLRALIO_VIS.getValue(),CardTerminalProvider.GALDAVEL_EPAS.getValue());
        providerNetwork.setItem(providersForNetwork);

        providersForBluetooth = Arrays.asList(CardTerminalProvider.NETS.getValue(), CardTerminalProvider.SUMUP.getValue());
        providerBluetooth.setItem(providersForBluetooth);

        providersForService = Arrays.asList(CardTerminalProvider.GALDAVEL.getValue(), CardTerminalProvider.RENBEZA.getValue(), CardTerminalProvider.RENBEZA_CLOUD.getValue());
        providerService.setItem(providersForService);

        // With devices available Bluetooth saving starts enabled; otherwise it starts disabled and
        // only a SUMUP provider selection enables it.
        if (devicesForBluetooth != null && devicesForBluetooth.size() > 0) {
            deviceBluetooth.setItem(devicesForBluetooth);
            saveBluettoth.setEnabled(true);
        } else {
            saveBluettoth.setEnabled(false);
        }

        // Prefill runs only for a config loaded from the database; spinners are set by looking up
        // the stored strings, which are the same display values the save handlers read from the
        // spinners.
        if (config != null && connectionType != null) {
            terminalName.setText(config.getName());
            connection.setSelection(connectionTypes.indexOf(connectionType.getValue()));
            if (connectionType == CardTerminalConnectionType.NETWORK) {
                bluetoothWrapper.setVisibility(View.GONE);
                networkWrapper.setVisibility(View.VISIBLE);
                providerNetwork.setSelection(providersForNetwork.indexOf(config.getProvider()));
                // For SOLRALIO_VIM the IP property holds the serial, so the same key is shown
                // under a Serial hint.
                terminalIp.setText(config.getConnectionProperties().get(CardTerminalProperty.IP));
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.SOLRALIO_VIM){
                    terminalIpLayout.setHint("Serial");
                } else {
                    terminalIpLayout.setHint("IP Address");
                }
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.GALDAVEL_EPAS){
                    terminalAdditionalNetworkHolder.setVisibility(View.VISIBLE);
                    terminalAdditionalLayoutNetwork.setHint("Terminal ID");
                    // GALDAVEL_EPAS keeps its Terminal ID under ADDITIONAL; for the other
                    // providers the extra field is hidden and emptied.
                    terminalAdditionalNetwork.setText(config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL));
                } else {
                    terminalAdditionalNetworkHolder.setVisibility(View.GONE);
                    terminalAdditionalNetwork.setText("");
                }
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.SOLRALIO){
                    // MULTIBAX is stored as the text of a boolean, for example "true" from
                    // String.valueOf on save; a config without the key shows the box unchecked.
                    boolean isMultiBax = config.getConnectionProperties().containsKey(CardTerminalProperty.MULTIBAX) ? Boolean.parseBoolean(config.getConnectionProperties().get(CardTerminalProperty.MULTIBAX)) : false;
                    terminalMultiBaxHolder.setVisibility(View.VISIBLE);
                    terminalMultiBax.setChecked(isMultiBax);
                } else {
                    terminalMultiBaxHolder.setVisibility(View.GONE);
                }
            // This chain continues the NETWORK check above, so only a config that is neither
            // NETWORK nor SERVICE reaches the else branch, which shows the Bluetooth wrapper and
            // looks up Bluetooth values.
            } else if (connectionType == CardTerminalConnectionType.SERVICE) {
                bluetoothWrapper.setVisibility(View.GONE);
                networkWrapper.setVisibility(View.GONE);
                serviceWrapper.setVisibility(View.VISIBLE);
                providerService.setSelection(providersForService.indexOf(config.getProvider()));
                // Service configs keep their parameter under ADDITIONAL, the only property the
                // service save writes.
                terminalServiceParam.setText(config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL));

                // A stored RENBEZA config opens with its parameter field hidden, as the service
                // provider listener does on selection.
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.RENBEZA){
                    terminalServiceParamLayout.setVisibility(View.GONE);
                }

                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.GALDAVEL){
                    terminalIpLayout.setHint("Terminal ID");
                } else if (CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.RENBEZA_CLOUD) {
                    terminalIpLayout.setHint("App ID");
                } else {
                    terminalIpLayout.setHint("Parameters");
                }
            } else {
                networkWrapper.setVisibility(View.GONE);
                serviceWrapper.setVisibility(View.GONE);
                bluetoothWrapper.setVisibility(View.VISIBLE);
                // The device is selected by its stored DEVICE name within the supplied device
                // list.
                providerBluetooth.setSelection(providersForBluetooth.indexOf(config.getProvider()));
                deviceBluetooth.setSelection(devicesForBluetooth.indexOf(config.getConnectionProperties().get(CardTerminalProperty.DEVICE)));
                terminalAdditionalBluetooth.setText(config.getConnectionProperties().get(CardTerminalProperty.ADDITIONAL));
                terminalMultiBaxHolder.setVisibility(View.GONE);
            }

        }

        // All three save handlers follow one order: validate, fill the shared config from the
        // visible spinners and fields, replace its properties with a new map, save, refresh the
        // parent list, dismiss. A failed isValid leaves the dialog open with its error texts
        // showing.
        saveNetwork.setOnClickListener(v -> {
            if (isValid()) {
                // connection properties
                config.setName(terminalName.getText().toString());
                // The type is the selected connection string, which the prefill later maps back
                // with fromString.
                config.setType(connection.getSelectedItem().toString());
                config.setProvider(providerNetwork.getSelectedItem().toString());
                // A new map each time, so keys written for an earlier provider are not carried
                // over; LinkedHashMap keeps the keys in insertion order, IP first.
                Map<CardTerminalProperty, String> properties = new LinkedHashMap<>();
                properties.put(CardTerminalProperty.IP, terminalIp.getText().toString());
                // MULTIBAX and ADDITIONAL are written only for the provider that uses them,
                // matching the field visibility and the validation rules.
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.SOLRALIO){
                    properties.put(CardTerminalProperty.MULTIBAX, String.valueOf(terminalMultiBax.isChecked()));
                }
                if(CardTerminalProvider.fromString(config.getProvider()) == CardTerminalProvider.GALDAVEL_EPAS){
                    properties.put(CardTerminalProperty.ADDITIONAL, terminalAdditionalNetwork.getText().toString());
                }
                config.setConnectionProperties(properties);
                DbAPI.saveOrUpdateCardTerminalConfig(config);
                // parent is dereferenced here, so setParent has to run before any save click.
                parent.refreshListView();
                dismiss();
            }
        });

        saveBluettoth.setOnClickListener(v -> {
            if (isValid()) {
                // connection properties
                config.setName(terminalName.getText().toString());
                config.setType(connection.getSelectedItem().toString());
                config.setProvider(providerBluetooth.getSelectedItem().toString());
                Map<CardTerminalProperty, String> properties = new LinkedHashMap<>();
                // A SUMUP terminal may pass validation with no device selected; DEVICE is then
                // stored as an empty string, so the key is present in every Bluetooth config.
                if (deviceBluetooth.getSelectedItem() != null) {
                    properties.put(CardTerminalProperty.DEVICE, deviceBluetooth.getSelectedItem().toString());
                } else {
                    properties.put(CardTerminalProperty.DEVICE, "");
                }
                // ADDITIONAL is written for every Bluetooth provider, even when the field is
                // empty.
                properties.put(CardTerminalProperty.ADDITIONAL, terminalAdditionalBluetooth.getText().toString());
                config.setConnectionProperties(properties);
                DbAPI.saveOrUpdateCardTerminalConfig(config);
                parent.refreshListView();
                dismiss();
            }
        });

        saveService.setOnClickListener(v -> {
            if (isValid()) {
                // connection properties
                config.setName(terminalName.getText().toString());
                config.setType(connection.getSelectedItem().toString());
                config.setProvider(providerService.getSelectedItem().toString());
                Map<CardTerminalProperty, String> properties = new LinkedHashMap<>();
                // ADDITIONAL is written for every service provider, including RENBEZA whose field
                // is hidden, so any text left in that field is stored too.
                properties.put(CardTerminalProperty.ADDITIONAL, terminalServiceParam.getText().toString());
                config.setConnectionProperties(properties);
                DbAPI.saveOrUpdateCardTerminalConfig(config);
                parent.refreshListView();
                dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    /**
     * Runs after the dialog exists, so getDialog() returns it here; on screens whose layout is not
     * the normal size the dialog is narrowed, then the window callback is wrapped through
     * UserInteractionInterceptor with the activity.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            // Half the display width, for example 1600 px gives 800 px, while the height wraps the
            // content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.50);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Checks the name and then only the fields of the chosen connection type. Soft failures (name,
     * connection, provider, IP) clear the flag but let checking go on, so several errors show at
     * once; the Terminal ID, device and additional checks return false at once and skip whatever
     * follows. Error texts are reset to empty before their checks, so messages from an earlier
     * attempt vanish once fixed.
     */
    private boolean isValid() {
        CardTerminalConnectionType connection = CardTerminalConnectionType.fromString((String) this.connection.getSelectedItem());

        boolean isValid = true;
        terminalNameLayout.setError("");
        terminalAdditionalLayoutBluetooth.setError("");

        // Example: an empty name and an empty IP on a NETS network terminal set both errors, and
        // the method returns false with both visible.
        if (TextUtils.isEmpty(terminalName.getText().toString())) {
            terminalNameLayout.setError("Name is required");
            isValid = false;
        }

        this.connection.setErrorText("");

        // Reached when the selected connection string maps to no connection type.
        if (connection == null) {
            this.connection.setErrorText("Connection is required");
            isValid = false;
        } else if (connection == CardTerminalConnectionType.NETWORK) {
            providerNetwork.setErrorText("");
            if (providerNetwork.getSelectedItem() == null) {
                providerNetwork.setErrorText("Provider is required");
                isValid = false;
            }
            terminalIpLayout.setError("");

            // SOLRALIO_VIM puts a serial in the IP field, so the IP format check is skipped.
            if(providerNetwork.getSelectedItem() != null && providerNetwork.getSelectedItem().toString().equals(CardTerminalProvider.SOLRALIO_VIM.getValue())) {
                // do nothing
            } else {
                if (TextUtils.isEmpty(terminalIp.getText().toString())) {
                    terminalIpLayout.setError("IP is required");
                    isValid = false;
                } else if (!Patterns.IP_ADDRESS.matcher(terminalIp.getText().toString()).matches()) {
                    terminalIpLayout.setError("IP address is not valid");
                    isValid = false;
                }
            }
            terminalAdditionalLayoutNetwork.setError("");
            // GALDAVEL_EPAS also requires the Terminal ID in the additional field.
            if(providerNetwork.getSelectedItem() != null && providerNetwork.getSelectedItem().toString().equals(CardTerminalProvider.GALDAVEL_EPAS.getValue()) && TextUtils.isEmpty(terminalAdditionalNetwork.getText().toString())){
                terminalAdditionalLayoutNetwork.setError("Terminal ID is required");
                return false;
            }
        } else if (connection == CardTerminalConnectionType.SERVICE) {
            providerService.setErrorText("");
            if (providerService.getSelectedItem() == null) {
                providerService.setErrorText("Provider is required");
                isValid = false;
            }
            terminalServiceParamLayout.setError("");
            // Only GALDAVEL requires the service parameter; the other service providers may leave
            // it empty.
            if(providerService.getSelectedItem() != null && providerService.getSelectedItem().toString().equals(CardTerminalProvider.GALDAVEL.getValue()) && TextUtils.isEmpty(terminalServiceParam.getText().toString())){
                terminalServiceParamLayout.setError("Terminal ID is required");
                return false;
            }
        } else {
            providerBluetooth.setErrorText("");
            if (providerBluetooth.getSelectedItem() == null) {
                providerBluetooth.setErrorText("Provider is required");
                isValid = false;
            }
            // Without a device only SUMUP can pass, and only when the additional text is non-blank
            // after trimming, so "  " fails; every other provider needs a device. With a device
            // selected nothing further is checked.
            if (deviceBluetooth.getSelectedItem() == null) {
                if (providerBluetooth.getSelectedItem() != null && providerBluetooth.getSelectedItem().toString().equals(CardTerminalProvider.SUMUP.getValue())) {
                    if (terminalAdditionalBluetooth.getText().toString().trim().length() == 0) {
                        terminalAdditionalBluetooth.setError("Additional is required");
                        return false;
                    }
                } else {
                    deviceBluetooth.setErrorText("Device is required");
                    return false;
                }
            }
        }

        return isValid;
    }

    /**
     * Must be called before a save can happen, because each save handler calls refreshListView on
     * this reference.
     */
    public void setParent(AdminCardTerminalsFragment parent){
        this.parent = parent;
    }
}
