/*
 * Runs the launcher activity through its full lifecycle and prints the application class, the
 * screen, each notification channel the application registered and whether the refusal dialog is
 * up. It asserts nothing.
 */
package com.prinenex.plus;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.prinenex.plus.activity.PrineNexMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric as a device does (README: "Start the app") and prints what the
 * main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the screen that starts is the one a
        // launcher would open.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PrineNexMainActivity screen = Robolectric.buildActivity(PrineNexMainActivity.class, launch).setup().get();
        // The superclass is printed because the running application is the test subclass that
        // Robolectric picks up by its name.
        System.out.println("application: " + app.getClass().getSuperclass().getName());
        System.out.println("screen: " + screen.getClass().getName() + ", resumed");
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("notification channel: " + channel.getId() + " \"" + channel.getName() + "\"");
        }
        // getLatestAlertDialog returns null when no dialog was built, hence the null check before
        // isShowing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shown (signature check refused this build; the process ends in 1.5 s)");
        }
    }
}
