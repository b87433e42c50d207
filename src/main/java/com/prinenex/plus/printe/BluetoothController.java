package com.prinenex.plus.printe;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.prinenex.plus.printe.base.AppInfo;
import com.prinenex.plus.printe.print.PrintUtil;

/**
 * Reports the state of the adapter and of the default printer to its screen.
 */
public class BluetoothController {

    public interface PrinterInterface {
        void NoBT();

        void BT_NoOpen();

        void BT_NoBind();

        void BT_Bind(String btName, String btAddress);
    }

    private final Activity activity;
    private final BluetoothAdapter mAdapter;
    private PrinterInterface printerInterface;

    public BluetoothController(Activity activity) {
        this.activity = activity;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public BluetoothAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * For the print preview: no adapter, adapter off, no paired default printer, or the paired
     * default printer, which becomes the chosen one.
     */
    public void initM() {
        if (mAdapter == null) {
            printerInterface.NoBT();
        } else if (!mAdapter.isEnabled()) {
            printerInterface.BT_NoOpen();
        } else if (TextUtils.isEmpty(PrintUtil.getDefaultBluethoothDeviceAddress(activity))
                || !PrintUtil.isBondPrinter(activity, mAdapter)) {
            printerInterface.BT_NoBind();
        } else {
            AppInfo.init(activity);
            printerInterface.BT_Bind(AppInfo.btName, AppInfo.btAddress);
        }
    }

    /**
     * For the printer search: the same report.
     */
    public void initS() {
        initM();
    }
}
