/*
 * Reads the width in pixels from the context's resource display metrics.
 */
package com.prinenex.plus.util;

import android.content.Context;

public class DeviceUtils {
    /**
     * Screen width in pixels.
     */
    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
