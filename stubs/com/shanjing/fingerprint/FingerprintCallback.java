// Stand-in for the fingerprint library's callback (com.shanjing.fingerprint, not served).
package com.shanjing.fingerprint;

public interface FingerprintCallback {
    void onSucceeded();

    void onFailed();

    void onUsepwd();

    void onCancel();

    void onHwUnavailable();

    void onNoneEnrolled();
}
