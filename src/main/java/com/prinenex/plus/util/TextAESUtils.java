package com.prinenex.plus.util;

/**
 * Texts of the signature refusal dialog. They are kept encrypted in the release and are not in
 * this source, so both are empty here.
 */
public class TextAESUtils {
    public static String getTitle() {
        return "";
    }

    public static String getMessage() {
        return "";
    }
}
