/*
 * Base screen that listens for five Bluetooth broadcasts, but only between onStart and onStop:
 * adapter state changes, discovery start, discovery finish, a found device and a bond change. It
 * routes each broadcast by its action to a hook that does nothing here, so subclasses override
 * only the ones they need. Registering in onStart and unregistering in onStop pair up, so a
 * stopped screen receives none of them.
 */
package com.prinenex.plus.printe.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prinenex.plus.activity.BaseActivity;

/**
 * While shown, receives the Bluetooth adapter's broadcasts and hands each to its bt* method.
 */
public class BluetoothActivity extends BaseActivity {

    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each hook gets the whole intent, so extras such as the found device or the new state
            // are read there. Actions other than these five never arrive, because the filter
            // admits only them.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                btStatusChanged(intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                btStartDiscovery(intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btFinishDiscovery(intent);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                btFoundDevice(intent);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                btBondStatusChange(intent);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(btReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws. This step relies on the activity
        // lifecycle always running onStart before onStop.
        unregisterReceiver(btReceiver);
    }

    public void btStatusChanged(Intent intent) {
    }

    public void btStartDiscovery(Intent intent) {
    }

    public void btFinishDiscovery(Intent intent) {
    }

    public void btFoundDevice(Intent intent) {
    }

    public void btBondStatusChange(Intent intent) {
    }
}
