package com.prinenex.plus.printe.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.prinenex.plus.printe.base.AppInfo;
import com.prinenex.plus.printe.bt.BtService;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends print commands to the connected printer, connecting to the chosen one first when needed.
 */
public class PrintQueue {
    private static PrintQueue mInstance;
    private final BtService mBtService = new BtService();

    /**
     * The one queue of the app, whatever the context.
     */
    public static synchronized PrintQueue getQueue(Context context) {
        if (mInstance == null) {
            mInstance = new PrintQueue();
        }
        return mInstance;
    }

    public BtService getmBtService() {
        return mBtService;
    }

    /**
     * Writes the commands in order. Runs off the main thread, as connecting and writing block.
     */
    public synchronized void add(ArrayList<byte[]> bytes) {
        if (mBtService.getState() != BtService.STATE_CONNECTED
                && !tryConnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppInfo.btAddress))) {
            return;
        }
        try {
            for (byte[] data : bytes) {
                mBtService.write(data);
            }
        } catch (IOException e) {
            disconnect();
            EventBus.getDefault().post(new PrintMsgEvent(PrintMsgEvent.PRINTER_MSG, "打印失败,请重新连接打印机"));
        }
    }

    public boolean tryConnect(BluetoothDevice device) {
        boolean connected = mBtService.connect(device);
        if (!connected) {
            EventBus.getDefault().post(new PrintMsgEvent(PrintMsgEvent.PRINTER_MSG, "蓝牙打印机连接失败"));
        }
        return connected;
    }

    public void disconnect() {
        mBtService.stop();
    }
}
