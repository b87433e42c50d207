/*
 * Drives the notification listener service directly under Robolectric and checks the badge count
 * it broadcasts. Each notification comes from posted with a fresh id. The tests call the service's
 * callbacks or seed its active list, then badge reads the badge_count extra of the latest
 * broadcast. Only notifications from com.prinenex.insales on channel_servernotification are
 * expected to be counted.
 */
package com.prinenex.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented before each use in posted, so ids start at 1 and no two notifications in one
     * test share an id.
     */
    private int id;

    private StatusBarNotification posted(String pkg, String channel) {
        Notification notification = new Notification.Builder(app, channel).build();
        return new StatusBarNotification(pkg, pkg, ++id, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read; -1 means it carried no badge_count extra, and an empty
        // list makes get throw.
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void countsTheAppsServerNotificationsOnTheBadge() {
        MyNotificationListenerService service = Robolectric.setupService(MyNotificationListenerService.class);
        StatusBarNotification server = posted("com.prinenex.insales", "channel_servernotification");
        service.onNotificationPosted(server);
        service.onNotificationPosted(posted("com.prinenex.insales", "channel_servernotification"));
        assertEquals(2, badge());
        service.onNotificationPosted(posted("com.prinenex.insales", "channel_track"));
        assertEquals(2, badge());
        // Another app's post must send no broadcast at all, so the test compares the broadcast
        // count before and after instead of reading a badge.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        service.onNotificationPosted(posted("other.app", "channel_servernotification"));
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        service.onNotificationRemoved(server);
        assertEquals(1, badge());
        // The removed notification's own number field is expected to hold the count that is left
        // after the removal.
        assertEquals(1, server.getNotification().number);
    }

    @Test
    public void recountsTheActiveNotificationsASecondAfterStart() {
        MyNotificationListenerService service = Robolectric.setupService(MyNotificationListenerService.class);
        shadowOf(service).addActiveNotification(posted("com.prinenex.insales", "channel_servernotification"));
        shadowOf(service).addActiveNotification(posted("com.prinenex.insales", "channel_track"));
        // The recount is expected only after one second of main looper time, and the track-channel
        // notification is left out, so two active notifications give 1.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, badge());
    }
}
