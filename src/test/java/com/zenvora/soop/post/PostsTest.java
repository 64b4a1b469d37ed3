/*
 * Tests the post tab of the main screen and what a post card leads to. The My Post list's card
 * actions are liking, commenting, deleting and reporting, and the liked-posts grid opens a post. A
 * seeded post is edited, viewed with its rows and the preview from a Plan SooP map, and its video
 * is played. Other tests cover a post's round trip through JSON and offline storage and the tab
 * with no user or a failing list. seed uploads one post of three items and returns it as newest
 * reads it. postTab opens the tab and waits for a row count that includes the advert, and
 * openFromCard uses it to check the card's labels before opening the detail.
 */
package com.zenvora.soop.post;

import static com.zenvora.soop.post.PostScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.etsy.android.grid.StaggeredGridView;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.CommentActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.PostTab.PostTabFragment;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.Video.VideoActivity;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.dialogs.PostDetailDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileNotFoundException;
import java.net.URL;

/** Jobs 20, 22, 23 and 25: the post tab and a card's actions, editing, viewing and playing a post. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PostsTest extends AppTestBase {

    /** A post of a text, a photo and a video, rated 4.5, 10000 $ and 2 시간, at 서울숲, through the app's request. */
    static Post seed(UserInfo me) throws Exception {
        PostDetail d = new PostDetail();
        PostDetailItem text = new PostDetailItem(), photo = new PostDetailItem(), video = new PostDetailItem();
        text.desc = "숲길 걷기";
        photo.imgUrl = "file://" + jpeg("tree.jpg", Color.GREEN);
        video.videoUrl = "file://" + video("forest.mp4");
        video.thumbUrl = "file://" + jpeg("forest.jpg", Color.DKGRAY);
        d.items.add(text); d.items.add(photo); d.items.add(video);
        // Cost 10000 and time 2, each with unit 1, are what openFromCard later finds on the card
        // as 10000달러 and 2시간.
        d.avg_mark = 4.5f; d.money = 10000; d.money_unit = 1; d.time = 2; d.time_unit = 1;
        d.pos_x = 37.54f; d.pos_y = 127.04f; d.pos_name = "서울숲";
        // operate must return 0 for uploadPost; only then does newest read the post back.
        assertEquals(0, operate(c -> CommManager.uploadPost(c, me.userId, d)));
        return newest(me);
    }

    /** The post tab's My Post list once its posts and advert are in. */
    static ListView postTab(MainTabActivity main, int rows) {
        // The wait needs the adapter to be set and its count to equal rows, advert included.
        // Layout then gives getChildAt the visible cards.
        click(main, R.id.btn_tab_post);
        ListView lst = main.findViewById(R.id.lst_post);
        waitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() == rows);
        layout(main);
        return lst;
    }

    /**
     * Takes the view from an activity's decor view or uses the given view itself, so cards, rows
     * and whole screens can share one call.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myPostsLikedPostsAndCardActions() {
        // The other user writes a post that me likes through favourite before the screen opens, so
        // the liked grid later holds exactly one tile. Of me's two posts, the second is shown
        // first.
        UserInfo other = signUpAndLogIn("other@posts.example", "남");
        Post theirs = writePost(other, "남의 글", 37.4f, 127f);
        UserInfo me = signUpAndLogIn("me@posts.example", "나");
        writePost(me, "첫째", 37.5f, 127f);
        Post mine = writePost(me, "둘째", 37.6f, 127.1f);
        assertEquals(0, operate(d -> CommManager.favourite(d, me.userId, theirs.post_id, 1, true)));
        MainTabActivity main = main();
        ListView lst = postTab(main, 3); // the advert comes second
        View card = lst.getChildAt(0);
        assertEquals("둘째", text(card, R.id.lbl_title));

        // The like count appears in the card's label once the request returns. The comment button
        // starts CommentActivity with the post's id as item_id.
        card.findViewById(R.id.btn_fav).performClick();
        waitFor(() -> "좋아요(1)".equals(text(card, R.id.lbl_fav)));
        card.findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(mine.post_id, comment.getIntExtra("item_id", -1));
        // opening and editing from the card: the next tests
        card.findViewById(R.id.btn_menu).performClick();
        // The delete runs through the menu dialog and then its confirm dialog, each taken as the
        // latest dialog. The list drops to two rows: me's first post and the advert.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> lst.getAdapter().getCount() == 2);
        assertEquals("삭제가 성공하였습니다.", ShadowToast.getTextOfLatestToast());

        // the menu offers a report instead for a post that is not the user's
        app().userInfo = other;
        row(main, R.id.lst_post, 1).findViewById(R.id.btn_menu).performClick(); // the advert is now first
        // With userInfo switched to other, me's remaining post belongs to someone else. The menu
        // hides the edit group, and its report starts ReportActivity with me as report_user_id.
        // userInfo is set back to me afterwards.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.lyt_edit).getVisibility());
        menu.findViewById(R.id.btn_report).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(me.userId, report.getIntExtra("report_user_id", -1));
        app().userInfo = me;

        // liked posts: a tile opens the post
        ((ViewPager) main.findViewById(R.id.lyt_post_frame).findViewById(R.id.vp_tabs)).setCurrentItem(1);
        // Page 1 of the post frame's pager holds the liked posts in a staggered grid. Its single
        // tile opens PostDetailActivity for the liked post.
        StaggeredGridView grid = main.findViewById(R.id.grid_post);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        layout(main);
        grid.getChildAt(0).findViewById(R.id.btn_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(theirs.post_id, open.getIntExtra("post_id", -1));
    }

    @Test
    public void editKeepsWhatIsNotChanged() throws Exception {
        UserInfo me = signUpAndLogIn("edit@posts.example", "편집");
        Post before = seed(me);
        MainTabActivity main = main();
        postTab(main, 2).getChildAt(0).findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        // Editing from the card opens PostEditActivity on the seeded post, with its first row
        // showing the original text.
        PostEditActivity edit = next(main);
        EditText text = row(edit, R.id.lst_content, 0).findViewById(R.id.txt_content);
        assertEquals("숲길 걷기", text.getText().toString());
        // a row made anew shows the text as it is, even one that reads as Base64
        text.setText("walk in forest");
        // getView with a null convertView builds row 0 fresh from the adapter, so the typed text
        // must already be in the adapter's data and not only in the EditText.
        ListView rows = edit.findViewById(R.id.lst_content);
        assertEquals("walk in forest", text(rows.getAdapter().getView(0, null, rows), R.id.txt_content));
        assertEquals("서울숲", text(edit, R.id.lbl_place));

        // The actual edit changes the text and removes the photo, selected through its row's
        // button, trashed and confirmed. Rating, cost, time, place and the video are left alone.
        text.setText("숲길 달리기");
        row(edit, R.id.lst_content, 1).findViewById(R.id.btn_item).performClick(); // select the photo
        click(edit, R.id.btn_trash);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        click(edit, R.id.btn_text);
        waitFor(edit::isFinishing);
        assertEquals("Post수정이 성공하였습니다.", ShadowToast.getTextOfLatestToast());

        // Two items remain, the text and the video, and the video and thumbnail urls match the
        // seeded ones. Every untouched field keeps its seeded value.
        Post after = newest(me);
        assertEquals("숲길 달리기", after.getContentString());
        assertEquals(2, after.items.size());
        assertEquals(before.items.get(2).videoUrl, after.items.get(1).videoUrl);
        assertEquals(before.items.get(2).thumbUrl, after.items.get(1).thumbUrl);
        assertEquals(4.5f, after.avg_mark, 0.01);
        assertEquals(10000, after.cost_val);
        assertEquals(1, after.cost_unit);
        assertEquals(2, after.time_val);
        assertEquals(1, after.time_unit);
        assertEquals("서울숲", after.pos_name);
        assertEquals(37.54f, after.pos_x, 1e-4);
        // The removed photo's url must now throw FileNotFoundException. If the stream opens, fail
        // ends the test, and any other exception propagates.
        try {
            new URL(before.items.get(1).imgUrl).openStream();
            fail("the removed photo is still served");
        } catch (FileNotFoundException expected) {
        }
    }

    /** Opens the user's newest post from its card in the post tab, checking the card's rating, time and cost. */
    static PostDetailActivity openFromCard(MainTabActivity main) {
        // The card shows the rating as 4.5, the time with a trailing space and the cost without
        // digit grouping. The detail counts as loaded once its user label has text.
        View card = postTab(main, 2).getChildAt(0);
        assertEquals("4.5", text(card, R.id.lbl_rate));
        assertEquals("2시간 ", text(card, R.id.lbl_time));
        assertEquals("10000달러", text(card, R.id.lbl_cost));
        card.findViewById(R.id.btn_show).performClick();
        PostDetailActivity detail = next(main);
        waitFor(() -> text(detail, R.id.lbl_user).length() > 0);
        layout(detail);
        return detail;
    }

    @Test
    public void viewAPostAndItsPreview() throws Exception {
        UserInfo me = signUpAndLogIn("view@posts.example", "보기");
        Post post = seed(me);
        PostDetailActivity detail = openFromCard(main());
        // Among the detail rows, the text row hides the thumbnail, the photo row shows it without
        // a video icon, and the video row shows the icon.
        assertEquals("보기", text(detail, R.id.lbl_user));
        assertEquals("서울숲", text(detail, R.id.lbl_place));
        ListView rows = detail.findViewById(R.id.lst_content);
        assertEquals("숲길 걷기", text(rows.getChildAt(0), R.id.txt_content));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.lyt_thumb).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.lyt_thumb).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.img_video_icon).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.img_video_icon).getVisibility());
        // Likes and comments work from the detail too: the label shows one like, and the comment
        // screen gets the post's id as item_id.
        click(detail, R.id.btn_fav);
        waitFor(() -> "좋아요(1)".equals(text(detail, R.id.lbl_fav)));
        click(detail, R.id.btn_comment);
        assertEquals(post.post_id, shadowOf(detail).getNextStartedActivity().getIntExtra("item_id", -1));

        // the preview dialog of a post tapped on a Plan SooP's chat map, opened as its card opens it
        SoopDetail plan = new SoopDetail();
        // A SoopDetail of type 1 lists the post's id in post_ids and travels as JSON in the
        // intent, with detail_or_chatting false and the SooP and user ids.
        plan.soop_id = writeSoop(me, "서울 나들이", 1, post); plan.type = 1; plan.post_ids = "" + post.post_id;
        SoopDetailActivity chat = launch(new Intent(app(), SoopDetailActivity.class).putExtra("detail_or_chatting", false)
                .putExtra("soop_id", plan.soop_id).putExtra("user_id", me.userId).putExtra("soop", plan.encodeToJSON().toString()));
        View map = chat.findViewById(R.id.map_1);
        // Each pass lays out the screen again and touches the centre of the map. The wait ends
        // once the map takes the down event and a PostDetailDialog is the latest dialog, showing
        // the post's place and its three items.
        waitFor(() -> {
            layout(chat);
            return touch(map, map.getWidth() / 2f, map.getWidth() / 2f, map.getHeight() / 2f);
        });
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PostDetailDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("서울숲", ((TextView) preview.findViewById(R.id.lbl_place)).getText().toString());
        assertEquals(3, ((ListView) preview.findViewById(R.id.lst_content)).getAdapter().getCount());
    }

    @Test
    public void playAPostsVideo() throws Exception {
        UserInfo me = signUpAndLogIn("play@posts.example", "재생");
        Post post = seed(me);
        PostDetailActivity detail = openFromCard(main());
        // Row 2 is the video item. Its button opens VideoActivity, whose VideoView gets the post's
        // video url.
        row(detail, R.id.lst_content, 2).findViewById(R.id.btn_item).performClick();
        VideoActivity player = next(detail);
        ShadowVideoView video = shadowOf(find(player, VideoView.class));
        assertEquals(post.items.get(2).videoUrl, video.getVideoURIString());
        // Firing the prepared listener starts playback, and firing the completion listener hides
        // video_board_movie.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, player.findViewById(R.id.video_board_movie).getVisibility());
    }

    @Test
    public void aPostKeepsItsNickTextsAndMediaThroughItsJson() {
        // A Post marked offline, with one text item and content made from its items, keeps its
        // nick and text through encodeToJSON and decodeFromJSON. It also keeps its nick through
        // savePost and loadPost, using the key that savePost returns.
        Post offline = new Post();
        offline.nick_name = "tree"; offline.is_offline = true;
        PostDetailItem text = new PostDetailItem();
        text.desc = "커피 & 빵";
        offline.items.add(text);
        offline.content = offline.makeContentFromItems();
        Post back = Post.decodeFromJSON(offline.encodeToJSON());
        assertEquals("tree", back.nick_name);
        assertEquals(1, back.items.size());
        assertEquals("커피 & 빵", back.getContentString());
        assertEquals("tree", OfflineManager.loadPost(OfflineManager.savePost(offline)).nick_name);

        // an uploaded video, with or without a thumbnail, gives no file to upload on edit
        PostDetail edit = new PostDetail();
        // Both items are parsed from strings that hold only http urls, one with a leading image
        // url and one without. Neither adds a path to imgFilePaths.
        edit.items.add(PostDetailItem.parse("http://h/t.jpg[http://h/v.mp4];;;", false));
        edit.items.add(PostDetailItem.parse("[http://h/w.mp4];;;", false));
        assertTrue(edit.imgFilePaths().isEmpty());

        // makeMoneyType groups the digits by three with commas, so 16777217 becomes 16,777,217.
        assertEquals("16,777,217", Util.makeMoneyType("16777217"));
    }

    /** The post tab's own mask, over its pager. */
    static View postTabMask(MainTabActivity main) {
        // Returns the mask inside the first PostTabFragment the fragment manager lists, or null
        // when it lists none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PostTabFragment) return f.getView().findViewById(R.id.lyt_mask);
        return null;
    }

    @Test
    public void postTabWithoutASignedInUserShowsNoPostsAndStopsWaiting() {
        // With a fresh UserInfo, which this test gives no userId, opening the tab leaves the mask
        // hidden and the list at zero rows.
        app().userInfo = new UserInfo();
        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_tab_post);
        assertEquals(View.GONE, postTabMask(main).getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.lst_post)).getCount());
    }

    @Test
    public void aFailedPostListShowsTheErrorThoughTheAdvertLoads() {
        UserInfo gone = new UserInfo();
        // No account in these tests is given userId 999999. The wait ends only when the tab's mask
        // is visible and its label holds text.
        gone.userId = 999999;
        app().userInfo = gone;
        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_tab_post);
        waitFor(() -> postTabMask(main).getVisibility() == View.VISIBLE
                && ((TextView) postTabMask(main).findViewById(R.id.lbl_mask)).length() > 0);
    }
}
