/*
 * Lists nearby Bluetooth devices that are not bonded, typically as a scan reports them, one row
 * per device with a name and a parenthesised address. Every change made through setDevices,
 * addDevices or removeDevices ends in notifyDataSetChanged. That method rebuilds the backing list
 * in place so it holds only devices that are not BOND_BONDED and that report a non-null name. The
 * constructor keeps its list unfiltered until the first refresh. A stored default device address
 * is read through PrintUtil at construction, and setConnectedDeviceAddress can replace it.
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

public class SearchBtUnMatchedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<BluetoothDevice> mDevices;
    private String mConnectedDeviceAddress;

    public SearchBtUnMatchedAdapter(Context context, ArrayList<BluetoothDevice> unbondDevices) {
        mInflater = LayoutInflater.from(context);
        // Null becomes an empty list. Otherwise the given list itself is held, not a copy, and it
        // is not filtered yet.
        mDevices = (unbondDevices == null) ? (new ArrayList<BluetoothDevice>()) : unbondDevices;
        mConnectedDeviceAddress = PrintUtil.getDefaultBluethoothDeviceAddress(context);
    }

    public ArrayList<BluetoothDevice> getDevices() {
        return mDevices;
    }

    public void setDevices(ArrayList<BluetoothDevice> unbondDevices) {
        // The caller's list is the one that gets filtered in place by the refresh below, so bonded
        // or unnamed devices disappear from it too.
        mDevices = (unbondDevices == null) ? (new ArrayList<BluetoothDevice>()) : unbondDevices;
        notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetChanged() {
        if (mDevices != null) {
            // Filtering must run before super so the views redraw from the reduced list. The same
            // list object comes back, so mDevices never switches to another list.
            mDevices = getMatchedDevice(mDevices);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Temporary holder for getMatchedDevice only; every call ends by setting it to null.
     */
    ArrayList<BluetoothDevice> unbondDevices;

    /**
     * Keeps entries that are both not bonded and named, in their original order. Example: [A
     * bonded, B unbonded named, C unbonded with null name] leaves only [B] in the same list.
     */
    private ArrayList<BluetoothDevice> getMatchedDevice(ArrayList<BluetoothDevice> devices) {
        if (devices == null) return null;
        unbondDevices = (unbondDevices == null) ? (new ArrayList<BluetoothDevice>()) : unbondDevices;
        int len = devices.size();
        for (int i = 0; i < len; i++) {
            BluetoothDevice device = devices.get(i);

            // A device whose name is still null is dropped rather than shown. Once it reports a
            // name, a later refresh will keep it if it is added again.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED&&device.getName()!=null) {
                unbondDevices.add(device);
            }
        }
        // Clearing has to wait until the scan loop has finished reading devices. The kept entries
        // are then copied back.
        devices.clear();
        devices.addAll(unbondDevices);
        unbondDevices.clear();
        unbondDevices = null;
        return devices;
    }

    public void setConnectedDeviceAddress(String connectedDeviceAddress) {
        mConnectedDeviceAddress = connectedDeviceAddress;
    }


    public void addDevices(ArrayList<BluetoothDevice> devices) {
        if (devices == null) return;
        for (BluetoothDevice device : devices) {
            addDevices(device);
        }
    }

    /**
     * Re-adding a device already present does nothing. A newly added bonded or unnamed device is
     * appended and then stripped again by the filter.
     */
    public void addDevices(BluetoothDevice device) {
        if (device == null) return;
        if (!mDevices.contains(device)) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Removal triggers a refresh only when the device was actually present, so removing an unknown
     * device is a no-op.
     */
    public void removeDevices(BluetoothDevice device) {
        if (device == null) return;
        if (mDevices.contains(device)) {
            mDevices.remove(device);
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
            // Rows inflated earlier keep their holder in the view tag, so recycling reuses it.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.adapter_bt_device, parent, false);
            viewHolder = new ViewHolder();
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        }

        viewHolder.name = convertView.findViewById(R.id.txt_adapter_bt_name);
        viewHolder.address = convertView.findViewById(R.id.txt_adapter_bt_address);
        BluetoothDevice device = mDevices.get(position);
        // Null and empty names map to one placeholder label. Addresses get the same fallback and
        // are displayed inside parentheses.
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
