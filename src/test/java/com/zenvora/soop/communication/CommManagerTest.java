/*
 * Exercises CommManager's requests and parsers against the test service that AppTestBase runs,
 * which the tests reach through the soop.server system property. Each call reports back on a
 * CommDelegate callback that copies its result into a one-element array, and waitFor polls that
 * array until the answer has come. Tests that repoint soop.server put it back to the service's URL
 * in a finally block, so the tests that follow still reach the service.
 */
package com.zenvora.soop.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;

/** The app's own requests and parsers against the stand-in service. */
public class CommManagerTest extends AppTestBase {

    @Test
    public void logInWrongPasswordAndUpdateReadBack() {
        UserInfo me = signUpAndLogIn("comm@test.example", "통신");
        assertTrue(me.userId > 0);
        assertEquals("통신", me.nick);

        UserInfo wrong = new UserInfo();
        wrong.email = "comm@test.example"; wrong.pwd = "nope";
        final int[] code = {0};
        CommManager.logIn(new CommDelegate() {
            // A success code of 0 is turned into 99, so it stays apart from the array's start
            // value of 0, and the assertion below then rejects it.
            @Override public void logInResult(int c, String m, UserInfo r) { code[0] = c == 0 ? 99 : c; }
        }, wrong, "");
        waitFor(() -> code[0] != 0);
        assertNotEquals(99, code[0]);

        me.desc = "소개"; me.birth = 1990; me.sex = 1;
        // Starts at 1 because success is 0, so waitFor can tell an answer from no answer.
        final int[] done = {1};
        CommManager.updateInfo(new CommDelegate() {
            @Override public void operateResult(int c, String m) { done[0] = c; }
        }, me, "");
        waitFor(() -> done[0] != 1);
        assertEquals(0, done[0]);
        final UserInfo[] read = {null};
        CommManager.getMyInfo(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { read[0] = r; }
        }, me.userId);
        waitFor(() -> read[0] != null);
        assertEquals("소개", read[0].desc);
        assertEquals(1990, read[0].birth);

        Post post = writePost(me, "첫 포스트", 37.5f, 127.0f);
        assertEquals("첫 포스트", post.getContentString());
        assertTrue(writeSoop(me, "첫 숲", 0, post) > 0);
    }

    @Test
    public void serviceIsReachedOverHttpsUnlessSetOtherwise() {
        // With the property cleared, getServiceBaseUrl falls back to its own default, which must
        // use https.
        System.clearProperty("soop.server");
        try {
            assertTrue(CommManager.getServiceBaseUrl().startsWith("https://"));
        } finally {
            System.setProperty("soop.server", service.serviceUrl());
        }
    }

    @Test
    public void aFailedSoopWriteReachesItsOwnCallback() {
        final int[] code = {0};
        // Points the request at a loopback port so that it fails, and the failure must come back
        // through soopWriteResult and not through some other callback.
        System.setProperty("soop.server", "http://127.0.0.1:9/service/");
        try {
            CommManager.writeSoop(new CommDelegate() {
                @Override public void soopWriteResult(int c, String m, int r) { code[0] = c; }
            }, 1, new SoopDetail(), "");
            waitFor(() -> code[0] != 0);
        } finally {
            System.setProperty("soop.server", service.serviceUrl());
        }
        assertEquals(-9999, code[0]);
    }
}
