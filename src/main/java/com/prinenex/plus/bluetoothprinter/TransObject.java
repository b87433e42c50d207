package com.prinenex.plus.bluetoothprinter;

/**
 * The hand-off from the web page to the print preview: the page's print data as JSON.
 */
public class TransObject {
    private String printeData;

    public TransObject(String printeData) {
        this.printeData = printeData;
    }

    public String getPrinteData() {
        return printeData;
    }
}
