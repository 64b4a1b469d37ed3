/*
 * Drives a report through two screens and checks where each report lands. The static helpers wrap
 * the repeated steps: news gets a user's newsfeed through a CommManager callback and blocks until
 * it answers, menuItem taps an entry of the dialog shown last, reason taps the select button of a
 * reason row, and send ends in a new toast whose text it checks. The test first reports a SooP
 * from the first card of the home feed, then a user from a screen reached from that user's
 * profile. After each report it reads the reported user's newest newsfeed entry.
 */
package com.zenvora.soop.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.HomeTab.SoopSlidingPagerAdapter;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.Other.TipDetailActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Profile.ProfileLayout;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ReportTest extends PeopleBase {
    /**
     * The one-element arrays let the anonymous delegate write to locals that the method reads
     * afterwards. The delegate adds the result only when it is non-null but sets done either way,
     * so a failed request still ends the wait and the method returns an empty list.
     */
    static ArrayList<NewsFeed> news(UserInfo u) {
        final ArrayList<NewsFeed> l = new ArrayList<>();
        final boolean[] done = {false};
        CommManager.getNewsfeedList(new CommDelegate() {
            @Override public void newsFeedListResult(int c, String m, ArrayList<NewsFeed> r) { if (r != null) l.addAll(r); done[0] = true; }
        }, u.userId);
        waitFor(() -> done[0]);
        return l;
    }

    /**
     * Must follow the tap that opens the menu dialog, since it looks only inside the decor view of
     * the dialog Robolectric recorded last.
     */
    static void menuItem(int id) {
        tap(in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id));
    }

    /**
     * Passes the reason row with id item and R.id.btn_sel to in and taps what comes back.
     */
    static void reason(Activity r, int item) { tap(in(r.findViewById(item), R.id.btn_sel)); }

    /** Taps the send button and waits for the toast it brings. */
    static void send(Activity r, String toast) {
        // The count is read before the tap so the wait ends only on a toast the tap raised.
        // Comparing text alone could match an earlier toast with the same message, and two sends
        // in this test do end with the same text.
        int shown = ShadowToast.shownToastCount();
        naviText(r);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Job 32: report a SooP from its card in the home feed with a reason, and a user from a conversation (opened from the profile) with an own text. */
    @Test
    public void reportFromSoopCardAndConversation() {
        // The reported side is set up before the reporter: another user, a post at a position, and
        // a SooP of type 0 built on that post.
        UserInfo other = user("그" + uniq());
        Post p = writePost(other, "신고할 글", 37.5f, 127f);
        int soopId = writeSoop(other, "신고할 SooP", 0, p);
        as(user("나" + uniq()));

        MainTabActivity main = start(MainTabActivity.class);
        ViewPager vp = find(main.getWindow().getDecorView(), ViewPager.class);
        ListView feed = in(((SoopSlidingPagerAdapter) vp.getAdapter()).slidingTabs.get(0).getView(), R.id.lst_soop);
        // The wait also checks the first row's soop_id, so the card that gets tapped is the SooP
        // written above and not an older one.
        waitFor(() -> feed.getAdapter().getCount() > 0 && ((Soop) feed.getAdapter().getItem(0)).soop_id == soopId);
        tap(in(row(feed, 0), R.id.btn_menu));
        menuItem(R.id.btn_report);
        ReportActivity r = next(main);
        // Three sends in a row: with no reason chosen, then with the other reason and an empty
        // text box, and then with the business reason. Only the last one gets the success toast
        // and finishes the screen.
        send(r, "항목을 선택하십시오.");
        reason(r, R.id.item_other);
        assertEquals(View.VISIBLE, r.findViewById(R.id.txt_content).getVisibility());
        send(r, "내용이 없습니다.");
        reason(r, R.id.item_business);
        assertEquals(View.GONE, r.findViewById(R.id.txt_content).getVisibility());
        send(r, "전송하였습니다.");
        assertTrue(r.isFinishing());
        // The report shows up as the reported user's newest newsfeed entry, with type 9 and the
        // SooP's id as item_id.
        NewsFeed n = news(other).get(0);
        assertEquals(9, n.type);
        assertEquals(soopId, n.item_id);

        // user_profile_id is set on the application before ProfileActivity starts. The wait on
        // lbl_user matching other's nick confirms that the profile shown is that user's.
        app().user_profile_id = other.userId;
        ProfileActivity pa = start(ProfileActivity.class);
        ProfileLayout his = pa.findViewById(R.id.lyt_content);
        waitFor(() -> text(his, R.id.lbl_user).equals(other.nick));
        tap(in(his, R.id.btn_tip));
        TipDetailActivity d = next(pa);
        // This report starts from the menu button in the TipDetailActivity navigation bar, and
        // menuItem is reused on the dialog it opens.
        tap(in(d.findViewById(R.id.lyt_navi_bar), R.id.btn_menu));
        menuItem(R.id.btn_report);
        ReportActivity r2 = next(d);
        reason(r2, R.id.item_other);
        ((EditText) r2.findViewById(R.id.txt_content)).setText("욕설을 보냈습니다");
        // Typed text lets the other reason go through, although it failed above with an empty box.
        // The reported user's newest entry then has type 11.
        send(r2, "전송하였습니다.");
        assertEquals(11, news(other).get(0).type);
    }
}
