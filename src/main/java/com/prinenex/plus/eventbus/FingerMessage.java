/*
 * Event that carries one string, set when built and read with getMessage.
 */
package com.prinenex.plus.eventbus;

public class FingerMessage {
    private String message;

    public FingerMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
