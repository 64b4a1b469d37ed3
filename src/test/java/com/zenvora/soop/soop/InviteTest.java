/*
 * Robolectric test for inviting followers to a Plan SooP: two users follow the owner, the owner
 * opens the SooP card's menu on the home tab, ticks one follower in the invite list and confirms.
 * The server is then asked which users may chat in that SooP. Helpers such as planSoop, homeCard,
 * tap, dialogView and loaded come from SoopScreens.
 */
package com.zenvora.soop.soop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.User.InviteActivity;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.controls.CustomLayout.Invite.InviteLayout;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 18: invite followers to a Plan SooP from its card's menu. */
public class InviteTest extends SoopScreens {

    @Test
    public void cardMenuInvitesTheTickedFollower() {
        UserInfo a = signUpAndLogIn("invite-a@soop.test", "가람");
        UserInfo b = signUpAndLogIn("invite-b@soop.test", "나래");
        // The owner signs up last so that it is the logged-in user when the card is shown.
        UserInfo me = signUpAndLogIn("invite-owner@soop.test", "주최");
        assertEquals(0, operate(d -> CommManager.follow(d, a.userId, me.userId, true)));
        assertEquals(0, operate(d -> CommManager.follow(d, b.userId, me.userId, true)));
        int id = planSoop(me, "여행 계획", writePost(me, "출발지", 37.5f, 127.0f));
        SoopCard card = homeCard(1, id);
        tap(card.findViewById(R.id.btn_menu));
        tap(dialogView(R.id.btn_invite));
        // The invite screen is started from the card's activity, so the next started activity is
        // taken from the card's context.
        InviteActivity invite = next((Activity) card.getContext());
        waitFor(() -> loaded(invite));

        View list = invite.findViewById(R.id.lst_invite), ok = invite.findViewById(R.id.btn_text);
        // Both followers are listed, and confirm stays disabled until one is ticked.
        assertEquals(2, ((android.widget.ListView) list).getAdapter().getCount());
        assertFalse(ok.isEnabled());
        // The row is found by nick; ticking its btn_sel enables confirm and puts the ticked count
        // in its label.
        View row = find(list, v -> v instanceof InviteLayout && ((TextView) v.findViewById(R.id.lbl_user)).getText().toString().equals("나래"));
        tap(row.findViewById(R.id.btn_sel));
        assertTrue(ok.isEnabled());
        assertEquals("확인(1)", ((TextView) invite.findViewById(R.id.lbl_text)).getText().toString());
        tap(ok);
        waitFor(invite::isFinishing);
        assertEquals("초청이 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        // isChattingEnable returns 0 for the invited follower and non-zero for the one left out,
        // so only the ticked user joined.
        assertEquals(0, operate(d -> CommManager.isChattingEnable(d, b.userId, id)));
        assertNotEquals(0, operate(d -> CommManager.isChattingEnable(d, a.userId, id)));
    }
}
