/*
 * List adapter for the found shoes. The scan callback adds devices, the pairing screen reads them
 * back by position, and each row is a recycled list_item_device view filled with name and address.
 * Adding a device or clearing the list refreshes the view.
 */
package com.melrolia.smartsports.pairshoes;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovel.antarun.R;

import java.util.ArrayList;

/**
 * The shoes found by the Bluetooth scan, one row each with name and MAC. A device is listed once.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private final LayoutInflater mInflater;

    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addDevice(BluetoothDevice device) {
        // Duplicates are matched by MAC address, not by object identity. A new address is appended
        // at the end, so the positions of earlier rows stay fixed.
        for (BluetoothDevice d : mDevices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        return mDevices.get(position);
    }

    public void clearDevices() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are reused after clearDevices empties the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: the text views are looked up once and kept in the view's tag, so a
        // recycled row only gets new text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_device, parent, false);
            holder = new ViewHolder();
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceMac = (TextView) convertView.findViewById(R.id.device_mac);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = mDevices.get(position);
        holder.deviceName.setText(device.getName());
        holder.deviceMac.setText(device.getAddress());
        return convertView;
    }
}
