/*
 * Rejects null or empty text, then matches Android's e-mail pattern.
 */
package com.dalbevik.egc.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Util {
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
