/*
 * A Robolectric test installs the test package with a single foreign certificate. It checks that
 * the signature helpers return that certificate's hex string and hash code, and that check shows a
 * dialog and then kills the process.
 */
package com.prinenex.plus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckUtilsTest {
    @Test
    public void readsTheSigningCertificateAndRefusesAForeignOne() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // The constructor takes the certificate as hex text, which toCharsString gives back
        // unchanged.
        Signature foreign = new Signature("30820122300d");
        info.signatures = new Signature[]{foreign};
        shadowOf(activity.getPackageManager()).installPackage(info);

        assertEquals("30820122300d", SignatureCheckUtils.getSignature1(activity));
        assertEquals(foreign.hashCode(), SignatureCheckUtils.getSignature2(activity));
        SignatureCheckUtils.check(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Advancing the main looper 1.5 s runs the tasks posted for that span; ShadowProcess only
        // records the kill, so the test JVM keeps running.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
