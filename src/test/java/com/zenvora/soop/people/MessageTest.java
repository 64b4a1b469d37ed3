/*
 * Tests private messages between users made through PeopleBase. Setup goes straight to the
 * service: send posts a Base64-encoded text through CommManager, and conversations blocks until
 * msgListResult returns the user's conversation list. The UI path runs from settings to the tip
 * list to a conversation's TipDetailActivity. swipeLeft lays the list out at a fixed size first,
 * so the row it targets exists when the touch events arrive.
 */
package com.zenvora.soop.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.SettingActivity;
import com.zenvora.soop.activities.Other.TipActivity;
import com.zenvora.soop.activities.Other.TipDetailActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Msg.MsgLayout;
import com.zenvora.soop.structs.Msg;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MessageTest extends PeopleBase {
    static void send(UserInfo from, UserInfo to, String text) {
        // The text is Base64-encoded before sending. A result code of 0 counts as success.
        assertEquals(0, operate(d -> CommManager.sendMsg(d, from.userId, to.userId, Util.getBase64String(text))));
    }

    static ArrayList<Msg> conversations(UserInfo u) {
        final ArrayList<Msg> l = new ArrayList<>();
        final boolean[] done = {false};
        CommManager.getMsgList(new CommDelegate() {
            // A null result still sets done, so the wait ends with an empty list instead of
            // hanging.
            @Override public void msgListResult(int c, String m, ArrayList<Msg> r) { if (r != null) l.addAll(r); done[0] = true; }
        }, u.userId);
        waitFor(() -> done[0]);
        return l;
    }

    /** A left swipe over the row at the position, as a finger makes it. */
    static void swipeLeft(ListView l, int pos) {
        // Measuring and laying out at 1080 by 1600 creates the row views. Without this, getChildAt
        // could return null.
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 1600);
        // Child indexes count from the first visible row, not from adapter position 0.
        View c = l.getChildAt(pos - l.getFirstVisiblePosition());
        float y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 900 and moves 300 px left within 20 ms, staying on the row's
        // vertical middle.
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 600, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 600, y, 0));
        // Idling the main looper runs any callbacks the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 31: the conversation list from the settings, one conversation read and answered, another swiped away. */
    @Test
    public void conversationsReadSendAndDelete() {
        // b and me share a nick prefix, but uniq keeps each nick distinct.
        UserInfo a = user("가" + uniq()), b = user("나" + uniq()), me = user("나" + uniq());
        send(a, me, "안녕하세요");
        send(a, me, "잘 지내요?");
        send(b, me, "광고");
        as(me);
        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_setting);
        SettingActivity set = next(main);
        tap(in(set.findViewById(R.id.item_tip), R.id.btn_item));
        TipActivity tips = next(set);
        ListView list = tips.findViewById(R.id.lst_tip);
        // The three messages form two conversations, one per sender.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // b wrote last, and its conversation is row 0.
        assertEquals(b.nick, text(row(list, 0), R.id.lbl_user));
        assertEquals("잘 지내요?", text(row(list, 1), R.id.lbl_content));

        View ra = row(list, 1);
        // Both of a's messages are unread.
        assertEquals("2", text(ra, R.id.lbl_new_cnt));
        tap(in(ra, R.id.btn_sel));
        // The badge hides at once on the tap. The service's count for that conversation then drops
        // to 0.
        assertEquals(View.GONE, in(ra, R.id.lyt_new_cnt).getVisibility());
        waitFor(() -> conversations(me).get(1).new_count == 0);
        TipDetailActivity d = next(tips);
        ListView msgs = d.findViewById(R.id.lst_tip);
        waitFor(() -> msgs.getAdapter().getCount() == 2);
        MsgLayout first = (MsgLayout) row(msgs, 0);
        assertEquals("안녕하세요", text(first, R.id.lbl_msg));
        // A received message has type 0. The user's own message has type 1, checked below.
        assertEquals(0, first.type);
        tap(in(d.findViewById(R.id.lyt_input), R.id.btn_send));
        // Sending with an empty input only shows a toast and adds no row.
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.txt_input)).setText("네, 잘 지내요");
        tap(in(d.findViewById(R.id.lyt_input), R.id.btn_send));
        waitFor(() -> msgs.getAdapter().getCount() == 3);
        assertEquals("전송하였습니다.", ShadowToast.getTextOfLatestToast());
        MsgLayout mine = (MsgLayout) row(msgs, 2);
        assertEquals("네, 잘 지내요", text(mine, R.id.lbl_msg));
        assertEquals(1, mine.type);

        swipeLeft(list, 0);
        ViewGroup r = (ViewGroup) row(list, 0);
        // The swipe reveals the row's second child, whose first child is the delete control. It
        // asks for confirmation in a dialog.
        tap(((ViewGroup) r.getChildAt(1)).getChildAt(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(in(ask.getWindow().getDecorView(), R.id.btn_ok));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The service also drops to one conversation, not just the list.
        assertEquals(1, conversations(me).size());
    }

    /** A message to a user who blocked me is refused with the service's message; the text stays and send works again. */
    @Test
    public void messageToBlockerRefused() {
        UserInfo other = user("가" + uniq()), me = user("나" + uniq());
        // other blocks messages from me.
        assertEquals(0, operate(d -> CommManager.forbid(d, other.userId, me.userId, true)));
        as(me);
        TipDetailActivity d = launch(new Intent(app(), TipDetailActivity.class)
                .putExtra(TipDetailActivity.KEY_SENDER_ID, other.userId).putExtra(TipDetailActivity.KEY_SENDER_NAME, other.nick));
        // The mask hides once the conversation has loaded, so the send button can be used.
        waitFor(() -> d.findViewById(R.id.lyt_mask).getVisibility() == View.GONE);
        ((EditText) d.findViewById(R.id.txt_input)).setText("안녕");
        tap(in(d.findViewById(R.id.lyt_input), R.id.btn_send));
        waitFor(() -> "상대방이 쪽지를 차단했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the typed text stays, the send button is enabled, and no row is added.
        assertEquals("안녕", ((EditText) d.findViewById(R.id.txt_input)).getText().toString());
        assertTrue(d.findViewById(R.id.btn_send).isEnabled());
        assertEquals(0, d.<ListView>findViewById(R.id.lst_tip).getAdapter().getCount());
    }
}
