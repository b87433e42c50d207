// Stand-in for the hybrid web runtime's script helper (io.dcloud, a host program that is not
// served): hands a result to the page's callback by a script.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.executeScript("callback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(message)
                + "," + status + "," + keepCallback + ");");
    }
}
