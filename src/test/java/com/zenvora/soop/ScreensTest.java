/*
 * These Robolectric checks use native graphics and a 360x640dp xxhdpi screen to confirm that real
 * layouts show their content as intended. The first test logs a user in and checks that four
 * spinners show their selected row's text uncut. The second writes a post and a SooP on the test
 * service, opens the SooP's detail screen, and compares the screen positions of the map fragment
 * and the dots view.
 */
package com.zenvora.soop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.SearchOptionActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.activities.Other.UserActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the screens show, with real text measures, at the size StartApp saves them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensTest extends AppTestBase {

    /**
     * The selected row's TextView needs its text layout height plus its top and bottom compound
     * padding. For example, text 60px high with 10px padding on each side needs 80px, so a view
     * 70px high fails.
     */
    static void assertTextWhole(Activity a, int spinnerId) {
        // Laying out at the full display size first gives the spinner's row its real measured
        // height and a laid-out text.
        layoutAtScreenSize(a);
        TextView text = ((Spinner) a.findViewById(spinnerId)).getSelectedView().findViewById(R.id.row_spn_tv);
        int needed = text.getLayout().getHeight() + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom();
        assertTrue(a.getResources().getResourceEntryName(spinnerId) + " cuts its text", text.getHeight() >= needed);
    }

    @Test
    public void spinnersShowTheirSelectedTextWhole() {
        // The user is saved as the offline user as well as made the app's current one before any
        // screen starts.
        OfflineManager.saveUserInfo(signUpAndLogIn("screens-spinner@soop.test", "스피너"));
        assertTextWhole(start(SearchOptionActivity.class), R.id.spinner_sort);
        assertTextWhole(start(UserActivity.class), R.id.spinner_age);
        assertTextWhole(start(SoopEditActivity.class), R.id.spinner_show);
        PostEditActivity post = start(PostEditActivity.class);
        // The money spinner is checked only after this button has been clicked on the post editor.
        click(post, R.id.btn_money);
        assertTextWhole(post, R.id.spinner_money);
    }

    @Test
    public void soopDetailDrawsItsPostDotsBesideTheMap() {
        UserInfo me = signUpAndLogIn("screens-map@soop.test", "지도");
        Post post = writePost(me, "전망대", 37.5f, 127.0f);
        int id = writeSoop(me, "전망", 0, post);
        SoopDetailActivity detail = launch(new Intent(app(), SoopDetailActivity.class)
                .putExtra("soop_id", id).putExtra("user_id", me.userId));
        layoutAtScreenSize(detail);
        int[] map = new int[2], dots = new int[2];
        View mapView = detail.getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
        mapView.getLocationOnScreen(map);
        detail.findViewById(R.id.map_1).getLocationOnScreen(dots);
        // Compares screen y coordinates: the dots view's top must be at or beyond the map's bottom
        // edge. For example, a map at y=200 that is 600 high needs the dots at y >= 800.
        assertTrue("the dots lie over the map", dots[1] >= map[1] + mapView.getHeight());
    }
}
