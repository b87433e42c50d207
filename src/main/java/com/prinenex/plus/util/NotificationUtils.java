package com.prinenex.plus.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prinenex.plus.activity.PrineNexMainActivity;

public class NotificationUtils {
    /**
     * Sets the launcher's badge count of the app: the notification carries the number, and the
     * launcher is told the count by the badge broadcast.
     */
    public static void setBadgeNums(int num, Context context, Notification notification) {
        notification.number = num;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PrineNexMainActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
