/*
 * Keeps the default printer's address and name in the private preferences file
 * "bluetooth_printer", each under its own key. Either reads as an empty string when it was never
 * set. The setters use apply, so the disk write happens in the background while reads in this
 * process see the new value at once. isBondPrinter compares the stored address with each paired
 * device's address.
 */
package com.prinenex.plus.printe.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default printer, kept in preferences by its address and name.
 */
public class PrintUtil {
    private static final String DEFAULT_BLUETOOTH_DEVICE_ADDRESS = "default_bluetooth_device_address";
    private static final String DEFAULT_BLUETOOTH_DEVICE_NAME = "default_bluetooth_device_name";

    /**
     * Every call looks the file up by the same name, and Android returns the cached instance for
     * that name.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("bluetooth_printer", Context.MODE_PRIVATE);
    }

    public static String getDefaultBluethoothDeviceAddress(Context context) {
        return getPreferences(context).getString(DEFAULT_BLUETOOTH_DEVICE_ADDRESS, "");
    }

    public static void setDefaultBluetoothDeviceAddress(Context context, String address) {
        getPreferences(context).edit().putString(DEFAULT_BLUETOOTH_DEVICE_ADDRESS, address).apply();
    }

    public static String getDefaultBluetoothDeviceName(Context context) {
        return getPreferences(context).getString(DEFAULT_BLUETOOTH_DEVICE_NAME, "");
    }

    public static void setDefaultBluetoothDeviceName(Context context, String name) {
        getPreferences(context).edit().putString(DEFAULT_BLUETOOTH_DEVICE_NAME, name).apply();
    }

    /**
     * Whether the default printer is among the adapter's paired devices.
     */
    public static boolean isBondPrinter(Context context, BluetoothAdapter adapter) {
        String address = getDefaultBluethoothDeviceAddress(context);
        // With no paired devices the loop never runs and the answer is false. A match needs the
        // stored address to be exactly equal, including letter case.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }
}
