package com.prinenex.plus.bluetoothprinter;

/**
 * An image row; data is the base64 image.
 */
public class PicBean {
    private String data;

    public String getData() {
        return data;
    }
}
