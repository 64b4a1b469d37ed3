/*
 * Drives MainTabActivity's home tab under Robolectric with native graphics at a fixed screen size.
 * Each test signs up through AppTestBase, builds its data with photoPost and soop through
 * CommManager's own requests, starts the screen and waits in feed until the list's last row is an
 * advert. The feed being loaded is only proven by then. Taps then lead to intents, dialogs, toasts
 * or point totals. Images are checked by colour: photoPost writes a solid green PNG and soop a
 * solid blue map image, and pixel samples the card as drawn. settle moves the main looper's clock
 * while real threads answer.
 */
package com.zenvora.soop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.AskActivity;
import com.zenvora.soop.activities.Other.CommentActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.Other.SearchActivity;
import com.zenvora.soop.activities.Other.SettingActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.activities.SuperTabActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.User.InviteActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Advertise.AdvertiseLayout;
import com.zenvora.soop.controls.CustomLayout.Card.Post.SoopPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.dialogs.AdvertiseDialog;
import com.zenvora.soop.dialogs.ShareDialog;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/** Jobs 10-15: the home tab of MainTabActivity, its SooP cards, adverts, top bar and floating menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTabTest extends AppTestBase {
    /**
     * Solid colours written into the test PNGs; pixel reads them back from the drawn card.
     */
    static final int GREEN = 0xFF4CAF50, BLUE = 0xFF90CAF9;

    @Test
    public void feedsShowCardsWithThumbnailsAndAdverts() throws Exception {
        UserInfo me = signUpAndLogIn("feed@home.example", "피드");
        Post p = photoPost(me);
        // Type 0 gives a SooP on the first feed page and type 1 one on the second, which is why
        // the plan SooP is missing from page 0 below.
        int soop = soop(me, "바다 숲", 0, 0, p), plan = soop(me, "계획 숲", 1, 0, p);
        // Point total before the advert is shown, so the gains from showing and tapping it can be
        // measured.
        int points = points(me);
        MainTabActivity main = start(MainTabActivity.class);
        ListView lst = feed(main, 0);
        SoopCard card = card(lst, soop);
        assertEquals("바다 숲", ((TextView) card.findViewById(R.id.lbl_title)).getText().toString());
        // Thumbnails load in the background, so the test waits until the photo's green reaches the
        // screen.
        settle(() -> pixel(card, card.findViewById(R.id.thumb_1)) == GREEN);
        // The post has one photo, so the second thumbnail slot stays invisible.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.thumb_2).getVisibility());
        // A thumbnail keeps its mask and number when its border changes.
        ThumbLayout thumb = new ThumbLayout(main);
        thumb.showMask(true, "+2");
        thumb.showSeq(true, 1);
        thumb.setBorderColor(GREEN);
        thumb.setBorderWidth(3);
        assertEquals(View.VISIBLE, thumb.findViewById(R.id.lyt_mask_text).getVisibility());
        assertEquals(View.VISIBLE, thumb.findViewById(R.id.lyt_seq).getVisibility());
        settle(() -> pixel(card, card.findViewById(R.id.img_map)) == BLUE);
        assertEquals(View.GONE, card.findViewById(R.id.lyt_btn_chat).getVisibility());
        assertNull(card(lst, plan));

        // feed has already made sure that the last row is the advert.
        AdvertiseLayout ad = (AdvertiseLayout) row(lst, lst.getCount() - 1);
        // The banner counts as loaded once Picasso has set its drawable.
        settle(() -> ((ImageView) ad.findViewById(R.id.img_advertise)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        settle(() -> points(me) >= points + 1); // shown: addAdverHistory type 1, one point
        int shown = points(me);
        ad.findViewById(R.id.img_advertise).performClick();
        settle(() -> points(me) >= shown + 5); // tapped: type 2, five points
        save(main, "target/screens/home-feed.png");

        ((ViewPager) main.findViewById(R.id.vp_tabs)).setCurrentItem(1);
        SoopCard planCard = card(feed(main, 1), plan);
        assertEquals(View.VISIBLE, planCard.findViewById(R.id.lyt_btn_chat).getVisibility());
    }

    @Test
    public void popupAdvertWhenAPostIsOpened() throws Exception {
        UserInfo me = signUpAndLogIn("popup@home.example", "팝업");
        Post p = photoPost(me);
        int soop = soop(me, "팝업 숲", 0, 0, p);
        // The same post is attached to the SooP again with postTag 1 before the screen opens.
        p.postTag = 1;
        assertEquals(0, operate(d -> CommManager.writeSoopPost(d, soop, p)));
        MainTabActivity main = start(MainTabActivity.class);
        card(feed(main, 0), soop).findViewById(R.id.btn_show).performClick();
        SoopDetailActivity detail = next(main);
        settle(() -> find(detail.getWindow().getDecorView(), SoopPostCard.class) != null);
        View show = find(detail.getWindow().getDecorView(), SoopPostCard.class).findViewById(R.id.btn_show);
        show.performClick();
        show.performClick();
        // Baseline taken before the popup is tapped, so the five points come from that tap alone.
        int points = points(me);
        assertTrue(next(detail) instanceof PostDetailActivity);
        settle(() -> ShadowDialog.getLatestDialog() instanceof AdvertiseDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.img_advertise).performClick();
        // Tapping the advert image closes the popup.
        assertFalse(popup.isShowing());
        settle(() -> points(me) >= points + 5);
    }

    /** The banner thread that rotates the ads now, if any. */
    static Thread rotation() throws Exception {
        Field f = AdvertiseLayout.class.getDeclaredField("showThread");
        f.setAccessible(true);
        return (Thread) f.get(null);
    }

    @Test
    public void bannerTapBeforeAdsAndRotationOffItsWindow() throws Exception {
        signUpAndLogIn("banner@home.example", "배너");
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = c.get();
        feed(main, 0);
        // A tap before any ad list, or after an empty one, records nothing.
        AdvertiseLayout ad = new AdvertiseLayout.Builder(main).create();
        ad.findViewById(R.id.img_advertise).performClick();
        ad.updateContent(new ArrayList<>());
        ad.findViewById(R.id.img_advertise).performClick();

        // The rotation stops when the banner leaves its window, starts again when it is back, and
        // stops with the screen.
        ArrayList<Advertise> ads = new ArrayList<>();
        // One empty Advertise is enough to make updateContent start the rotation thread.
        ads.add(new Advertise());
        ViewGroup content = main.findViewById(android.R.id.content);
        content.addView(ad);
        ad.updateContent(ads);
        // The thread is taken while attached, because reattaching swaps in a new one.
        Thread shown = rotation();
        content.removeView(ad);
        // Waits up to two seconds for the detached banner's thread to end.
        shown.join(2000);
        assertFalse(shown.isAlive());
        content.addView(ad);
        assertTrue(rotation().isAlive());
        // Destroying the screen must also clear the static field.
        c.pause().stop().destroy();
        assertNull(rotation());
    }

    @Test
    public void favouriteFlipsCountAndHeart() throws Exception {
        UserInfo me = signUpAndLogIn("fav@home.example", "좋아");
        int soop = soop(me, "좋은 숲", 0, 0, photoPost(me));
        MainTabActivity main = start(MainTabActivity.class);
        SoopCard card = card(feed(main, 0), soop);
        TextView label = card.findViewById(R.id.lbl_fav);
        ImageView heart = card.findViewById(R.id.img_fav);
        card.findViewById(R.id.btn_fav).performClick();
        settle(() -> label.getText().toString().equals("좋아요(1)"));
        // Drawables are compared by ConstantState because each getDrawable call returns a new
        // object.
        assertEquals(main.getDrawable(R.drawable.high_fav).getConstantState(), heart.getDrawable().getConstantState());
        card.findViewById(R.id.btn_fav).performClick();
        settle(() -> label.getText().toString().equals("좋아요(0)"));
        assertEquals(main.getDrawable(R.drawable.fav).getConstantState(), heart.getDrawable().getConstantState());
    }

    @Test
    public void commentsListedWrittenAndCountedBackOnTheTab() throws Exception {
        UserInfo me = signUpAndLogIn("cmt@home.example", "댓글");
        int soop = soop(me, "말하는 숲", 0, 0, photoPost(me));
        MainTabActivity main = start(MainTabActivity.class);
        ListView lst = feed(main, 0);
        card(lst, soop).findViewById(R.id.btn_comment).performClick();
        // The comment screen is started for a result with request code 4; soop_or_post 0 marks a
        // SooP and item_id carries its id.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("soop_or_post", -1));
        assertEquals(soop, started.intent.getIntExtra("item_id", -1));
        CommentActivity comments = launch(started.intent);
        ListView list = comments.findViewById(R.id.lst_comment);
        // Sending with no text only shows the toast and adds nothing to the list.
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.txt_input)).setText("바람이 좋아요");
        comments.findViewById(R.id.btn_send).performClick();
        settle(() -> list.getCount() == 1);
        assertEquals("바람이 좋아요", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lbl_content)).getText().toString());
        assertEquals("", ((EditText) comments.findViewById(R.id.txt_input)).getText().toString());

        comments.finish();
        // Robolectric does not hand results back by itself, so the result is delivered by hand and
        // the card must reload its count.
        shadowOf(main).receiveResult(started.intent, shadowOf(comments).getResultCode(), null);
        settle(() -> ((TextView) card(lst, soop).findViewById(R.id.lbl_comment)).getText().toString().equals("댓글(1)"));
    }

    @Test
    public void shareToKakaoFacebookTwitterAndInstagram() throws Exception {
        // Records whether /sdcard existed, so cleanup removes only the folders that sharing
        // created.
        boolean hadSdcard = new File("/sdcard").exists();
        UserInfo me = signUpAndLogIn("share@home.example", "공유");
        int soop = soop(me, "나눌 숲", 0, 0, photoPost(me));
        MainTabActivity main = start(MainTabActivity.class);
        SoopCard card = card(feed(main, 0), soop);
        String map = card.soop.map_image;
        // The card's map image URL comes from the service and is what each share target must
        // receive.
        assertTrue(map.contains("content-host.example"));

        Intent kakao = share(main, card, R.id.btn_kakao);
        assertEquals("kakaolink", kakao.getData().getScheme());
        assertEquals("나눌 숲", kakao.getData().getQueryParameter("text"));
        assertEquals(map, kakao.getData().getQueryParameter("image"));
        Uri facebook = share(main, card, R.id.btn_facebook).getData();
        assertEquals("www.facebook.com", facebook.getHost());
        assertEquals(map, facebook.getQueryParameter("u"));
        Uri twitter = share(main, card, R.id.btn_twitter).getData();
        assertEquals("/intent/tweet", twitter.getPath());
        assertEquals("나눌 숲\n" + map, twitter.getQueryParameter("text"));
        Intent instagram = share(main, card, R.id.btn_instagram);
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("image/*", instagram.getType());
        assertEquals("file:///sdcard/soop/download.png", instagram.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Deletes the download and its folders only when the test created /sdcard itself.
        if (!hadSdcard) { new File("/sdcard/soop/download.png").delete(); new File("/sdcard/soop").delete(); new File("/sdcard").delete(); }
    }

    @Test
    public void cardMenuEditsDeletesInvitesAndReports() throws Exception {
        // The other user signs up first and this test's user last, so the screen runs as the
        // second one while the first one's SooP is in the feed.
        UserInfo other = signUpAndLogIn("other@home.example", "이웃");
        int theirs = soop(other, "이웃 숲", 0, 0, photoPost(other));
        UserInfo me = signUpAndLogIn("menu@home.example", "메뉴");
        Post p = photoPost(me);
        int mine = soop(me, "내 숲", 0, 0, p), plan = soop(me, "초대 숲", 1, 2, p);
        MainTabActivity main = start(MainTabActivity.class);
        ListView lst = feed(main, 0);

        // On someone else's SooP the menu hides editing and offers a report.
        Dialog menu = menu(card(lst, theirs));
        assertEquals(View.GONE, menu.findViewById(R.id.lyt_edit).getVisibility());
        menu.findViewById(R.id.btn_report).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other.userId, report.getIntExtra("report_user_id", -1));
        assertEquals(theirs, report.getIntExtra("item_id", -1));
        assertNotNull(launch(report));

        menu = menu(card(lst, mine));
        assertEquals(View.GONE, menu.findViewById(R.id.lyt_report).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.lyt_invite).getVisibility());
        menu.findViewById(R.id.btn_edit).performClick();
        SoopEditActivity edit = next(main);
        settle(() -> ((TextView) edit.findViewById(R.id.txt_title)).getText().toString().equals("내 숲"));
        // Opening the editor must not start a further screen.
        assertNull(shadowOf(edit).getNextStartedActivity());

        menu(card(lst, mine)).findViewById(R.id.btn_delete).performClick();
        // Confirms the deletion in the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle(() -> "삭제가 성공하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Only the deleted SooP leaves the list; the other user's card stays.
        assertNull(card(lst, mine));
        assertNotNull(card(lst, theirs));

        ((ViewPager) main.findViewById(R.id.vp_tabs)).setCurrentItem(1);
        // Invite is offered on the plan SooP of the second page and passes its id as psoop_id.
        menu(card(feed(main, 1), plan)).findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(plan, invite.getIntExtra("psoop_id", -1));
    }

    @Test
    public void topBarBadgeSearchSettingsAndFloatingMenu() throws Exception {
        UserInfo fan = signUpAndLogIn("fan@home.example", "팬");
        UserInfo me = signUpAndLogIn("top@home.example", "상단");
        // One follow and one message from the fan give the two new items the badge must count.
        assertEquals(0, operate(d -> CommManager.follow(d, fan.userId, me.userId, true)));
        assertEquals(0, operate(d -> CommManager.sendMsg(d, fan.userId, me.userId, "aGk=")));
        MainTabActivity main = start(MainTabActivity.class);
        settle(() -> main.findViewById(R.id.lyt_new_cnt).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.lbl_new_cnt)).getText().toString());

        main.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_setting).performClick();
        IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        // Settings is started for a result with request code 11.
        assertEquals(11, setting.requestCode);

        View fab = find(main.getWindow().getDecorView(), FloatingActionButton.class);
        // Index i matches the i-th sub-button; the first opens the post editor, so it has no title
        // to check.
        String[] titles = {null, "SooP", "Plan SooP"};
        for (int i = 0; i < 3; i++) {
            // The floating menu is opened again on each round, because picking a sub-button starts
            // a screen.
            fab.performClick();
            settle(() -> find(main.getWindow().getDecorView(), SubActionButton.class) != null);
            ArrayList<View> subs = new ArrayList<>();
            collect(main.getWindow().getDecorView(), SubActionButton.class, subs);
            subs.get(i).performClick();
            Activity editor = next(main);
            if (i == 0) {
                assertTrue(editor instanceof PostEditActivity);
                assertTrue(editor.getIntent().getBooleanExtra("write_edit", false));
            } else {
                assertTrue(editor instanceof SoopEditActivity);
                assertEquals(titles[i], ((TextView) editor.findViewById(R.id.lyt_navi_bar).findViewById(R.id.lbl_title)).getText().toString());
            }
        }
    }

    // ---- helpers ----

    /** Idles the main looper with the clock moving (Picasso batches its answers 200 ms) until the condition holds. */
    static void settle(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Returns null while the pager has not yet created that page's view.
     */
    static ListView feedList(MainTabActivity main, int page) {
        ViewGroup pager = main.findViewById(R.id.vp_tabs);
        return pager.getChildCount() > page ? (ListView) pager.getChildAt(page).findViewById(R.id.lst_soop) : null;
    }

    /** The list of the given feed page once its SooPs and advert arrived. */
    static ListView feed(MainTabActivity main, int page) {
        // Waits until the list has rows and the last one is an advert, which shows that both the
        // SooP answer and the advert answer have arrived.
        settle(() -> feedList(main, page) != null && feedList(main, page).getCount() > 0
                && ((Soop) feedList(main, page).getItemAtPosition(feedList(main, page).getCount() - 1)).is_advertise);
        return feedList(main, page);
    }

    /** The row at the given position, scrolled into view. */
    static View row(ListView lst, int pos) {
        // setSelection only takes effect at layout, hence the idle; ListView keeps views only for
        // visible rows, so the child index is the position minus the first visible one.
        lst.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lst.getChildAt(pos - lst.getFirstVisiblePosition());
    }

    static SoopCard card(ListView lst, int soopId) {
        // Advert rows are skipped even if their soop_id matches; returns null when the SooP is not
        // listed.
        for (int i = 0; i < lst.getCount(); i++)
            if (((Soop) lst.getItemAtPosition(i)).soop_id == soopId && !((Soop) lst.getItemAtPosition(i)).is_advertise) return (SoopCard) row(lst, i);
        return null;
    }

    static Dialog menu(SoopCard card) {
        card.findViewById(R.id.btn_menu).performClick();
        // Idles so that the menu dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static Intent share(MainTabActivity main, SoopCard card, int button) {
        card.findViewById(R.id.btn_share).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog);
        d.findViewById(button).performClick();
        // Picking a target closes the share dialog, and the intent is started by later looper
        // work, hence the wait.
        assertFalse(d.isShowing());
        final Intent[] out = {null};
        settle(() -> (out[0] = shadowOf(main).getNextStartedActivity()) != null);
        return out[0];
    }

    /**
     * Returns the first match in a depth-first walk from v, or null.
     */
    static <T extends View> T find(View v, Class<T> c) {
        ArrayList<View> out = new ArrayList<>();
        collect(v, c, out);
        return out.isEmpty() ? null : c.cast(out.get(0));
    }

    static void collect(View v, Class<?> c, ArrayList<View> out) {
        if (c.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
    }

    /** The colour drawn at the centre of a view inside the card. */
    static int pixel(View card, View inner) {
        Bitmap b = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(b));
        int[] c = new int[2], i = new int[2];
        card.getLocationInWindow(c);
        inner.getLocationInWindow(i);
        return b.getPixel(i[0] - c[0] + inner.getWidth() / 2, i[1] - c[1] + inner.getHeight() / 2);
    }

    static void save(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // Creates the folder for the screenshot if it is missing.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    static File png(int color) throws Exception {
        // A 64 by 64 PNG of a single colour, deleted when the JVM exits.
        File f = File.createTempFile("soop", ".png");
        f.deleteOnExit();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }

    /** A post with one green photo, written through the app's request, as the service lists it. */
    public static Post photoPost(UserInfo me) throws Exception {
        PostDetail d = new PostDetail();
        PostDetailItem it = new PostDetailItem();
        // The image URL is the local file path with the PostDetailItem.fileIndicator prefix, so
        // the upload sends the file.
        it.imgUrl = PostDetailItem.fileIndicator + png(GREEN).getPath();
        it.desc = "사진";
        d.items.add(it);
        d.pos_x = 37.5f; d.pos_y = 127f; d.pos_name = "바닷가";
        assertEquals(0, operate(c -> CommManager.uploadPost(c, me.userId, d)));
        final ArrayList<Post> posts = new ArrayList<>();
        // Takes the first post of the user's list; for a freshly signed-up user that is the one
        // just uploaded.
        CommManager.getMyPostList(new CommDelegate() {
            @Override public void postListResult(int c, String m, ArrayList<Post> r) { posts.addAll(r); }
        }, me.userId);
        waitFor(() -> !posts.isEmpty());
        return posts.get(0);
    }

    /** A SooP with a blue map image, written through the app's request. */
    public static int soop(UserInfo u, String title, int type, int scope, Post... posts) throws Exception {
        SoopDetail s = new SoopDetail();
        s.title = title; s.type = type; s.open_scope = scope; s.tags = "여행";
        s.post_ids = "";
        // Joins the post ids with commas, so ids 7 and 9 give "7,9".
        for (Post p : posts) s.post_ids += (s.post_ids.isEmpty() ? "" : ",") + p.post_id;
        // MIN_VALUE means no answer yet; a failure code becomes -1 and then fails the assertion
        // below.
        final int[] id = {Integer.MIN_VALUE};
        CommManager.writeSoop(new CommDelegate() {
            @Override public void soopWriteResult(int c, String m, int r) { id[0] = c == 0 ? r : -1; }
        }, u.userId, s, png(BLUE).getPath());
        waitFor(() -> id[0] != Integer.MIN_VALUE);
        assertTrue(id[0] > 0);
        return id[0];
    }

    static int points(UserInfo u) {
        // MIN_VALUE marks that the point answer has not yet come.
        final int[] pt = {Integer.MIN_VALUE};
        CommManager.getAvailablePoint(new CommDelegate() {
            @Override public void availablePointResult(int c, String m, int p, boolean b) { pt[0] = p; }
        }, u.userId);
        waitFor(() -> pt[0] != Integer.MIN_VALUE);
        return pt[0];
    }

    @Test
    public void cancelledAdvertIsNotCountedAsAClick() throws Exception {
        AskActivity a = start(AskActivity.class);
        AdvertiseDialog popup = new AdvertiseDialog(a);
        popup.setData(a, new Advertise());
        final boolean[] clicked = {true};
        popup.setOnClosedListener((time, isClicked) -> clicked[0] = isClicked);
        popup.show();
        Thread.sleep(50);   // the popup's timer thread sees it shown
        popup.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts as true, so only the closed listener reporting false lets the test pass.
        assertFalse(clicked[0]);
    }

    // ---- a feed that fails, a reload awaiting its advert, a tab's pages ----

    /** Idles the main looper until no request is out and no answer waits. */
    static void settleCalls() {
        Dispatcher d = OkHttpUtils.getOkHttpClient().dispatcher();
        waitFor(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void aFailedFeedShowsTheErrorAndOpensTheLogoScreenThoughTheAdvertLoads() {
        app().userInfo = new UserInfo();
        app().userInfo.userId = 999999;   // unknown to the service: the feed fails, the advert answers
        MainTabActivity main = start(MainTabActivity.class);
        // The failed feed must start the next screen, which turns out to be the logo screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LogoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The mask over the screen stays visible after the failure.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_mask).getVisibility());
    }

    @Test
    public void aFailedFeedArrivingAfterTheScreenClosedIsLeft() throws Exception {
        signUpAndLogIn("closed@home.example", "닫힘");
        // a server that takes the requests and drops them only once the screen is gone
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Sends every request to the socket, which accepts connections and never answers.
        System.setProperty("soop.server", "http://127.0.0.1:" + silent.getLocalPort() + "/service/");
        try {
            ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
            c.pause().stop().destroy();
            // Closing the socket only after the screen is destroyed makes the pending requests
            // fail late.
            silent.close();
            settleCalls();
            // The late failure must not start the logo screen for a destroyed activity.
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        } finally {
            System.setProperty("soop.server", service.serviceUrl());
        }
    }

    @Test
    public void aReloadScrolledBeforeItsAdvertArrivesShowsTheNewFeed() throws Exception {
        UserInfo me = signUpAndLogIn("reload@home.example", "다시");
        Post p = photoPost(me);
        for (int i = 0; i < 3; i++) soop(me, "숲 " + i, 0, 0, p);
        MainTabActivity main = start(MainTabActivity.class);
        ListView lst = feed(main, 0);
        // The last row is the advert, so it is left out of the count.
        int soops = lst.getCount() - 1;
        row(lst, 0);
        // Three SooPs make the list longer than the screen, so its end is out of view.
        assertTrue(lst.getLastVisiblePosition() < soops);
        main.findViewById(R.id.btn_tab_home).performClick();   // the tab shows again: its feed reloads
        // the feed's answer only, the advert's still to come
        long end = System.nanoTime() + 10_000_000_000L;
        // Runs one looper task at a time, for up to 10 s of real time, until the adapter holds the
        // reloaded SooPs without the advert.
        while (lst.getAdapter().getCount() != soops && System.nanoTime() < end)
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask(); else Thread.sleep(5);
        assertEquals(soops, lst.getAdapter().getCount());
        // Scrolls to the end while the advert is still missing.
        for (int i = 0; i < soops; i++) lst.scrollListBy(lst.getHeight());
        feed(main, 0);
        // The advert arriving after the scroll must still be appended to the new feed.
        assertEquals(soops + 1, lst.getCount());
    }

    /**
     * An empty tab page, pushed only to cover the home fragment.
     */
    public static class Page extends SuperTabActivity.TabFragment {
        @Override public void onFragmentStart() { }
        @Override public void onFragmentHidden() { }
        @Override protected void initFragment(View rootView) { }
    }

    @Test
    public void showPageShowsTheAskedPageOfATab() {
        signUpAndLogIn("pages@home.example", "쪽");
        MainTabActivity main = start(MainTabActivity.class);
        Fragment home = main.tabFragmentsArray.get(0).get(0);
        Page page = new Page();
        main.pushNewFragmentAnimated(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHidden());
        // Asks for tab 0's first page, which must show home again and hide the pushed page.
        main.selectedTabListener.showPage(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isHidden());
        assertTrue(page.isHidden());
    }
}
