/*
 * Checks the SooP detail screen. Opened from a home card, it shows the tag grid, the posts in the
 * SooP's stored order and one map marker for each positioned post. Taps on markers move the
 * camera, taps on post cards swap marker icons, and a second tap opens PostDetailActivity. Other
 * tests open the screen by intent with no positioned post, or clear the activity's map before it
 * starts so markers must be placed once the map is handed out again. The last test loads a Plan
 * SooP chat from its id alone.
 */
package com.zenvora.soop.soop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 16: a SooP's detail from its card: tags, its posts in their order, their markers, a post opened. */
public class SoopDetailTest extends SoopScreens {

    @Test
    public void cardOpensDetailWithTagsOrderedPostsAndMarkersThenAPost() {
        UserInfo me = signUpAndLogIn("detail@soop.test", "상세");
        // c has no position, so it gets a card but no marker: three posts, two markers.
        Post a = writePost(me, "첫째", 37.5f, 127.0f), b = writePost(me, "둘째", 37.6f, 127.1f), c = unplaced(me, "셋째");
        // The posts are stored as b, c, a. The row below must keep this order, not the order they
        // were written in.
        int id = writeSoop(me, "숲 상세", 0, b, c, a);
        SoopCard card = homeCard(0, id);
        tap(card.findViewById(R.id.btn_show));
        SoopDetailActivity d = next((Activity) card.getContext());
        waitFor(() -> loaded(d));

        assertEquals(Arrays.asList("#여행"), texts(d.findViewById(R.id.grid_tag)));
        // On this screen the row of post cards sits under hsv_tag.
        ViewGroup posts = row(d, R.id.hsv_tag);
        assertEquals(3, posts.getChildCount());
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) order[i] = ((TextView) posts.getChildAt(i).findViewById(R.id.lbl_title)).getText().toString();
        assertEquals(Arrays.asList("둘째", "셋째", "첫째"), Arrays.asList(order));
        GoogleMap map = map(d);
        assertEquals(2, map.getMarkers().size());
        // Markers follow the stored order and skip c: marker 0 is b at latitude 37.6, marker 1 is
        // a at 37.5.
        assertEquals(37.6, map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(37.5, map.getMarkers().get(1).getPosition().latitude, 1e-4);
        // The first camera target lies strictly between the two markers' latitudes.
        assertTrue(map.getCameraPosition().target.latitude > 37.5 && map.getCameraPosition().target.latitude < 37.6);
        map.clickMarker(map.getMarkers().get(1));
        // Clicking marker 1 centres the camera on a's latitude, 37.5.
        assertEquals(37.5, map.getCameraPosition().target.latitude, 1e-4);

        // the first tap marks the post's marker, a post without a marker is only selected, the second tap opens it
        BitmapDescriptor plain = map.getMarkers().get(0).getIcon();
        // Card 0 is b, so the first tap swaps b's marker to another icon object. assertNotSame
        // compares objects, not pixels.
        tap(posts.getChildAt(0).findViewById(R.id.btn_show));
        BitmapDescriptor selected = map.getMarkers().get(0).getIcon();
        assertNotSame(plain, selected);
        // Selecting c, which has no marker, still takes the selection off b, so b's icon changes
        // again.
        tap(posts.getChildAt(1).findViewById(R.id.btn_show));
        assertNotSame(selected, map.getMarkers().get(0).getIcon());
        // A second tap on the card already selected opens PostDetailActivity, with c's id in the
        // post_id extra. The default of -1 makes a missing extra fail the check.
        tap(posts.getChildAt(1).findViewById(R.id.btn_show));
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(c.post_id, open.getIntExtra("post_id", -1));
    }

    @Test
    public void soopWithoutPositionedPostsShowsNoMarkerAndStillOpensThem() {
        UserInfo me = signUpAndLogIn("detail-nopos@soop.test", "위치없음");
        Post p = unplaced(me, "어딘가");
        int id = writeSoop(me, "위치 없는 숲", 0, p);
        // detail_or_chatting true opens the detail view, and soop_id and user_id are all the
        // screen is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoopDetailActivity.class)
                .putExtra("detail_or_chatting", true).putExtra("soop_id", id).putExtra("user_id", me.userId);
        SoopDetailActivity d = launch(intent);
        waitFor(() -> loaded(d));
        assertTrue(map(d).getMarkers().isEmpty());
        ViewGroup posts = row(d, R.id.hsv_tag);
        // As with the card, the first tap selects and the second opens, even with no marker to
        // mark.
        tap(posts.getChildAt(0).findViewById(R.id.btn_show));
        tap(posts.getChildAt(0).findViewById(R.id.btn_show));
        assertEquals(p.post_id, shadowOf(d).getNextStartedActivity().getIntExtra("post_id", -1));
    }

    @Test
    public void postsArrivingBeforeTheMapIsReadyGetTheirMarkersOnceItIs() throws Exception {
        UserInfo me = signUpAndLogIn("detail-latemap@soop.test", "늦은지도");
        int id = writeSoop(me, "늦은 지도", 0, writePost(me, "하나", 37.5f, 127.0f));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoopDetailActivity.class)
                .putExtra("detail_or_chatting", true).putExtra("soop_id", id).putExtra("user_id", me.userId);
        // Only create runs, so the map asked for in onCreate is queued but start and resume have
        // not run.
        ActivityController<SoopDetailActivity> c = Robolectric.buildActivity(SoopDetailActivity.class, intent).create();
        // the map asked for in onCreate becomes ready, then is taken back: a real map may still be loading
        shadowOf(Looper.getMainLooper()).runOneTask();
        Field googleMap = SoopDetailActivity.class.getDeclaredField("googleMap");
        googleMap.setAccessible(true);
        // Clearing the private googleMap field by reflection makes the activity see no map while
        // its posts load.
        googleMap.set(c.get(), null);
        SoopDetailActivity d = c.start().resume().visible().get();
        waitFor(() -> loaded(d));
        // Drains the main looper, so anything queued after the posts arrived runs before the
        // markers are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // map asks the fragment again, so it counts markers on the map the fragment hands out now.
        assertEquals(1, map(d).getMarkers().size());
        assertEquals(37.5, map(d).getMarkers().get(0).getPosition().latitude, 1e-4);
    }

    @Test
    public void planSoopChatOpenedByItsIdAloneLoads() {
        UserInfo me = signUpAndLogIn("chat-byid@soop.test", "아이디");
        int id = planSoop(me, "아이디만", writePost(me, "장소", 37.5f, 127.0f));
        // detail_or_chatting false opens the chat mode with no SooP object in the intent. The test
        // passes once the loading mask hides.
        SoopDetailActivity chat = launch(new Intent(RuntimeEnvironment.getApplication(), SoopDetailActivity.class)
                .putExtra("detail_or_chatting", false).putExtra("soop_id", id).putExtra("user_id", me.userId));
        waitFor(() -> loaded(chat));
    }
}
