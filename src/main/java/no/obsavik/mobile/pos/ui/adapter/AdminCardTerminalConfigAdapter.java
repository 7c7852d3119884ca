/*
 * Displays stored card terminal configurations as rows showing name, provider, connection type and
 * one connection property, and lets the user edit or delete each one. The property that is shown,
 * and its label, depend on the parsed connection type and provider. Edit and delete clicks do
 * nothing until a parent fragment has been supplied through setParent. Edit opens an
 * AddCardTerminalDialog identified by the config's uuid. Delete asks for confirmation, removes the
 * config from the database and tells the fragment to reload its list.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConnectionType;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProvider;
import no.obsavik.mobile.pos.ui.dialog.AddCardTerminalDialog;
import no.obsavik.mobile.pos.ui.fragment.AdminCardTerminalsFragment;

public class AdminCardTerminalConfigAdapter extends ArrayAdapter<CardTerminalConfig> {

    private final List<CardTerminalConfig> configs;

    private final List<String> bluetoothDevices;

    private AdminCardTerminalsFragment fragment;

    /**
     * The list handed to ArrayAdapter is what getItem reads from, so rows always reflect that list
     * object; it is also kept in configs, alongside the Bluetooth device names.
     */
    public AdminCardTerminalConfigAdapter(Context context, int listItem, List<CardTerminalConfig> list, List<String> bluetoothDevices) {
        super(context, listItem, list);
        this.configs = list;
        this.bluetoothDevices = bluetoothDevices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when a row is inflated; a recycled row gets its holder
        // back from the tag, so any convertView reaching this method must have been created here
        // or the cast fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_terminal_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.terminal_name);
            viewHolder.tvProvider = (TextView) convertView.findViewById(R.id.terminal_provider);
            viewHolder.tvConnectionType = (TextView) convertView.findViewById(R.id.terminal_connection);
            viewHolder.tvIpLabel = (TextView) convertView.findViewById(R.id.terminal_ip_label);
            viewHolder.tvIp = (TextView) convertView.findViewById(R.id.terminal_ip);
            viewHolder.tvDeviceLabel = (TextView) convertView.findViewById(R.id.terminal_device_label);
            viewHolder.tvDevice = (TextView) convertView.findViewById(R.id.terminal_device);
            viewHolder.btnEdit = (ImageView) convertView.findViewById(R.id.terminal_edit);
            viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.terminal_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both values are parsed from the stored strings; type is dereferenced just below, so
        // fromString must return a value for every stored type string.
        CardTerminalConnectionType type = CardTerminalConnectionType.fromString(getItem(position).getType());
        CardTerminalProvider provider = CardTerminalProvider.fromString(getItem(position).getProvider());

        viewHolder.tvName.setText(getItem(position).getName());
        // The provider column shows the raw stored string rather than the parsed enum.
        viewHolder.tvProvider.setText(getItem(position).getProvider());
        viewHolder.tvConnectionType.setText(type.getValue());

        // Every branch sets the visibility of all four label and value views, because a recycled
        // row may still carry the layout of a different connection type, for example a Bluetooth
        // row reused for a network terminal.
        if (type == CardTerminalConnectionType.BLUETOOTH) {
            viewHolder.tvIpLabel.setVisibility(View.GONE);
            viewHolder.tvIp.setVisibility(View.GONE);

            viewHolder.tvDeviceLabel.setVisibility(View.VISIBLE);
            viewHolder.tvDevice.setVisibility(View.VISIBLE);

            // The device name comes from the config's connection property map under the DEVICE
            // key; if that key is absent, the text is set from whatever the map returns for it.
            viewHolder.tvDevice.setText(getItem(position).getConnectionProperties().get(CardTerminalProperty.DEVICE));
        } else {
            if (type == CardTerminalConnectionType.SERVICE) {
                viewHolder.tvIpLabel.setVisibility(View.VISIBLE);
                viewHolder.tvIp.setVisibility(View.VISIBLE);

                viewHolder.tvDeviceLabel.setVisibility(View.GONE);
                viewHolder.tvDevice.setVisibility(View.GONE);

                // For service terminals the ADDITIONAL property fills the IP field; its label
                // reads "Terminal ID" for GALDAVEL and "Parameters" for other providers.
                viewHolder.tvIp.setText(getItem(position).getConnectionProperties().get(CardTerminalProperty.ADDITIONAL));

                if (provider == CardTerminalProvider.GALDAVEL) {
                    viewHolder.tvIpLabel.setText("Terminal ID");
                } else {
                    viewHolder.tvIpLabel.setText("Parameters");
                }
            } else {
                // This branch covers every connection type other than BLUETOOTH and SERVICE, and
                // shows the IP property.
                viewHolder.tvIpLabel.setVisibility(View.VISIBLE);
                viewHolder.tvIp.setVisibility(View.VISIBLE);

                viewHolder.tvDeviceLabel.setVisibility(View.GONE);
                viewHolder.tvDevice.setVisibility(View.GONE);

                viewHolder.tvIp.setText(getItem(position).getConnectionProperties().get(CardTerminalProperty.IP));

                // For SOLRALIO_VIM the IP property is labelled "Serial"; every other provider gets
                // "IP Address".
                if (provider == CardTerminalProvider.SOLRALIO_VIM) {
                    viewHolder.tvIpLabel.setText("Serial");
                } else {
                    viewHolder.tvIpLabel.setText("IP Address");
                }
            }
        }

        // Listeners are set again on each bind so that a recycled row acts on its current
        // position; the config is read with getItem(position) at click time.
        viewHolder.btnEdit.setOnClickListener((view -> {
            // Without a parent fragment there is nowhere to show the dialog, so the click is
            // ignored.
            if (fragment != null) {
                AddCardTerminalDialog dialog = new AddCardTerminalDialog();
                Bundle bundle = new Bundle();
                bundle.putString("uuid", getItem(position).getUuid());
                // The dialog receives only the uuid, used to identify the config, and the
                // fragment's Bluetooth device list, not the config object itself.
                bundle.putSerializable("bluetoothDevices", fragment.getBluetoothDevices());
                dialog.setArguments(bundle);
                dialog.setParent(fragment);
                // This needs the fragment to be attached, since getActivity() is used to reach the
                // support fragment manager.
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "AddCardTerminalDialog");
            }
        }));

        viewHolder.btnDelete.setOnClickListener(view -> {
            if (fragment != null) {
                // Deletion happens only from the confirm button; cancel just dismisses the alert.
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(R.string.are_you_sure)
                        .setContentText("Terminal with name " + getItem(position).getName() + " will be deleted")
                        .setConfirmText(fragment.getString(R.string.yes))
                        .setConfirmButtonBackgroundColor(fragment.getResources().getColor(R.color.red))
                        .setConfirmClickListener(sweetAlert -> {
                            // Deleting by uuid and then calling refreshListView makes the fragment
                            // rebuild the list from the database before the alert closes.
                            DbAPI.deleteCardTerminalConfigs(getItem(position).getUuid());
                            fragment.refreshListView();
                            sweetAlert.dismissWithAnimation();
                        })
                        .setCancelText(fragment.getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(fragment.getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
            }
        });

        return convertView;
    }

    /**
     * Ids are plain positions, so they are not stable when items are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CardTerminalConfig getItem(int position) {
        return super.getItem(position);
    }

    /**
     * This must be called before edit and delete can work; passing null disables both buttons
     * again.
     */
    public void setParent(AdminCardTerminalsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private class ViewHolder {
        private TextView tvName;
        private TextView tvProvider;
        private TextView tvConnectionType;
        private TextView tvIpLabel;
        private TextView tvIp;
        private TextView tvDeviceLabel;
        private TextView tvDevice;

        private ImageView btnEdit;
        private ImageView btnDelete;
    }
}
