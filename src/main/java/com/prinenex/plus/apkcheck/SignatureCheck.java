package com.prinenex.plus.apkcheck;

import android.content.Context;

import com.prinenex.plus.util.SignatureCheckUtils;

public class SignatureCheck {
    /**
     * The release certificate's signature. It is not part of this source, so no build matches it.
     */
    private static final String RELEASE_SIGNATURE = "";

    /**
     * "error" unless the app is signed with the release certificate; a failed lookup is "error" too.
     */
    public static String getSuccessKey(Context context) {
        try {
            String signature = SignatureCheckUtils.getSignature1(context);
            if (!signature.isEmpty() && signature.equals(RELEASE_SIGNATURE)) {
                return "success";
            }
        } catch (Exception e) {
            // no signature to compare: refused below
        }
        return "error";
    }
}
