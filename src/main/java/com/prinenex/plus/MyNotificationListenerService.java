/*
 * Keeps the launcher badge equal to the number of this app's notifications on the
 * server-notification channel. The posted and removed callbacks ignore other packages and pass the
 * running total to NotificationUtils.setBadgeNums, together with the notification that triggered
 * the change. num and countedKeys are shared by all three callbacks and change together, so the
 * set of counted keys decides whether the count moves. One second after creation, onCreate reseeds
 * both from the notifications that are active at that time.
 */
package com.prinenex.plus;

import android.content.Context;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.prinenex.plus.activity.PrineNexMainActivity;
import com.prinenex.plus.util.NotificationUtils;

import java.util.HashSet;
import java.util.Set;

public class MyNotificationListenerService extends NotificationListenerService {
    String TAG = "MyNotificationListenerService";
    private Context context;

    /**
     * Running badge total, which always equals countedKeys.size() because each change to it comes
     * with a successful add to or remove from that set.
     */
    int num = 0;
    // Keys of the counted notifications, so an update of one already counted adds nothing.
    Set<String> countedKeys = new HashSet<>();
    @Override
//当有通知到来时触发
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.e(TAG, "Notification posted");
        final StatusBarNotification[] activeNotifications = getActiveNotifications();
        int length = activeNotifications.length;

        Log.e(TAG," NotificationListenerService onCreate, notification count ：" + length);
        if(!sbn.getPackageName().equals("com.prinenex.insales")){
            return;
        }
        String channelId = sbn.getNotification().getChannelId();
        // Set.add returns false for a key already present, so a repost of the same notification
        // leaves num as it is. For example, posting A and B gives 2, and updating A still gives 2.
        if(channelId.equals(PrineNexMainActivity.Channel_SERVERNOTIFICATION) && countedKeys.add(sbn.getKey())){
            num++;
        }
        Log.e(TAG,"示例公司通知栏服务端通知个数 ："+num);
        NotificationUtils.setBadgeNums(num, MyNotificationListenerService.this, sbn.getNotification());

    }

    @Override
//当有通知被移除时触发
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.e(TAG, "Notification removed");
        final StatusBarNotification[] activeNotifications = getActiveNotifications();
        int length = activeNotifications.length;

        Log.e(TAG," NotificationListenerService onCreate, notification count ：" + length);
        if(!sbn.getPackageName().equals("com.prinenex.insales")){
            return;
        }
        String channelId = sbn.getNotification().getChannelId();
        // Only keys that were counted decrement num, so removing a notification that was never
        // counted cannot push the total below the real number. Continuing the example, removing A
        // gives 1.
        if(channelId.equals(PrineNexMainActivity.Channel_SERVERNOTIFICATION) && countedKeys.remove(sbn.getKey())){
            num--;
        }
        Log.e(TAG,"示例公司通知栏服务端通知个数 ："+num);
        NotificationUtils.setBadgeNums(num, MyNotificationListenerService.this, sbn.getNotification());

    }
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The rescan runs one second after creation, and because the Handler is built on the
        // creating thread, that is where the Runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final StatusBarNotification[] activeNotifications = getActiveNotifications();
                int length = activeNotifications.length;
                // When there are no active notifications, num and countedKeys keep their earlier
                // values instead of being reset.
                if(activeNotifications.length>0) {
                   num=0;
                   countedKeys.clear();
                    for (int j = 0; j<length; j++) {

                        // Unlike the callbacks, this scan does not check the package, so any
                        // active notification on the matching channel is counted.
                        if (activeNotifications[j].getNotification().getChannelId().equals(PrineNexMainActivity.Channel_SERVERNOTIFICATION)) {
                            num++;
                            countedKeys.add(activeNotifications[j].getKey());
                        }
                    }
                }
                Log.e(TAG," NotificationListenerService onCreate, notification count ：" + length);

                // 没有通知时无法取到用于设置角标的通知
                if (length > 0) {
                    NotificationUtils.setBadgeNums(num, context, activeNotifications[length-1].getNotification());
                }
            }
        },1000);


    }
}
