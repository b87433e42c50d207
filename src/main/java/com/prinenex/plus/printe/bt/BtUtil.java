/*
 * Static helpers that treat a null adapter as off, and start a fresh device search by first
 * cancelling any search still running.
 */
package com.prinenex.plus.printe.bt;

import android.bluetooth.BluetoothAdapter;

public class BtUtil {
    public static boolean isOpen(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts a new search; one under way is stopped first.
     */
    public static void searchDevices(BluetoothAdapter adapter) {
        cancelDiscovery(adapter);
        adapter.startDiscovery();
    }

    public static void cancelDiscovery(BluetoothAdapter adapter) {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
