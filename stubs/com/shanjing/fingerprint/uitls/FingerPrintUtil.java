// Stand-in for the fingerprint library's enrolment helper (com.shanjing.fingerprint, not served):
// opens the system's security settings, where fingerprints are enrolled.
package com.shanjing.fingerprint.uitls;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class FingerPrintUtil {
    private final Context context;

    private FingerPrintUtil(Context context) {
        this.context = context;
    }

    public static FingerPrintUtil getInstance(Context context, String brand) {
        return new FingerPrintUtil(context);
    }

    public void startFingerprint() {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
