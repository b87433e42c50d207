/*
 * Formats a millisecond timestamp string in the device's default time zone. A null or non-numeric
 * argument throws NumberFormatException.
 */
package com.prinenex.plus.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * 将毫秒时间戳转换为 yyyy-MM-dd HH:mm:ss
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(Long.parseLong(s)));
    }
}
