package com.prinenex.plus.bluetoothprinter;

import com.prinenex.plus.util.GsonCreater;

/**
 * One row of the page's print data: dataType "byte" (data is a base64 image), "array" (data is a
 * JSON list of cells) or "string" (data is text, bold when fontBlod).
 */
public class PrinterDataBean {
    private String dataType;
    private String data;
    private boolean fontBlod;

    public String getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    /**
     * The row as JSON, which PicBean and PrintOneCellBean are read from.
     */
    @Override
    public String toString() {
        return GsonCreater.getGson().toJson(this);
    }
}
