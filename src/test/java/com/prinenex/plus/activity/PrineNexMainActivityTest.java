/*
 * Tests the main screen started from its launch intent. It checks the notification channels, the
 * refusal dialog with its delayed process kill, the permission requests that MessageEvent posts
 * trigger, and the contacts pick whose result goes back to the page as a script. ask posts a
 * message and returns the latest permission request recorded on the activity's shadow. Tests
 * answer that request by calling onRequestPermissionsResult with its own code and permissions. The
 * test also subscribes to MessageEvent, so posted collects both the messages it sends and the ones
 * the activity posts after a grant.
 */
package com.prinenex.plus.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;

import com.prinenex.plus.ServiceManger;
import com.prinenex.plus.eventbus.MessageEvent;
import com.prinenex.plus.util.JSCallBackUtils;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrineNexMainActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Holds every MessageEvent text seen on the bus, including the ones ask itself posts.
     */
    private final List<String> posted = new ArrayList<>();
    /**
     * Scripts the fake web view was asked to run, in call order.
     */
    private final List<String> scripts = new ArrayList<>();
    private ActivityController<PrineNexMainActivity> controller;
    private PrineNexMainActivity activity;

    @Subscribe
    public void record(MessageEvent event) {
        posted.add(event.getMessage());
    }

    @Before
    public void startFromTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(PrineNexMainActivity.class, launch).setup();
        activity = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    @Test
    public void createsBothChannelsAndRefusesAForeignSignature() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("行动轨迹定位通知", manager.getNotificationChannel("channel_track").getName());
        assertEquals("APP消息提醒", manager.getNotificationChannel("channel_servernotification").getName());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        // The process is still alive right after the dialog appears and is marked killed only
        // after 1500 ms of main looper time.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private ShadowActivity.PermissionsRequest ask(String message) {
        EventBus.getDefault().post(new MessageEvent(message));
        // The shadow keeps returning the last request made, so a message that asks for nothing
        // hands back the previous request object.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void webMessagesAskForTheirPermissionsAndPostTheGrant() {
        ShadowActivity.PermissionsRequest camera = ask("camera");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, camera.requestedPermissions);
        // A granted camera request is expected to post startSpot, which is checked below together
        // with the other results.
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{GRANTED});
        ShadowActivity.PermissionsRequest kaoqin = ask(ServiceManger.KAOQIN);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, kaoqin.requestedPermissions[0]);
        activity.onRequestPermissionsResult(kaoqin.requestCode, kaoqin.requestedPermissions, new int[]{GRANTED, GRANTED});
        ShadowActivity.PermissionsRequest guiji = ask(ServiceManger.XINGDONGGUIJI);
        // Denying only the second permission still lets START_GUIJI_LOCATION be posted.
        activity.onRequestPermissionsResult(guiji.requestCode, guiji.requestedPermissions, new int[]{GRANTED, DENIED});
        assertTrue(posted.contains("startSpot"));
        assertTrue(posted.contains(PrineNexMainActivity.START_KAOQIN_LOCATION));
        assertTrue(posted.contains(PrineNexMainActivity.START_GUIJI_LOCATION));

        ShadowActivity.PermissionsRequest contacts = ask(ServiceManger.READ_CONTACTS);
        assertEquals(Manifest.permission.READ_CONTACTS, contacts.requestedPermissions[0]);
        activity.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions, new int[]{GRANTED, GRANTED});
        // Granting the contacts permissions opens a pick activity for a result, which
        // aPickedContactIsAnsweredToThePage then answers.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aDenialShowsItsToastAndAnUnknownMessageAsksNothing() {
        ShadowActivity.PermissionsRequest kaoqin = ask(ServiceManger.KAOQIN);
        // Denying both location permissions shows the attendance location toast.
        activity.onRequestPermissionsResult(kaoqin.requestCode, kaoqin.requestedPermissions, new int[]{DENIED, DENIED});
        assertEquals("考勤定位需要打开位置权限！", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest camera = ask("camera");
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{DENIED});
        assertEquals("扫描需要打开相机权限！", ShadowToast.getTextOfLatestToast());
        // A denied camera leaves startSpot unposted.
        assertFalse(posted.contains("startSpot"));
        // An empty result array, which Android passes when a request is interrupted, must not
        // throw.
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[0]);
        // assertSame proves that the unrecognised message made no new permission request.
        assertSame(camera, ask("something_else"));
    }

    /** The device's contacts: one contact, Ann, with the number 138 0000 0000. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries are recognised by URI prefix, which covers the base phone URI and
            // anything appended to it.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // A number is returned only for this exact selection string, contact_id=7; any
                // other filter gives an empty cursor, so the activity must select the phones that
                // way to find it.
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection)) {
                    phones.addRow(new Object[]{"13800000000"});
                }
                return phones;
            }
            // Every other URI, including the picked contact's, gets the same single row with id 7.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
            contact.addRow(new Object[]{"7", "Ann"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactIsAnsweredToThePage() {
        // Registered under the contacts authority so the activity's queries on the contact and
        // phone URIs reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The callback id set here is expected, quoted, inside the script that is sent back.
        JSCallBackUtils.setCallBackID("cb1");
        // The fake web view returns this activity and records every script it is asked to run.
        JSCallBackUtils.setiWebview(new IWebview() {
            public Activity getActivity() {
                return activity;
            }

            public void executeScript(String script) {
                scripts.add(script);
            }
        });
        EventBus.getDefault().post(new MessageEvent(ServiceManger.START_SYSTEM_CONTACTS));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked data URI is the contacts URI with id 7 appended, which matches the provider's
        // row.
        Uri ann = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ann));
        // A cancelled pick still answers the page, with an empty string in place of the contact
        // JSON.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, scripts.size());
        // The contact is sent as JSON text quoted as a string literal, with userName from the
        // contact row and phoneNumber from the phone query.
        assertTrue(scripts.get(0).contains(JSONObject.quote("{\"userName\":\"Ann\",\"phoneNumber\":\"13800000000\"}")));
        assertTrue(scripts.get(0).contains(JSONObject.quote("cb1")));
        assertTrue(scripts.get(1).contains(JSONObject.quote("")));
    }
}
