/*
 * Shows the phone's bonded Bluetooth devices as list rows, each with a name and a parenthesised
 * address. The backing list is kept by reference. notifyDataSetChanged filters that list in place
 * down to devices whose bond state is BOND_BONDED before the views refresh, and setDevices and
 * addDevices both go through it. The constructor does not filter, so a list handed to it is shown
 * unchanged until the first refresh. A stored default device address is read through PrintUtil
 * into a field that setConnectedDeviceAddress can later replace.
 */
package com.prinenex.plus.bluetoothprinter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.printe.print.PrintUtil;

import java.util.ArrayList;

public class SearchBtMatchedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<BluetoothDevice> mDevices;
    private String mConnectedDeviceAddress;

    public SearchBtMatchedAdapter(Context context, ArrayList<BluetoothDevice> bondDevices) {
        mInflater = LayoutInflater.from(context);
        // A null argument becomes an empty list, so getCount and getView never meet null. A
        // non-null list is kept as the same object and is not filtered here.
        mDevices = (bondDevices == null) ? (new ArrayList<BluetoothDevice>()) : bondDevices;
        mConnectedDeviceAddress = PrintUtil.getDefaultBluethoothDeviceAddress(context);
    }

    public ArrayList<BluetoothDevice> getDevices() {
        return mDevices;
    }

    public void setDevices(ArrayList<BluetoothDevice> bondDevices) {
        // The list passed in is filtered in place by the following notifyDataSetChanged call, so
        // the caller's own list also loses its unbonded entries.
        mDevices = (bondDevices == null) ? (new ArrayList<BluetoothDevice>()) : bondDevices;
        notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetChanged() {
        if (mDevices != null) {
            // Filtering runs before super so the redraw reads the bonded-only list.
            // getMatchedDevice hands back the same list object, so mDevices keeps its identity.
            mDevices = getMatchedDevice(mDevices);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Scratch list used only inside getMatchedDevice, which sets it back to null at the end of
     * every call.
     */
    ArrayList<BluetoothDevice> bondDevices;

    /**
     * Copies bonded devices in their original order, then swaps them into the caller's list.
     * Example: [A bonded, B not, C bonded] leaves that same list holding [A, C].
     */
    private ArrayList<BluetoothDevice> getMatchedDevice(ArrayList<BluetoothDevice> devices) {
        if (devices == null) return null;
        bondDevices = (bondDevices == null) ? (new ArrayList<BluetoothDevice>()) : bondDevices;
        int len = devices.size();
        for (int i = 0; i < len; i++) {
            BluetoothDevice device = devices.get(i);
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                bondDevices.add(device);
            }
        }
        // The loop reads from devices, so the list can only be cleared once the scan is done.
        devices.clear();
        devices.addAll(bondDevices);
        bondDevices.clear();
        bondDevices = null;
        return devices;
    }

    public void setConnectedDeviceAddress(String connectedDeviceAddress) {
        mConnectedDeviceAddress = connectedDeviceAddress;
    }


    /**
     * Each device goes through the single-device overload, so filtering and a refresh happen once
     * for every device not already listed.
     */
    public void addDevices(ArrayList<BluetoothDevice> devices) {
        if (devices == null) return;
        for (BluetoothDevice device : devices) {
            addDevices(device);
        }
    }
    public void addDevices(BluetoothDevice device) {
        if (device == null) return;
        // Duplicates are skipped by equals. A device that is not bonded is appended and then
        // removed again by the filter, so getCount does not change.
        if (!mDevices.contains(device)) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mDevices.size();
    }

    public BluetoothDevice getItem(int position) {
        return mDevices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.adapter_bt_device_matched, parent, false);
            viewHolder = new ViewHolder();
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        }

        viewHolder.name = convertView.findViewById(R.id.txt_adapter_bt_name);
        viewHolder.address = convertView.findViewById(R.id.txt_adapter_bt_address);
        BluetoothDevice device = mDevices.get(position);
        // A null name and an empty name both fall back to the same placeholder label. The address
        // below is handled the same way and then wrapped in parentheses, e.g.
        // "(00:11:22:33:44:55)".
        String deviceName = (device.getName() == null) ? "未知设备" : device.getName();
        deviceName = (!TextUtils.isEmpty(deviceName)) ? deviceName : "未知设备";
        viewHolder.name.setText(deviceName);
        String deviceAddress = (device.getAddress() == null) ? "未知地址" : device.getAddress();
        deviceAddress = (!TextUtils.isEmpty(deviceAddress)) ? deviceAddress : "未知地址";
        viewHolder.address.setText("(" + deviceAddress + ")");
        return convertView;
    }


    static class ViewHolder {
        TextView name;
        TextView address;
    }

}
