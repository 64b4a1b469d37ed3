/*
 * Drives the SooP editor through its screens. From the main tab's floating menu it writes a SooP
 * with typed tags and picked posts, placing an unplaced post on a marker, then reads the result
 * back through CommManager. It also makes a Plan SooP from a liked post and edits a SooP from its
 * card's menu. A save that fails, from an unreachable server or a missing map snapshot, must leave
 * the editor open and retryable without writing a second SooP. The helpers open the editor from
 * the FAB, type tags, hand PostSelectActivity's result back, save and dismiss the advert, and read
 * the editor's private advert by reflection.
 */
package com.zenvora.soop.soop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.SoopEdit.PostSelectActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Card.Post.MiniPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 19: make a SooP or a Plan SooP from the FAB and edit one from its card's menu. */
public class SoopEditTest extends SoopScreens {

    @Test
    public void fabMakesSoopWithTagsPickedPostsAPlacedPostAndItsSnapshot() {
        UserInfo me = signUpAndLogIn("edit-write@soop.test", "작가");
        Post a = writePost(me, "입구", 37.5f, 127.0f), b = writePost(me, "정상", 37.6f, 127.1f), u = unplaced(me, "쉼터");
        // "숲" is the text of the sub button that opens the plain SooP editor.
        SoopEditActivity edit = fromFab("숲");
        ((EditText) edit.findViewById(R.id.txt_title)).setText("둘레길");
        // A comma ends a tag. In the retry test, "가,나,다,라,마,바," gives six tags, of which the first
        // five are kept.
        addTag(edit, "숲길,");
        addTag(edit, "가을,");
        // Picked as a, u, b. Only a and b have a position, so the map gets two markers.
        pickPosts(edit, a, u, b);

        GoogleMap map = map(edit);
        assertEquals(2, map.getMarkers().size());
        // The camera starts on a, the first picked post with a position.
        assertEquals(37.5, map.getCameraPosition().target.latitude, 1e-4);
        View save = edit.findViewById(R.id.btn_text);
        // Saving stays off while a picked post, here u, has no position.
        assertFalse(save.isEnabled());
        ViewGroup cards = row(edit, R.id.hsv_post);
        // Card 2 is b, and tapping it moves the camera to b's latitude, 37.6.
        tap(cards.getChildAt(2).findViewById(R.id.btn_item));
        assertEquals(37.6, map.getCameraPosition().target.latitude, 1e-4);
        // Card 1 is u. With u selected, clicking marker 0 (a, at 37.5) gives u that position, and
        // saving turns on.
        tap(row(edit, R.id.hsv_post).getChildAt(1).findViewById(R.id.btn_item));
        map.clickMarker(map.getMarkers().get(0));
        assertTrue(save.isEnabled());
        saveAndCloseAdvert(edit);

        Soop soop = mySoops(me, 0).get(0);
        assertEquals("둘레길", soop.title);
        // map_image holds a URL, so a map snapshot was uploaded with the SooP.
        assertTrue(soop.map_image.startsWith("http"));
        List<Object> info = soopInfo(soop.soop_id, me.userId);
        // The tags come back without their commas, in the order they were typed.
        assertEquals(Arrays.asList("숲길", "가을"), info.get(0));
        // Index 1 is u, which keeps its picked place. The marker's latitude 37.5 is stored in
        // pos_x.
        Post placed = ((List<Post>) info.get(1)).get(1);
        assertEquals(u.post_id, placed.post_id);
        assertEquals(37.5, placed.pos_x, 1e-4);
        assertEquals(1, placed.postTag);
    }

    @Test
    public void fabMakesPlanSoopFromLikedPosts() {
        // Another user writes the post, and me only likes it (favourite with 1 and true). The Plan
        // editor's picker still lists it.
        Post liked = writePost(signUpAndLogIn("edit-liked@soop.test", "맛객"), "맛집", 37.5f, 127.0f);
        UserInfo me = signUpAndLogIn("edit-plan@soop.test", "계획자");
        assertEquals(0, operate(d -> CommManager.favourite(d, me.userId, liked.post_id, 1, true)));
        SoopEditActivity edit = fromFab("플랜");
        ((EditText) edit.findViewById(R.id.txt_title)).setText("먹방 계획");
        pickPosts(edit, liked);
        saveAndCloseAdvert(edit);
        // With a single post, post_ids is just that post's id as text.
        assertEquals("" + liked.post_id, mySoops(me, 1).get(0).post_ids);
    }

