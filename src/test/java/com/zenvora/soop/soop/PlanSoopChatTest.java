/*
 * Runs a Plan SooP's chat from start to end, as its owner. The owner invites a friend through
 * CommManager and opens the chat from the home card. An empty send is refused, while a typed
 * message is sent, listed and cleared from the input. A message the friend posts shows after the
 * refresh broadcast, and the force exit from the menu closes the screen and takes chat access away
 * from the friend. The second test shows that someone who was not invited gets a toast and no new
 * screen.
 */
package com.zenvora.soop.soop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the chat of a Plan SooP, opened from its card. */
public class PlanSoopChatTest extends SoopScreens {

    @Test
    public void chatFromCardSendRefreshOnPushThenForceExit() {
        UserInfo friend = signUpAndLogIn("chat-friend@soop.test", "친구");
        // The owner logs in last, so the screens below act as the owner while the friend acts only
        // through CommManager calls.
        UserInfo me = signUpAndLogIn("chat-owner@soop.test", "방장");
        int id = planSoop(me, "주말 계획", writePost(me, "모임 장소", 37.5f, 127.0f));
        // invite takes the invitees' ids as one string, and a result code of 0 counts as success
        // in these tests.
        assertEquals(0, operate(d -> CommManager.invite(d, me.userId, id, "" + friend.userId)));
        // Plan SooPs are listed on page 1 of the home tab.
        SoopCard card = homeCard(1, id);
        Activity main = (Activity) card.getContext();
        tap(card.findViewById(R.id.btn_chat));
        // The chat screen starts after the tap returns, so the test waits until a start is
        // recorded before next takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SoopDetailActivity chat = next(main);
        waitFor(() -> loaded(chat));

        tap(chat.findViewById(R.id.btn_send));
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.txt_input)).setText("안녕하세요");
        tap(chat.findViewById(R.id.btn_send));
        // Sending finishes in the background, so the test waits for both the success toast and the
        // message in the list.
        waitFor(() -> "전송하였습니다.".equals(ShadowToast.getTextOfLatestToast()) && withText(chat.findViewById(R.id.lst_msg), "안녕하세요") != null);
        assertEquals("", ((EditText) chat.findViewById(R.id.txt_input)).getText().toString());

        // a member's message arrives; its push sends the refresh broadcast while this screen is in front
        assertEquals(0, operate(d -> CommManager.sendChatting(d, friend.userId, id, Util.getBase64String("반가워요"))));
        // The friend's text goes out Base64 encoded, as chat text is sent. The broadcast is sent
        // on the chat activity itself, and the list has to reload before the wait below can end.
        chat.sendBroadcast(new Intent(SoopDetailActivity.BROADCAST_MESSAGE));
        waitFor(() -> withText(chat.findViewById(R.id.lst_msg), "반가워요") != null);

        tap(chat.findViewById(R.id.btn_menu));
        // dialogView always reads the latest dialog, so the confirm button is found only after the
        // force-exit tap has opened its dialog.
        tap(dialogView(R.id.btn_forcequit));
        tap(dialogView(R.id.btn_ok));
        waitFor(chat::isFinishing);
        assertEquals("조작이 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        // After the force exit, isChattingEnable no longer returns 0 for the friend.
        assertNotEquals(0, operate(d -> CommManager.isChattingEnable(d, friend.userId, id)));
    }

    @Test
    public void cardRefusesTheChatToWhoIsNotInvited() {
        UserInfo owner = signUpAndLogIn("chat-owner2@soop.test", "주인");
        // Made with writeSoop on page 1 with no invite, so nobody is a member except the owner.
        int id = writeSoop(owner, "모두의 계획", 1, writePost(owner, "광장", 37.5f, 127.0f));
        // The stranger logs in last, so the card below is tapped as the stranger.
        signUpAndLogIn("chat-stranger@soop.test", "낯선이");
        SoopCard card = homeCard(1, id);
        tap(card.findViewById(R.id.btn_chat));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("초대받지 않은 SooP입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) card.getContext()).getNextStartedActivity());
    }
}
