package com.zenvora.soop.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtility {

    // Hides the soft keyboard of the window that shows the view.
    public static void hideKeyboardsInView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window; a detached view has a null token, and the
        // keyboard stays up.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
