/*
 * Event that carries one string, set when it is built and read with getMessage.
 */
package com.prinenex.plus.eventbus;

public class ActivityStatusMessage {
    private String message;

    public ActivityStatusMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
