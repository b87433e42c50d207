// Stand-in for the fingerprint library's verifier (com.shanjing.fingerprint, a device front end
// that is not served), on Android's own fingerprint API.
package com.shanjing.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintVerifyManager {

    private FingerprintVerifyManager(Builder builder) {
        final FingerprintCallback callback = builder.callback;
        FingerprintManager manager = builder.activity.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onHwUnavailable();
        } else if (!manager.hasEnrolledFingerprints()) {
            callback.onNoneEnrolled();
        } else {
            manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    callback.onCancel();
                }
            }, null);
        }
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Ignored in this stub, which never calls onUsepwd; the library uses the flag to offer a
         * password button.
         */
        public Builder isShowUsePwd(boolean showUsePwd) {
            return this;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Ignored: this stub shows no dialog, unlike the library, which draws one in this colour.
         */
        public Builder fingerprintColor(int color) {
            return this;
        }

        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
