/*
 * Tests the fingerprint login screen as it is opened from the main screen, with Robolectric's
 * fingerprint shadow in place of the sensor. Setup starts the main screen, reports hardware with
 * one enrolled fingerprint and stores a last-login user. Only then does it subscribe this test to
 * EventBus, so messages holds the FingerMessage and ActivityStatusMessage posts made after that
 * point, each prefixed by its type. open lets FingerPrintActivity.start launch the screen from the
 * main one and builds it from the captured intent, so its extras are the ones the real start sets.
 */
package com.prinenex.plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.eventbus.ActivityStatusMessage;
import com.prinenex.plus.eventbus.FingerLoginStatus;
import com.prinenex.plus.eventbus.FingerMessage;
import com.prinenex.plus.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {
    /**
     * Filled by both record subscribers in posting order; one test compares the whole list as
     * text, so the order matters.
     */
    private final List<String> messages = new ArrayList<>();
    private ActivityController<PrineNexMainActivity> main;
    private ShadowFingerprintManager sensor;

    @Subscribe
    public void record(FingerMessage message) {
        messages.add("finger:" + message.getMessage());
    }

    @Subscribe
    public void record(ActivityStatusMessage message) {
        messages.add("status:" + message.getMessage());
    }

    @Before
    public void startMainScreen() {
        main = Robolectric.buildActivity(PrineNexMainActivity.class).setup();
        sensor = Shadow.extract(main.get().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SPUtil.getSP(main.get()).edit().putString(SPUtil.LAST_LOGIN_USERINFO, "zhangsan").apply();
        // Registering after setup keeps any messages the main screen posts while starting out of
        // the list.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        main.pause().stop().destroy();
    }

    private ActivityController<FingerPrintActivity> open() {
        FingerPrintActivity.start(main.get(), "PrineNexMainActivity");
        // The captured intent carries the from extra that start set, which the pause test later
        // expects back on the relaunch.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(FingerPrintActivity.class, started).setup();
    }

    @Test
    public void aRecognisedFingerLogsInOnTheWebLogin() {
        ActivityController<FingerPrintActivity> finger = open();
        assertEquals("zhangsan", ((TextView) finger.get().findViewById(R.id.tv_userId)).getText().toString());
        sensor.authenticationSucceeds();
        // The loading dialog must already be showing once the sensor succeeds, before any login
        // result arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在登录，请稍后...", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
        assertTrue(messages.contains("finger:finger_success"));
        // Only after this login result is the dialog expected to close and the screen to finish.
        EventBus.getDefault().post(new FingerLoginStatus("Login_Success"));
        assertFalse(loading.isShowing());
        assertTrue(finger.get().isFinishing());
    }

    @Test
    public void noHardwareShowsAToastAndNoneEnrolledOffersEnrolment() {
        sensor.setIsHardwareDetected(false);
        ActivityController<FingerPrintActivity> finger = open();
        // With no hardware, opening the screen shows the unavailable string as a toast.
        assertEquals(finger.get().getString(R.string.biometricprompt_finger_hw_unavailable), ShadowToast.getTextOfLatestToast());
        sensor.setIsHardwareDetected(true);
        // With hardware present but no enrolled fingerprints, a tap on the icon brings up the
        // enrolment prompt.
        sensor.setDefaultFingerprints(0);
        finger.get().findViewById(R.id.ivFingerprint).performClick();
        AlertDialog enrol = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(enrol).getTitle().toString());
        enrol.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The enrolment settings activity is only seen as started after the main looper has been
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(finger.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void textButtonsPostTheirMessagesAndFinish() {
        ActivityController<FingerPrintActivity> finger = open();
        finger.get().findViewById(R.id.tv_usePwdToLogin).performClick();
        assertTrue(finger.get().isFinishing());
        finger = open();
        finger.get().findViewById(R.id.tv_changeUser).performClick();
        assertTrue(finger.get().isFinishing());
        // Each button posts status:onFinish before its own FingerMessage, and the two openings add
        // their pairs one after the other.
        assertEquals("[status:onFinish, finger:usePwdLogin, status:onFinish, finger:changeUser]", messages.toString());
    }

    @Test
    public void backClosesTheMainScreenToo() {
        ActivityController<FingerPrintActivity> finger = open();
        finger.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(finger.get().isFinishing());
        // Back on the fingerprint screen also finishes the main screen behind it.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aPauseReopensItFromTheMainScreen() {
        ActivityController<FingerPrintActivity> finger = open();
        // On pause the fingerprint screen posts status:onPause and finishes; the main screen,
        // resumed afterward, starts it again with the same from extra.
        main.pause();
        finger.pause();
        assertTrue(messages.contains("status:onPause"));
        assertTrue(finger.get().isFinishing());
        main.resume();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("PrineNexMainActivity", again.getStringExtra("from"));
    }
}
