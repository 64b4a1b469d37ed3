/*
 * Robolectric tests that drive the settings screen and the screens behind its rows against the
 * backend reached through CommManager. Each test signs up and logs in users, seeds server state
 * with operate() calls such as follows, messages, favourites and ad clicks, then opens screens by
 * clicking views and taking the next started activity with next(). Server replies arrive
 * asynchronously, so checks on loaded content sit inside waitFor() polls. The main field is set by
 * settings() and read later in envSwitchesAndProfileEdit, so settings() must run before that read.
 */
package com.zenvora.soop.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.*;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Setting.NewsFeedLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.UserInfoSettingLayout;
import com.zenvora.soop.controls.CustomLayout.ShadowCircleImg;
import com.zenvora.soop.dialogs.ChangePwdDialog;
import com.zenvora.soop.dialogs.PayMethodDialog;
import com.zenvora.soop.dialogs.SettingCashDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 33-38: the settings screen, reached from the app's top bar, and the screens of its rows. */
public class SettingsTest extends AppTestBase {
    /**
     * Main screen started by settings(); kept so a test can still reach it after the settings
     * screen has opened on top of it.
     */
    MainTabActivity main;

    /** Starts the app's main screen with the logged-in user and opens the settings from its top bar. */
    SettingActivity settings() {
        main = start(MainTabActivity.class);
        // The settings button may not exist right after start, so the click waits until the view
        // can be found.
        waitFor(() -> main.findViewById(R.id.btn_setting) != null);
        click(main, R.id.btn_setting);
        return next(main);
    }

