/*
 * Tests profile screens: the user's own profile tab, another user's profile reached from search
 * and from a news item, the follow and follower lists, and blocking from the profile menu. Data is
 * prepared through CommManager and AppTestBase helpers. Screens are then reached with tap, click
 * and next, and service state is checked afterwards with isFollow and isForbidden. Each of those
 * two waits until its single callback sets a holder array. firstSoop, followList and block find
 * views by id, so they depend on those ids being present in the layouts.
 */
package com.zenvora.soop.people;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.HomeTab.SoopSlidingPagerAdapter;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.Follow.FollowActivity;
import com.zenvora.soop.activities.Other.NewsFeedActivity;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.Other.SearchActivity;
import com.zenvora.soop.activities.Other.SettingActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Profile.ProfileLayout;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends PeopleBase {
    static String firstSoop(ProfileLayout l, int page) {
        SoopSlidingPagerAdapter a = (SoopSlidingPagerAdapter) ((ViewPager) in(l, R.id.vp_tabs)).getAdapter();
        ListView lst = in(a.slidingTabs.get(page).getView(), R.id.lst_soop);
        // Returns "" for an empty list, so waitFor can compare it with equals before the list
        // loads.
        return lst.getAdapter().getCount() == 0 ? "" : "" + ((Soop) lst.getAdapter().getItem(0)).title;
    }

    /** Job 28: my profile tab, and another user's profile opened from a search result with its SooPs and Plan SooPs. */
    @Test
    public void myProfileTabAndAnotherUsersProfile() {
        // The shared random prefix w makes the search match only this run's user.
        String w = "p" + uniq();
        UserInfo other = user(w + "그");
        Post p = writePost(other, "산책", 37.5f, 127f);
        // The SooP written with 0 should appear on page 0, and the one written with 1 on page 1.
        writeSoop(other, w + "숲", 0, p);
        writeSoop(other, w + "계획", 1, p);
        UserInfo me = as(user("나" + uniq()));

        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_tab_profile);
        ProfileLayout mine = find(main.getWindow().getDecorView(), ProfileLayout.class);
        waitFor(() -> text(mine, R.id.lbl_user).equals(me.nick));
        // The menu button is hidden on the user's own profile but visible on another user's, as
        // checked below.
        assertEquals(View.GONE, in(mine, R.id.lyt_btn_menu).getVisibility());

        click(main, R.id.btn_search);
        SearchActivity s = next(main);
        SearchTest.search(s, w);
        waitFor(() -> SearchTest.users(s) == 1);
        tap(in(s.findViewById(R.id.hsv_user), R.id.lyt_content));
        ProfileActivity pa = next(s);
        ProfileLayout his = pa.findViewById(R.id.lyt_content);
        waitFor(() -> firstSoop(his, 0).equals(w + "숲"));
        assertEquals(other.nick, text(his, R.id.lbl_user));
        assertEquals("팔로워 0", text(his, R.id.lbl_follower));
        assertEquals(View.VISIBLE, in(his, R.id.lyt_btn_menu).getVisibility());
        ((ViewPager) in(his, R.id.vp_tabs)).setCurrentItem(1);
        waitFor(() -> firstSoop(his, 1).equals(w + "계획"));
    }

    /** The follow list (page 0) or follower list (page 1) of FollowActivity. */
    static ListView followList(FollowActivity f, int page) {
        ViewGroup vp = f.findViewById(R.id.vp_tabs);
        // The pager's children are taken by index, page 0 for follows and page 1 for followers.
        return in(vp.getChildAt(page), R.id.lst_follow);
    }

    static String isFollow(UserInfo a, UserInfo b) {
        final String[] m = {null};
        CommManager.isFollow(new CommDelegate() {
            // Only the message string is kept. A non-null message ends the wait.
            @Override public void operateResult(int c, String msg) { m[0] = msg; }
        }, a.userId, b.userId);
        waitFor(() -> m[0] != null);
        return m[0];
    }

    /** Job 29 (with the news item way into a profile): follow back from a profile, then the follow and follower lists. */
    @Test
    public void followFromProfileAndFollowLists() {
        UserInfo me = user("나" + uniq()), fan = user("팬" + uniq());
        // The fan follows me through the service. This is meant to be the single item the news
        // feed shows.
        assertEquals(0, operate(d -> CommManager.follow(d, fan.userId, me.userId, true)));
        as(me);
        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_setting);
        SettingActivity set = next(main);
        tap(in(set.findViewById(R.id.item_news), R.id.btn_item));
        NewsFeedActivity news = next(set);
        ListView feed = news.findViewById(R.id.lst_newsfeed);
        waitFor(() -> feed.getAdapter().getCount() == 1);
        tap(in(row(feed, 0), R.id.btn_sel));
        ProfileActivity pa = next(news);
        ProfileLayout his = pa.findViewById(R.id.lyt_content);
        waitFor(() -> text(his, R.id.lbl_user).equals(fan.nick));
        // The label reads 팔로우 before the tap and 언팔로우 after it, and the follower count rises to 1.
        assertEquals("팔로우", text(his, R.id.lbl_user_type));
        tap(in(his, R.id.btn_follow_unfollow));
        waitFor(() -> text(his, R.id.lbl_follower).equals("팔로워 1"));
        assertEquals("언팔로우", text(his, R.id.lbl_user_type));

        click(main, R.id.btn_tab_profile);
        ProfileLayout mine = find(main.getWindow().getDecorView(), ProfileLayout.class);
        // The user's own tab now counts one follow and one follower.
        waitFor(() -> text(mine, R.id.lbl_following).equals("팔로우 1"));
        assertEquals("팔로워 1", text(mine, R.id.lbl_follower));
        tap(in(mine, R.id.btn_follow));
        FollowActivity f = next(main);
        waitFor(() -> followList(f, 0).getAdapter().getCount() == 1);
        View r = row(followList(f, 0), 0);
        assertEquals(fan.nick, text(r, R.id.lbl_user));
        tap(in(r, R.id.btn_unfollow));
        waitFor(() -> "언팔로우 되였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After the unfollow from the list, the service answers "0".
        assertEquals("0", isFollow(me, fan));

        ((ViewPager) f.findViewById(R.id.vp_tabs)).setCurrentItem(1);
        waitFor(() -> followList(f, 1).getAdapter().getCount() == 1);
        r = row(followList(f, 1), 0);
        // Follower rows hide the unfollow control.
        assertEquals(View.GONE, in(r, R.id.lyt_btn_unfollow).getVisibility());
        tap(in(r, R.id.img_user));
        next(f);
        // Tapping the avatar stores the fan's id as the profile to show.
        assertEquals(fan.userId, app().user_profile_id);
    }

    static boolean isForbidden(UserInfo a, UserInfo b) {
        // A boxed Boolean stays null until the callback runs, which tells the wait when to stop.
        final Boolean[] f = {null};
        CommManager.isForbidden(new CommDelegate() {
            @Override public void forbiddenStateResult(int c, String m, boolean r) { f[0] = r; }
        }, a.userId, b.userId);
        waitFor(() -> f[0] != null);
        return f[0];
    }

    /** Taps the block item of the profile's menu and returns its label as it was shown. */
    static String block(ProfileLayout l, String toast) {
        tap(in(l, R.id.btn_menu));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The same menu item toggles between block and unblock, so its label is read before the
        // tap.
        String label = text(menu.getWindow().getDecorView(), R.id.lbl_block);
        tap(in(menu.getWindow().getDecorView(), R.id.btn_block));
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return label;
    }

    /** Job 30: block and unblock another user from the menu of the profile. */
    @Test
    public void blockAndUnblockFromProfileMenu() {
        UserInfo other = user("그" + uniq()), me = as(user("나" + uniq()));
        // The profile id is set before ProfileActivity starts, so the screen shows other's
        // profile.
        app().user_profile_id = other.userId;
        ProfileActivity pa = start(ProfileActivity.class);
        ProfileLayout his = pa.findViewById(R.id.lyt_content);
        waitFor(() -> text(his, R.id.lbl_user).equals(other.nick));
        assertEquals("차단하기", block(his, "차단되었습니다."));
        assertEquals(true, isForbidden(me, other));
        // After blocking, the menu offers unblocking, and the service reports no block once it is
        // done.
        assertEquals("차단해제", block(his, "차단해제되었습니다."));
        assertEquals(false, isForbidden(me, other));
    }
}
