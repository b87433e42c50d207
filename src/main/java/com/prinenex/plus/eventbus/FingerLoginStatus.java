/*
 * Event that carries one string, set when built and read with getMessage.
 */
package com.prinenex.plus.eventbus;

public class FingerLoginStatus {
    private String message;

    public FingerLoginStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