    /** Taps the row (a SettingItemLayout) of the given id and builds the screen it starts. */
    static <T extends Activity> T open(Activity a, int row) {
        // The clickable part of a SettingItemLayout row is its inner btn_item view, so the click
        // goes to that child and not to the row itself.
        a.findViewById(row).findViewById(R.id.btn_item).performClick();
        return next(a);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the count label only while its container is visible, and an empty string otherwise,
     * so a hidden badge never equals a number.
     */
    static String badge(Activity a, int row) {
        View item = a.findViewById(row);
        return item.findViewById(R.id.lyt_new_cnt).getVisibility() == View.VISIBLE ? text(item, R.id.lbl_new_cnt) : "";
    }

    /** The row view the list shows at the position, its content first (SwipeMenuListView puts a menu beside it). */
    static ViewGroup row(ListView l, int pos) {
        // Passing null as the convert view makes the adapter build a new row each call instead of
        // reusing one.
        return (ViewGroup) l.getAdapter().getView(pos, null, l);
    }

    static Dialog dialog() {
        // Robolectric's most recently shown dialog, read right after a click that is expected to
        // open one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsShowBadgesAndOpenEachScreen() {
        // The other user signs up first so that me, logged in last, is the current user when the
        // screens open.
        UserInfo other = signUpAndLogIn("other@s33.example", "친구");
        UserInfo me = signUpAndLogIn("me@s33.example", "나");
        // One follow gives the news badge 1 and two messages give the tip badge 2, the counts the
        // wait below expects.
        operate(d -> CommManager.follow(d, other.userId, me.userId, true));
        operate(d -> CommManager.sendMsg(d, other.userId, me.userId, Util.getBase64String("안녕")));
        operate(d -> CommManager.sendMsg(d, other.userId, me.userId, Util.getBase64String("또 안녕")));

        SettingActivity s = settings();
        waitFor(() -> badge(s, R.id.item_news).equals("1") && badge(s, R.id.item_tip).equals("2"));

        // rows and screens are parallel arrays: the row at index i must start the activity class
        // at the same index.
        int[] rows = {R.id.item_env, R.id.item_news, R.id.item_tip, R.id.item_noti, R.id.item_benefit, R.id.item_ask};
        Class<?>[] screens = {EnvActivity.class, NewsFeedActivity.class, TipActivity.class, NotiActivity.class,
                BenefitActivity.class, AskActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each started intent is taken off the shadow's queue, so every iteration reads only
            // its own row's activity.
            s.findViewById(rows[i]).findViewById(R.id.btn_item).performClick();
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }

        // A row declared without a detail shows none.
        SettingItemLayout row = new SettingItemLayout(s, Robolectric.buildAttributeSet().addAttribute(R.attr.si_title, "제목").build());
        assertEquals(View.GONE, row.findViewById(R.id.lbl_detail).getVisibility());
    }

    @Test
    public void envSwitchesAndProfileEdit() throws Exception {
        signUpAndLogIn("me@s34.example", "나");
        SettingActivity s = settings();
        EnvActivity env = open(s, R.id.item_env);

        // Both switches are the swch_item child of their rows; on a fresh account offline starts
        // off and push starts on.
        Switch offline = (Switch) env.findViewById(R.id.item_offline).findViewById(R.id.swch_item);
        Switch push = (Switch) env.findViewById(R.id.item_push).findViewById(R.id.swch_item);
        assertFalse(offline.isChecked());
        assertTrue(push.isChecked());
        offline.performClick();
        push.performClick();
        // After turning offline on and push off, the state equals SWCH_OFFLINE both on the app
        // object and in the setting OfflineManager saved.
        assertEquals(Setting.SWCH_OFFLINE, app().setting.switch_state);
        assertEquals(Setting.SWCH_OFFLINE, OfflineManager.loadSetting().switch_state);

        // With the offline switch on, the FAB's post button opens the offline posts.
        Field f = MainTabActivity.class.getDeclaredField("rightLowerMenu");
        f.setAccessible(true);
        FloatingActionMenu fab = (FloatingActionMenu) f.get(main);
        // Opening without animation makes the sub-items usable at once; sub-item 0 is the post
        // button.
        fab.open(false);
        fab.getSubActionItems().get(0).view.performClick();
        assertEquals(PostOfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserActivity u = open(env, R.id.item_user);
        // The photo's shadow is sized by the measure pass at hand.
        ShadowCircleImg photo = u.findViewById(R.id.img_user_profile);
        // Measuring at exactly 222 by 222 gives a half-size of 111, so the shadow drawable is
        // expected to be 2 * (111 + 30) = 282 wide.
        photo.measure(View.MeasureSpec.makeMeasureSpec(222, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(222, View.MeasureSpec.EXACTLY));
        assertEquals(2 * (111 + 30), ((ImageView) photo.findViewById(R.id.img_shadow)).getDrawable().getIntrinsicWidth());
        ((EditText) u.findViewById(R.id.txt_nick)).setText("새이름");
        ((Spinner) u.findViewById(R.id.spinner_age)).setSelection(1 + 1990 - 1950);
        // The female option is a row with its own btn_item, so the tap goes there; it yields sex 1
        // in the check below.
        u.findViewById(R.id.chk_female).findViewById(R.id.btn_item).performClick();
        ((EditText) u.findViewById(R.id.txt_intro)).setText("소개글");
        // The photo: camera from the picture dialog, the camera app writes the file and returns.
        u.findViewById(R.id.btn_camera).performClick();
        // Confirming the picture dialog starts the camera intent, which the test captures instead
        // of running a camera app.
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent camera = shadowOf(u).getNextStartedActivity();
        UserInfoSettingLayout form = (UserInfoSettingLayout) u.findViewById(R.id.lyt_user_info_setting);
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The form's picture dialog expects the photo at currentPhotoPath, so a 32 by 32 PNG is
        // written there before the result is delivered.
        try (FileOutputStream o = new FileOutputStream(form.imgSelDlg.currentPhotoPath)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Delivering RESULT_OK for the captured camera intent hands the written file to the
        // screen.
        shadowOf(u).receiveResult(camera, Activity.RESULT_OK, null);
        // The title bar's text button saves; the screen finishes only once saving completes, which
        // the wait polls for.
        click(u, R.id.btn_text);
        waitFor(u::isFinishing);

        // The nick, birth year 1990 from spinner index 1 + 1990 - 1950 = 41, sex 1, the intro and
        // the uploaded photo URL are checked against a fresh server read, not only against the
        // app's copy.
        assertEquals("새이름", app().userInfo.nick);
        assertTrue(app().userInfo.profileUrl.startsWith("http"));
        final UserInfo[] read = {null};
        // Storing into a one-element array lets the anonymous delegate hand the reply back, and
        // the test polls until it is set.
        CommManager.getMyInfo(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { read[0] = r; }
        }, app().userInfo.userId);
        waitFor(() -> read[0] != null);
        assertEquals("새이름", read[0].nick);
        assertEquals(1990, read[0].birth);
        assertEquals(1, read[0].sex);
        assertEquals("소개글", read[0].desc);
        assertEquals(app().userInfo.profileUrl, read[0].profileUrl);

        // A new UserActivity is opened because the first one finished after saving.
        UserActivity again = open(env, R.id.item_user);
        click(again, R.id.btn_pwd_change);
        assertTrue(dialog() instanceof ChangePwdDialog);
    }

    @Test
    public void newsFeedOpensVisitsAndDeletes() throws Exception {
        UserInfo other = signUpAndLogIn("other@s35.example", "친구");
        UserInfo me = signUpAndLogIn("me@s35.example", "나");
        // The post is wrapped in a SooP so that the post and the SooP can each be favourited and
        // the SooP commented on.
        Post p = writePost(me, "내 포스트", 37.5f, 127f);
        int soop = writeSoop(me, "내 숲", 0, p);
        // Five actions by the other user: follow, post favourite, SooP comment, SooP favourite,
        // unfollow; the list below waits for five entries, with the comment at position 2.
        operate(d -> CommManager.follow(d, other.userId, me.userId, true));
        operate(d -> CommManager.favourite(d, other.userId, p.post_id, 1, true));
        operate(d -> CommManager.writeComment(d, other.userId, 0, soop, Util.getBase64String("좋아요")));
        operate(d -> CommManager.favourite(d, other.userId, soop, 0, true));
        operate(d -> CommManager.follow(d, other.userId, me.userId, false));

        NewsFeedActivity nf = open(settings(), R.id.item_news);
        ListView l = (ListView) nf.findViewById(R.id.lst_newsfeed);
        waitFor(() -> l.getCount() == 5);
        NewsFeed comment = (NewsFeed) l.getItemAtPosition(2);
        assertEquals(NewsFeed.TYPE_SOOP_CMT, comment.type);
        assertEquals("친구님이 회원님의 SooP에 댓글을 남겼습니다.", text(row(l, 2), R.id.lbl_user));
        // The built layout fills the feed's nick into the %s of contents, as the expected text
        // shows.
        NewsFeed tail = new NewsFeed();
        tail.contents = "새 팔로워: %s";
        tail.nick_name = "친구";
        assertEquals("새 팔로워: 친구", text(new NewsFeedLayout.Builder(nf).setNewsFeed(tail).create(), R.id.lbl_user));

        // Opening an item visits it and opens what it is about: the SooP, its comments, the post, the profile.
        Class<?>[] screens = {SoopDetailActivity.class, CommentActivity.class, PostDetailActivity.class, ProfileActivity.class};
        // keys and ids pair with screens by index; the profile screen gets no key, and its user is
        // checked through app().user_profile_id after the loop.
        String[] keys = {"soop_id", "item_id", "post_id", null};
        int[] ids = {soop, soop, p.post_id, 0};
        for (int k = 0; k < 4; k++) {
            // k + 1 skips position 0, so the four taps cover positions 1 to 4: SooP favourite,
            // comment, post favourite and follow.
            row(l, k + 1).findViewById(R.id.btn_sel).performClick();
            Intent i = shadowOf(nf).getNextStartedActivity();
            assertEquals(screens[k].getName(), i.getComponent().getClassName());
            if (keys[k] != null) assertEquals(ids[k], i.getIntExtra(keys[k], -1));
        }
        assertEquals(other.userId, app().user_profile_id);
        // The visit is reported in the background, so the comment entry's flag is polled rather
        // than asserted at once.
        waitFor(() -> comment.visited);

        // Swipe the post's row and tap its trash item, then confirm.
        ViewGroup fav = row(l, 3);
        ((ViewGroup) fav.getChildAt(1)).getChildAt(0).performClick();
        // The trash tap opened a confirmation dialog; its OK removes the post favourite, leaving
        // four entries with the follow now at position 3.
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> l.getCount() == 4);
        assertEquals(NewsFeed.TYPE_FOLLOW_REG, ((NewsFeed) l.getItemAtPosition(3)).type);
        // Position 0 was not tapped in the loop, so it is still unvisited.
        assertFalse(((NewsFeed) l.getItemAtPosition(0)).visited);

        // A row's own delete asks for its entry by the entry's id too.
        NewsFeed first = (NewsFeed) l.getItemAtPosition(0);
        // Child 0 of the built row is the NewsFeedLayout content; its private delete listener is
        // pulled out by reflection and called directly, bypassing the swipe menu.
        NewsFeedLayout r = (NewsFeedLayout) row(l, 0).getChildAt(0);
        Field del = NewsFeedLayout.class.getDeclaredField("del_listener");
        del.setAccessible(true);
        ((NewsFeedLayout.OnDelClickedListener) del.get(r)).onDelClicked(r, first);
        waitFor(() -> l.getCount() == 3);
        // An identity check: the removed entry object must be in none of the three remaining
        // positions.
        for (int k = 0; k < 3; k++) assertNotSame(first, l.getItemAtPosition(k));

        // Back reports the unvisited one, so the badge is gone.
        click(nf, R.id.btn_back);
        waitFor(nf::isFinishing);
        final int[] cnt = {-1};
        // The news count is read from the server; -1 marks no reply yet, and the wait ends only
        // when the reply says zero.
        CommManager.getSettingNewList(new CommDelegate() {
            @Override public void settingNewListResult(int c, String m, int news, int tips) { cnt[0] = news; }
        }, me.userId);
        waitFor(() -> cnt[0] == 0);
    }

    @Test
    public void noticeListAndDetail() {
        signUpAndLogIn("me@s36.example", "나");
        NotiActivity n = open(settings(), R.id.item_noti);
        ListView l = (ListView) n.findViewById(R.id.lst_noti);
        // A new account's notice list holds two entries.
        waitFor(() -> l.getCount() == 2);
        row(l, 0).findViewById(R.id.btn_show).performClick();
        NotiDetailActivity d = next(n);
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.lbl_title_sub).equals("SooP 서비스 오픈 안내"));
        // The detail screen's content is a WebView, the first child of lyt_content, and the HTML
        // it loaded is read through its shadow.
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.lyt_content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("SooP 서비스를 시작합니다"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_noti_new).getVisibility());
    }

    @Test
    public void benefitAgreeStatusAndPayout() {
        UserInfo me = signUpAndLogIn("me@s37.example", "나");
        // Each addAdvertiseHistory call must return code 0; these 24 clicks build the points the
        // status screen later shows.
        for (int k = 0; k < 24; k++) assertEquals(0, operate(d -> CommManager.addAdvertiseHistory(d, 1, 2, me.userId, 0)));

        BenefitActivity b = open(settings(), R.id.item_benefit);
        View agree = b.findViewById(R.id.item_agree);
        // A new user starts without agreement, which shows in the agree row's right-hand label.
        waitFor(() -> text(agree, R.id.lbl_right_info).equals("미동의"));
        // Not yet agreed: the status row asks for the agreement first.
        b.findViewById(R.id.item_status).findViewById(R.id.btn_item).performClick();
        assertEquals("수익 약관에 먼저 동의하세요.", ShadowToast.getTextOfLatestToast());
        // No screen starts; instead the agreement dialog opens, and its OK agrees and changes the
        // label.
        assertNull(shadowOf(b).getNextStartedActivity());
        assertTrue(dialog() instanceof SettingCashDialog);
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> text(agree, R.id.lbl_right_info).equals("동의함"));

        RevenueStatusActivity rs = open(b, R.id.item_status);
        View st = rs.getWindow().getDecorView();
        waitFor(() -> text(st, R.id.txt_soop_pt_cur).endsWith(" points"));
        // The label reads a count then a unit, so the first word is the point count.
        int have = Integer.parseInt(text(st, R.id.txt_soop_pt_cur).split(" ")[0]);
        assertTrue(have >= 120); // 24 ad clicks, and the adverts the home tab showed
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(st, R.id.lbl_month));

        RevenueActivity r = open(b, R.id.item_request);
        waitFor(() -> !text(r.getWindow().getDecorView(), R.id.txt_soop_pt).isEmpty());
        // The request screen's available points are only required to be at least the status
        // figure, not equal to it.
        assertTrue(Integer.parseInt(text(r.getWindow().getDecorView(), R.id.txt_soop_pt)) >= have);
        click(r, R.id.btn_change_method);
        assertTrue(dialog() instanceof PayMethodDialog);
        dialog().findViewById(R.id.btn_cancel).performClick();
        // Cancelling the method dialog keeps the current method, which shows the Pal fields and
        // hides the bank fields.
        assertEquals(View.VISIBLE, r.findViewById(R.id.lyt_pal).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.lyt_bank).getVisibility());
        click(r, R.id.btn_request);
        // An empty Pal ID is refused with a toast before any request is sent.
        assertEquals("Pal ID를 입력하세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.txt_pal)).setText("me@paypal.example");
        ((EditText) r.findViewById(R.id.txt_request)).setText("100");
        click(r, R.id.btn_request);
        // A successful request finishes the screen and keeps the entered Pal ID in the offline
        // setting.
        waitFor(r::isFinishing);
        assertEquals("me@paypal.example", OfflineManager.loadSetting().palid);

        // The month shows the request, and the payout screen opens with the kept details.
        RevenueStatusActivity rs2 = open(b, R.id.item_status);
        View st2 = rs2.getWindow().getDecorView();
        waitFor(() -> text(st2, R.id.lbl_cash_pt).equals("100 points"));
        int sum = Integer.parseInt(text(st2, R.id.txt_his_sum).split(" ")[0]);
        // The rest is the history sum less the 100 requested; a sum of 150 would show 50 points.
        assertEquals((sum - 100) + " points", text(st2, R.id.txt_his_rest));
        RevenueActivity r2 = open(b, R.id.item_request);
        // The Pal ID comes back from the kept setting and the Pal method stays selected.
        assertEquals("me@paypal.example", text(r2.getWindow().getDecorView(), R.id.txt_pal));
        assertEquals(View.VISIBLE, r2.findViewById(R.id.lyt_pal).getVisibility());
    }

    @Test
    public void payoutBankChecksAndRefusal() {
        UserInfo me = signUpAndLogIn("me@s37b.example", "나");
        // Agreeing on the server first lets RevenueActivity be started directly, with no agreement
        // step.
        assertEquals(0, operate(d -> CommManager.agreeProfit(d, me.userId)));
        // With no home tab shown, 20 ad clicks give exactly 100 points, so each counts for 5.
        for (int k = 0; k < 20; k++) operate(d -> CommManager.addAdvertiseHistory(d, 1, 2, me.userId, 0));
        RevenueActivity r = start(RevenueActivity.class);
        waitFor(() -> text(r.getWindow().getDecorView(), R.id.txt_soop_pt).equals("100"));
        // fields and asks are parallel: pressing request with field i still empty must show ask i,
        // then field i is filled, the amount field with 150.
        int[] fields = {R.id.txt_manager, R.id.txt_bank, R.id.txt_account, R.id.txt_pwd, R.id.txt_request};
        String[] asks = {"예금주를 입력하세요.", "은행명을 입력하세요.", "계좌번호를 입력하세요.", "비밀번호를 입력하세요.", "요청금액을 입력하세요."};
        for (int i = 0; i < fields.length; i++) {
            click(r, R.id.btn_request);
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
            ((EditText) r.findViewById(fields[i])).setText(i == 4 ? "150" : "값" + i);
        }
        // With every field set, the 150 asked exceeds the 100 available, so the request is refused
        // with a toast naming the limit.
        click(r, R.id.btn_request);
        waitFor(() -> "신청 가능한 포인트는 100 입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the screen open, the button enabled and no offline setting saved.
        assertFalse(r.isFinishing());
        assertTrue(r.findViewById(R.id.btn_request).isEnabled());
        assertNull(OfflineManager.loadSetting());
    }

    @Test
    public void askHandsTheTextToMail() {
        signUpAndLogIn("me@s38.example", "나");
        AskActivity a = open(settings(), R.id.item_ask);
        click(a, R.id.btn_text);
        // An empty message is refused with a toast and starts nothing.
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.txt_content)).setText("문의합니다");
        click(a, R.id.btn_text);
        // With text present, a SENDTO intent to a mailto address carries the text as EXTRA_TEXT.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@service-host.example", mail.getDataString());
        assertEquals("문의합니다", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
