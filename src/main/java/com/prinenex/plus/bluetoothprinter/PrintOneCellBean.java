/*
 * Text row that Gson reads from the row's JSON: its text and its bold flag.
 */
package com.prinenex.plus.bluetoothprinter;

/**
 * A text row.
 */
public class PrintOneCellBean {
    private String data;
    private boolean fontBlod;

    public String getData() {
        return data;
    }

    public boolean isFontBlod() {
        return fontBlod;
    }
}
