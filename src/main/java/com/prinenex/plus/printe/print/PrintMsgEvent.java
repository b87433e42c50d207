package com.prinenex.plus.printe.print;

/**
 * A message from the print queue; type 2 is shown to the user.
 */
public class PrintMsgEvent {
    public static final int PRINTER_MSG = 2;

    public int type;
    public String msg;

    public PrintMsgEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
