/*
 * Checks email syntax against Android's built-in pattern, and returns false for null.
 */
package com.zenvora.soop.utils;

import android.util.Patterns;

public class StringUtility {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
