/*
 * Shared tools for the SooP screen tests, built on AppTestBase. Views are found by walking the
 * view tree with a predicate, and taps drain the main looper so a click's posted work has run when
 * tap returns. The map is read from the activity's SupportMapFragment. SooPs and posts are made or
 * read through CommManager, with each call's delegate writing into a one-element array or list
 * that waitFor polls until the answer arrives.
 */
package com.zenvora.soop.soop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the SooP screens' tests share: the home tab, its cards, the map stand-in, views by text. */
abstract class SoopScreens extends AppTestBase {

    /** The home tab after login, on the SooP (0) or Plan SooP (1) page, once the card of the SooP shows. */
    static SoopCard homeCard(int page, int soopId) {
        MainTabActivity main = start(MainTabActivity.class);
        // The Plan SooP page is reached by moving the ViewPager to item 1.
        if (page == 1) ((ViewPager) main.findViewById(R.id.vp_tabs)).setCurrentItem(1);
        waitFor(() -> find(main.getWindow().getDecorView(), v -> v instanceof SoopCard && ((SoopCard) v).soop.soop_id == soopId) != null);
        // Searches again after the wait, since waitFor only reports that the card has appeared.
        return (SoopCard) find(main.getWindow().getDecorView(), v -> v instanceof SoopCard && ((SoopCard) v).soop.soop_id == soopId);
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first, parent before children, stopping at the first match. It returns null when
        // nothing matches.
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static View withText(View root, String text) {
        // Only TextViews that are shown count, and their text must match exactly.
        return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        // The predicate always answers false, so find walks the whole tree. It is used only to
        // collect the shown, non-empty texts in tree order.
        find(v, x -> { if (x instanceof TextView && x.isShown() && ((TextView) x).length() > 0) l.add(((TextView) x).getText().toString()); return false; });
        return l;
    }

    /** The cards an HListView shows. */
    static ViewGroup row(Activity a, int id) {
        // Takes the first child of the view with this id, which must be a ViewGroup.
        return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
    }

    static View dialogView(int id) {
        // Only the latest dialog is searched, so a view in an earlier dialog is not found.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void tap(View v) {
        v.performClick();
        // Runs the click's queued main-thread work. Work on other threads still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean loaded(Activity a) {
        // The lyt_mask view covers the screen while it loads, and the activity must have one in
        // its layout.
        return a.findViewById(R.id.lyt_mask).getVisibility() != View.VISIBLE;
    }

    static GoogleMap map(FragmentActivity a) {
        GoogleMap[] m = {null};
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(g -> m[0] = g);
        // getMapAsync answers through the main looper, so idling lets the callback fill m before
        // it is read. It stays null if the map never becomes ready.
        shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    /** A post with no position and no place name, as the editor writes one. */
    static Post unplaced(UserInfo u, String text) {
        PostDetail d = new PostDetail();
        PostDetailItem item = new PostDetailItem();
        item.desc = text;
        d.items.add(item);
        // uploadPost's answer gives no post id, so the post is looked up by its text in the user's
        // list.
        assertEquals(0, operate(x -> CommManager.uploadPost(x, u.userId, d)));
        Post[] p = {null};
        CommManager.getMyPostList(new CommDelegate() {
            @Override public void postListResult(int c, String m, ArrayList<Post> r) {
                // Every match overwrites the last, so with duplicate texts the last match in the
                // list is returned.
                for (Post q : r) if (q.getContentString().equals(text)) p[0] = q;
            }
        }, u.userId);
        waitFor(() -> p[0] != null);
        return p[0];
    }

    /** A Plan SooP open to its members (open_scope 2), which has the chat, invite and force-exit menu. */
    static int planSoop(UserInfo u, String title, Post post) {
        SoopDetail s = new SoopDetail();
        // type 1 makes it a Plan SooP, and post_ids holds the single post's id as text.
        s.title = title; s.type = 1; s.open_scope = 2; s.post_ids = "" + post.post_id;
        int[] id = {0};
        CommManager.writeSoop(new CommDelegate() {
            // 0 means no answer yet, and a failure is stored as -1 so the wait still ends. This
            // needs a written SooP's id never to be 0.
            @Override public void soopWriteResult(int c, String m, int r) { id[0] = c == 0 ? r : -1; }
        }, u.userId, s, "");
        waitFor(() -> id[0] != 0);
        return id[0];
    }

    static Soop soopItem(int soopId) {
        Soop[] s = {null};
        CommManager.getSoopItem(new CommDelegate() {
            // Keeps only the first SooP of the answer.
            @Override public void soopListResult(int c, String m, ArrayList<Soop> r) { s[0] = r.get(0); }
        }, soopId);
        waitFor(() -> s[0] != null);
        return s[0];
    }

    /** getSoopInfo as the app reads it: tags first, then the posts. */
    static List<Object> soopInfo(int soopId, int userId) {
        List<Object> out = new ArrayList<>();
        CommManager.getSoopInfo(new CommDelegate() {
            @Override public void soopInfoResult(int c, String m, ArrayList<String> tags, ArrayList<Post> posts) {
                // Tags go in at index 0 and posts at index 1, and callers cast each one back to
                // its list type.
                out.add(tags); out.add(posts);
            }
        }, soopId, userId);
        waitFor(() -> !out.isEmpty());
        return out;
    }
}
