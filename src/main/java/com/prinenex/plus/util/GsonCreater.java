/*
 * One Gson instance shared by every caller; Gson is safe across threads.
 */
package com.prinenex.plus.util;

import com.google.gson.Gson;

public class GsonCreater {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
