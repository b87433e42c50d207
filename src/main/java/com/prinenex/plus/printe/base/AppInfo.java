package com.prinenex.plus.printe.base;

import android.content.Context;

import com.prinenex.plus.printe.print.PrintUtil;

/**
 * The chosen printer; an empty btName means none is chosen.
 */
public class AppInfo {
    public static String btName = "";
    public static String btAddress = "";

    public static void init(Context context) {
        btName = PrintUtil.getDefaultBluetoothDeviceName(context);
        btAddress = PrintUtil.getDefaultBluethoothDeviceAddress(context);
    }
}
