package com.zenvora.soop.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.UserInfo;

/** Users made through the app's requests, and ways to reach views as a user would. */
abstract class PeopleBase extends AppTestBase {
    /**
     * Base-36 nanoTime gives a fresh name for every call, so emails and nicks never repeat across
     * runs.
     */
    static String uniq() { return Long.toString(System.nanoTime(), 36); }

    static UserInfo user(String nick) { return signUpAndLogIn(uniq() + "@people.example", nick); }

    /** Makes the given user the app's signed-in user. */
    static UserInfo as(UserInfo u) { app().userInfo = u; return u; }

    static void profile(UserInfo u, int sex, int birth) {
        u.sex = sex; u.birth = birth;
        // The changed sex and birth reach the service only through this update.
        assertEquals(0, operate(d -> CommManager.updateInfo(d, u, "")));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T in(View root, int id) {
        // The cast is unchecked; a wrong view type fails where the caller assigns it.
        T v = (T) root.findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    static void tap(View v) {
        v.performClick();
        // Runs what the click posted to the main looper, so its effects can be asserted at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The navigation bar's text button of a screen. */
    static void naviText(android.app.Activity a) { tap(in(in(a.getWindow().getDecorView(), R.id.lyt_navi_bar), R.id.btn_text)); }

    /**
     * Counts laid-out child views, not the adapter's items.
     */
    static int rows(ViewGroup list) { return list.getChildCount(); }

    static String text(View root, int id) { return ((android.widget.TextView) in(root, id)).getText().toString(); }

    /** The first view of the given class in the tree, depth first. */
    static <T extends View> T find(View root, Class<T> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /** The row view the list's adapter makes for a position, with the listeners it sets. */
    static View row(android.widget.AdapterView<?> list, int i) { return list.getAdapter().getView(i, null, list); }
}
