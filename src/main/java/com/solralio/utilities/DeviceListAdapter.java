package com.solralio.utilities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solralio.payment_sdk.R;

import java.util.ArrayList;

/**
 * List rows of Bluetooth devices: name and address.
 */
public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    private final LayoutInflater mLayoutInflater;
    private final int mViewResourceId;

    public DeviceListAdapter(Context context, int viewResourceId, ArrayList<BluetoothDevice> devices) {
        super(context, viewResourceId, devices);
        mLayoutInflater = LayoutInflater.from(context);
        mViewResourceId = viewResourceId;
    }

    @SuppressLint("MissingPermission")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mViewResourceId, parent, false);
        }
        final BluetoothDevice device = getItem(position);
        if (device != null) {
            ((TextView) convertView.findViewById(R.id.tvDeviceName)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.tvDeviceAddress)).setText(device.getAddress());
        }
        return convertView;
    }
}