    @Test
    public void cardMenuEditsTitleAndTags() {
        UserInfo me = signUpAndLogIn("edit-update@soop.test", "편집자");
        int id = writeSoop(me, "옛 제목", 0, writePost(me, "호수", 37.5f, 127.0f));
        SoopCard card = homeCard(0, id);
        tap(card.findViewById(R.id.btn_menu));
        // Edit is reached through the card's menu dialog, then the editor started from the home
        // activity.
        tap(dialogView(R.id.btn_edit));
        SoopEditActivity edit = next((Activity) card.getContext());
        waitFor(() -> loaded(edit));
        assertEquals("옛 제목", ((EditText) edit.findViewById(R.id.txt_title)).getText().toString());
        // Removes the tag the SooP already had, so the saved tags end as the one added below.
        tap(row(edit, R.id.hsv_tag).getChildAt(0).findViewById(R.id.btn_remove_tag));
        addTag(edit, "산책,");
        ((EditText) edit.findViewById(R.id.txt_title)).setText("새 제목");
        saveAndCloseAdvert(edit);
        assertEquals("새 제목", soopItem(id).title);
        assertEquals(Arrays.asList("산책"), soopInfo(id, me.userId).get(0));
    }

    @Test
    public void editorHearsAFailedSaveAndLetsItBeSentAgain() {
        UserInfo me = signUpAndLogIn("edit-fail@soop.test", "실패");
        Post p = writePost(me, "다리", 37.5f, 127.0f);
        SoopDetail soop = new SoopDetail();
        // A SoopDetail built by hand goes to the editor as JSON under "soop", with write_or_edit
        // false for edit mode.
        soop.soop_id = writeSoop(me, "끊긴 숲", 0, p); soop.title = "끊긴 숲"; soop.post_ids = "" + p.post_id;
        SoopEditActivity edit = launch(new Intent(RuntimeEnvironment.getApplication(), SoopEditActivity.class)
                .putExtra("write_or_edit", false).putExtra("soop", soop.encodeToJSON().toString()));
        waitFor(() -> loaded(edit));
        // The save below is sent to this loopback address, where the connection fails.
        System.setProperty("soop.server", "http://127.0.0.1:9/service/");
        try {
            tap(edit.findViewById(R.id.btn_text));
            waitFor(() -> "Sorry, please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so later requests reach the test service even if the wait times
            // out.
            System.setProperty("soop.server", service.serviceUrl());
        }
        // After the failure toast, save is still enabled and the editor stays open for a retry.
        assertTrue(edit.findViewById(R.id.btn_text).isEnabled());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickingAgainReplacesMarkersAndFailedSavesCanBeRetriedWithoutASecondSoop() {
        UserInfo me = signUpAndLogIn("edit-retry@soop.test", "재시도");
        Post a = writePost(me, "입구", 37.5f, 127.0f), b = writePost(me, "정상", 37.6f, 127.1f), u = unplaced(me, "쉼터");
        SoopEditActivity edit = fromFab("숲");
        ((EditText) edit.findViewById(R.id.txt_title)).setText("다시");
        // Six tags are typed, and only the first five are saved.
        addTag(edit, "가,나,다,라,마,바,");
        pickPosts(edit, a, b);
        // The picker keeps the first selection, so the editor then holds a and u and rebuilds its
        // markers, leaving a's alone.
        pickPosts(edit, b, u); // b off, u on
        GoogleMap map = map(edit);
        assertEquals(1, map.getMarkers().size());
        // Card 1 is u, which takes marker 0's position (a, 37.5).
        tap(row(edit, R.id.hsv_post).getChildAt(1).findViewById(R.id.btn_item));
        map.clickMarker(map.getMarkers().get(0));
        // The test waits for the advert first, as saveAndCloseAdvert does, so the save does not
        // close the editor without it.
        waitFor(() -> popupAdvert(edit).adver_id != -1);

        View save = edit.findViewById(R.id.btn_text);
        map.noSnapshot = true;
        tap(save);
        // With no snapshot, the save stops at a toast and sends nothing.
        assertEquals("지도사진을 얻지 못했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        map.noSnapshot = false;
        tap(save); // the SooP is sent; the location write after it cannot reach the service
        // The property changes only after the tap, so the SooP write reaches the service and the
        // write that follows does not.
        System.setProperty("soop.server", "http://127.0.0.1:9/service/");
        try {
            waitFor(() -> "Sorry, please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("soop.server", service.serviceUrl());
        }
        assertFalse(edit.isFinishing());
        // The retry must update the same SooP, which is why exactly one SooP is listed below.
        saveAndCloseAdvert(edit);
        List<Soop> soops = mySoops(me, 0);
        assertEquals(1, soops.size());
        List<Object> info = soopInfo(soops.get(0).soop_id, me.userId);
        assertEquals(Arrays.asList("가", "나", "다", "라", "마"), info.get(0));
        // The position given to u survives the failed save and the retry.
        assertEquals(37.5, ((List<Post>) info.get(1)).get(1).pos_x, 1e-4);
    }

    /**
     * Starts the main tab, taps the floating action button, then the sub button with the given
     * text, and returns the screen that opens.
     */
    static SoopEditActivity fromFab(String item) {
        MainTabActivity main = start(MainTabActivity.class);
        View root = main.getWindow().getDecorView();
        tap(find(root, v -> v instanceof FloatingActionButton));
        tap(find(root, v -> v instanceof SubActionButton && withText(v, item) != null));
        return next(main);
    }

    /**
     * Only sets the text, so the editor must split it into tags on its own as the text changes.
     */
    static void addTag(SoopEditActivity edit, String typed) {
        ((EditText) edit.findViewById(R.id.txt_tag)).setText(typed);
    }

    /** Picks the posts in this order in PostSelectActivity and hands its result back to the editor. */
    static void pickPosts(SoopEditActivity edit, Post... posts) {
        tap(edit.findViewById(R.id.btn_sel_post));
        PostSelectActivity select = next(edit);
        waitFor(() -> loaded(select));
        for (Post p : posts)
            tap(find(select.findViewById(R.id.grid_post), v -> v instanceof MiniPostCard
                    && ((Post) v.getTag(R.id.content)).post_id == p.post_id).findViewById(R.id.btn_item));
        tap(select.findViewById(R.id.btn_text));
        assertTrue(select.isFinishing());
        // Robolectric does not pass the picker's result back on its own, so it is handed to the
        // editor with receiveResult.
        shadowOf(edit).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The editor asks for its popup advert after the banner's answer, and a save before it arrives closes without one. */
    static void saveAndCloseAdvert(SoopEditActivity edit) {
        // adver_id stays -1 until the popup advert arrives.
        waitFor(() -> popupAdvert(edit).adver_id != -1);
        tap(edit.findViewById(R.id.btn_text));
        waitFor(() -> "성공하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the advert image in the dialog is what finishes the editor after a save that
        // succeeds.
        tap(dialogView(R.id.img_advertise));
        assertTrue(edit.isFinishing());
    }

    static Advertise popupAdvert(SoopEditActivity edit) {
        try {
            // popupAdvertise is private, so it is read by reflection. A failure becomes an
            // unchecked exception that fails the test.
            Field f = SoopEditActivity.class.getDeclaredField("popupAdvertise");
            f.setAccessible(true);
            return (Advertise) f.get(edit);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the user's list of the given type, 0 for SooPs and 1 for Plan SooPs. It waits for a
     * non-empty answer, so an empty list never ends the wait.
     */
    static List<Soop> mySoops(UserInfo u, int type) {
        List<Soop> l = new ArrayList<>();
        CommManager.getSoopList(new CommDelegate() {
            @Override public void soopListResult(int c, String m, ArrayList<Soop> r) { l.addAll(r); }
        }, type, u.userId, false);
        waitFor(() -> !l.isEmpty());
        return l;
    }
}
