/*
 * Holds a single RFCOMM socket to a printer through the standard Serial Port Profile UUID, and
 * tracks a state of none, connecting or connected. connect always tears down the previous socket
 * first, and a failed attempt closes it again and returns the state to none. Every method is
 * synchronized on the instance, so a blocking connect holds off writes and state reads.
 */
package com.prinenex.plus.printe.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * The connection to a printer over an RFCOMM (SPP) socket.
 */
public class BtService {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private int state = STATE_NONE;

    public synchronized int getState() {
        return state;
    }

    /**
     * Connects to device, dropping any earlier connection; false when it fails.
     */
    public synchronized boolean connect(BluetoothDevice device) {
        stop();
        state = STATE_CONNECTING;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            state = STATE_CONNECTED;
            return true;
        } catch (IOException e) {
            stop();
            return false;
        }
    }

    /**
     * Expects a successful connect first. IOExceptions reach the caller, and PrintQueue answers
     * them by disconnecting.
     */
    public synchronized void write(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        state = STATE_NONE;
    }
}
