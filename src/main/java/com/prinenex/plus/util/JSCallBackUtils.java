package com.prinenex.plus.util;

import io.dcloud.common.DHInterface.IWebview;

/**
 * The web page and callback id that the contact pick is answered to; the web side sets them.
 */
public class JSCallBackUtils {
    public static IWebview getiWebview() {
        return iWebview;
    }

    public static void setiWebview(IWebview iWebview) {
        JSCallBackUtils.iWebview = iWebview;
    }

    public static String getCallBackID() {
        return callBackID;
    }

    public static void setCallBackID(String callBackID) {
        JSCallBackUtils.callBackID = callBackID;
    }

    private static IWebview iWebview;
    private static String callBackID;
}
