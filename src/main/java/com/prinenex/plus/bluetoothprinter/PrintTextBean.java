package com.prinenex.plus.bluetoothprinter;

/**
 * One cell of a cells row.
 */
public class PrintTextBean {
    private String cell;

    public String getCell() {
        return cell;
    }
}
