/*
 * Robolectric tests of the account flows, driving the real activities and dialogs against the test
 * service. They cover starting from the logo screen, logging in, password reset, sign-up, the
 * terms pages, profile setup, push messages, password change and log-out. Each test signs up its
 * own email address through the base class, then fills fields with type, ticks check items with
 * tick and presses dialog buttons with press. It waits for a started activity or a toast, because
 * answers arrive asynchronously. One test points the app at a local HttpServer to see the raw
 * requests, and restores the URL in finally so later tests reach the service again.
 */
package com.zenvora.soop.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.SettingActivity;
import com.zenvora.soop.activities.Other.UserActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.User.LogInActivity;
import com.zenvora.soop.activities.User.Signup1Activity;
import com.zenvora.soop.activities.User.Signup2Activity;
import com.zenvora.soop.activities.User.UseSumActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.Webview.WebContentView;
import com.zenvora.soop.fcm.FirebaseMessagingService;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.OfflinePostTable;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 1-9: start, log in, password reset, sign up, terms, new profile, push, password change, log out. */
public class AccountTest extends AppTestBase {

    // ---- helpers ----
    static void type(Object screen, int id, String text) {
        // Accepts an Activity or a Dialog, since both serve as screens here; anything else is cast
        // to Dialog and fails.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        ((EditText) v).setText(text);
    }

    static void tick(Activity a, int chkId) {
        // The check item is a compound view, so the click goes to its inner btn_item view.
        a.findViewById(chkId).findViewById(R.id.btn_item).performClick();
    }

    static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a toast or the dialog's
        // dismissal, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the screen starts another one, and returns its class name. */
    static String started(Activity a) {
        // Peeking leaves the intent queued, so a later next or another peek still sees the same
        // activity. Waiting is needed because the start usually follows a network answer.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    static void waitToast(String text) {
        // Polls the latest toast until its text equals the expected one. An earlier toast counts
        // only if it is still the latest at some poll.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void grant() {
        // These are the four permissions the logo screen asks for. Granting them on the
        // application stands for the user's approval.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    static int logIn(String email, String pwd) {
        UserInfo u = new UserInfo();
        u.email = email; u.pwd = pwd;
        // The initial 1 means no answer yet. waitFor ends once logInResult stores any other code,
        // and callers compare the result with 0 for success.
        final int[] code = {1};
        CommManager.logIn(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { code[0] = c; }
        }, u, "");
        waitFor(() -> code[0] != 1);
        return code[0];
    }

    // ---- 1. start ----
    @Test
    public void startLoadsStoredDataAndLogsInAfterPermissions() {
        // Stores a user, an offline setting and one offline post, then reruns onCreate so the
        // application reloads them as a fresh process would.
        UserInfo u = signUpAndLogIn("start@soop.example", "start");
        OfflineManager.saveUserInfo(u);
        Setting s = new Setting();
        s.switch_state = Setting.SWCH_OFFLINE;
        OfflineManager.saveSetting(s);
        OfflinePostTable table = new OfflinePostTable();
        // savePost returns a String that the table records and that loadPost accepts later.
        table.addItem(OfflineManager.savePost(new Post()));
        OfflineManager.savePostTable(table);
        app().onCreate();   // the process starting again
        assertEquals(u.userId, app().userInfo.userId);
        // The password comes back from offline storage along with the id.
        assertEquals("pw1234", app().userInfo.pwd);
        assertEquals(Setting.SWCH_OFFLINE, app().setting.switch_state);
        assertEquals(1, app().postTable.size());

        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
        // setup has already requested the permissions. Draining the permission dialog's intent
        // here leaves the queue free, so started later finds the real next screen.
        assertNotNull(shadowOf(c.get()).getLastRequestedPermission());
        shadowOf(c.get()).getNextStartedActivity();   // the permission dialog
        grant();
        // Pausing and resuming brings the screen back after the grant, as when the permission
        // dialog closes.
        c.pause().resume();
        assertEquals(MainTabActivity.class.getName(), started(c.get()));
        assertTrue(c.get().isFinishing());
        assertTrue(app().userInfo.bLoggedIn);
    }

    @Test
    public void startWithoutOrWithStaleAccountOpensLogIn() {
        // With no stored user, the start goes to the login screen.
        grant();
        LogoActivity first = start(LogoActivity.class);
        assertEquals(LogInActivity.class.getName(), started(first));

        // signUpAndLogIn returns the same object it sets as app().userInfo. Changing u.pwd
        // therefore gives the app a password the server refuses, and the automatic login falls
        // back to the login screen.
        UserInfo u = signUpAndLogIn("stale@soop.example", "stale");
        u.pwd = "changed-elsewhere";
        LogoActivity second = start(LogoActivity.class);
        assertEquals(LogInActivity.class.getName(), started(second));
    }

    // ---- 2. log in ----
    @Test
    public void logInWithSavedAccount() {
        signUpAndLogIn("login@soop.example", "login");
        // An empty current user keeps the login screen on its form instead of logging in by
        // itself.
        app().userInfo = new UserInfo();
        LogInActivity a = start(LogInActivity.class);
        type(a, R.id.txt_email, "login@soop.example");
        type(a, R.id.txt_pwd, "pw1234");
        // With the save box ticked, a successful login stores the account offline; the assertions
        // below read it back.
        tick(a, R.id.chk_save_userinfo);
        click(a, R.id.btn_login);
        assertEquals(MainTabActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        UserInfo stored = OfflineManager.loadUserInfo();
        assertEquals("login@soop.example", stored.email);
        assertEquals("pw1234", stored.pwd);
        assertEquals(stored.userId, app().userInfo.userId);
    }

    @Test
    public void logInMessages() {
        signUpAndLogIn("wrong@soop.example", "wrong");
        LogInActivity a = start(LogInActivity.class);
        // The checks run in order: email format, then password presence, then the server. Each
        // click shows only the first failure.
        click(a, R.id.btn_login);
        assertEquals("이메일이 정확지 않습니다.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.txt_email, "wrong@soop.example");
        click(a, R.id.btn_login);
        assertEquals("비밀번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.txt_pwd, "nope");
        click(a, R.id.btn_login);
        waitToast("이메일 또는 비밀번호가 틀렸습니다.");
        // After the server refuses, the button is enabled again and no screen has started.
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(a).peekNextStartedActivity());
        type(a, R.id.txt_pwd, "pw1234");   // save box left unticked: logged in, nothing stored
        click(a, R.id.btn_login);
        assertEquals(MainTabActivity.class.getName(), started(a));
        assertEquals("wrong@soop.example", app().userInfo.email);
        assertNull(OfflineManager.loadUserInfo());
    }

    // ---- 3. password reset ----
    @Test
    public void passwordResetFromLogIn() {
        signUpAndLogIn("reset@soop.example", "reset");
        LogInActivity a = start(LogInActivity.class);
        type(a, R.id.txt_email, "reset@soop.example");
        // The reset dialog opens with the email already typed on the login screen. OK sends the
        // request, and the dialog is closed once the confirming toast appears.
        click(a, R.id.btn_ask_pwd);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("reset@soop.example", ((EditText) d.findViewById(R.id.txt_email)).getText().toString());
        press(d, R.id.btn_ok);
        waitToast("요청이 전송되었습니다.");
        assertFalse(d.isShowing());
    }

    // ---- 4. sign up ----
    @Test
    public void signUpLogsInAndOpensProfileStep() {
        // A successful sign-up finishes both the sign-up and login screens, makes the new user
        // current and stores its password offline.
        LogInActivity login = start(LogInActivity.class);
        click(login, R.id.btn_signup);
        Signup1Activity a = next(login);
        type(a, R.id.txt_email, "new@soop.example");
        type(a, R.id.txt_user, "새회원");
        type(a, R.id.txt_pwd, "pw5678");
        type(a, R.id.txt_pwd_confirm, "pw5678");
        tick(a, R.id.chk_use_sum);
        click(a, R.id.btn_next);
        assertEquals(Signup2Activity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("새회원", app().userInfo.nick);
        assertEquals("pw5678", OfflineManager.loadUserInfo().pwd);
    }

    @Test
    public void signUpMessages() {
        signUpAndLogIn("taken@soop.example", "taken");
        Signup1Activity a = start(Signup1Activity.class);
        // Each row holds the field id as a string, the text typed into it, and the toast expected
        // on the next click. Filling one field per click exposes the next check: the email passes
        // and the password check fails, then "pw1" with an empty confirmation fails the match, and
        // so on.
        String[][] steps = {
                {"" + R.id.txt_email, "taken@soop.example", "비밀번호가 없습니다."},
                {"" + R.id.txt_pwd, "pw1", "비밀번호를 다시 확인하십시오."},
                {"" + R.id.txt_pwd_confirm, "pw1", "사용자이름이 없습니다."},
                {"" + R.id.txt_user, "닉", "서비스이용약관에 동의하여야 합니다."}};
        click(a, R.id.btn_next);
        assertEquals("이메일이 정확지 않습니다.", ShadowToast.getTextOfLatestToast());
        for (String[] s : steps) {
            type(a, Integer.parseInt(s[0]), s[1]);
            click(a, R.id.btn_next);
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
        }
        // Once every local check passes, the server refuses the taken email, and the screen stays
        // open with its button re-enabled.
        tick(a, R.id.chk_use_sum);
        click(a, R.id.btn_next);
        waitToast("이미 가입된 이메일입니다.");
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
        assertFalse(a.isFinishing());
    }

    // ---- 5. terms ----
    @Test
    public void termsShowTheThreeDocuments() {
        Signup1Activity a = start(Signup1Activity.class);
        // The buttons and the expected h3 headings are matched by index.
        int[] buttons = {R.id.btn_service_use_sum, R.id.btn_use_privateinfo, R.id.btn_provide_privateinfo};
        String[] heads = {"서비스 이용약관", "개인정보 취급방침", "개인정보 제공 동의"};
        for (int i = 0; i < 3; i++) {
            click(a, buttons[i]);
            UseSumActivity doc = next(a);
            LinearLayout content = doc.findViewById(R.id.lyt_content);
            // The document arrives asynchronously as the layout's first child, a WebContentView,
            // whose loaded HTML must hold the heading.
            waitFor(() -> content.getChildCount() > 0);
            WebContentView web = (WebContentView) content.getChildAt(0);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + heads[i] + "</h3>"));
        }
    }

    // ---- 6. new profile ----
    @Test
    public void newProfileWithPhotoOpensMain() throws Exception {
        grant();
        UserInfo u = signUpAndLogIn("profile@soop.example", "profile");
        Signup2Activity a = start(Signup2Activity.class);
        // Choosing the camera in the dialog starts ACTION_IMAGE_CAPTURE for a result. The test
        // writes a 4x4 PNG to the path the dialog prepared, as a camera app would.
        a.findViewById(R.id.btn_camera).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);   // 카메라
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = ((com.zenvora.soop.controls.CustomLayout.Setting.UserInfoSettingLayout)
                a.findViewById(R.id.lyt_user_info_setting)).imgSelDlg.currentPhotoPath;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the capture. Age position 36, selected next, gives the birth year
        // 1985 asserted below.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ((Spinner) a.findViewById(R.id.spinner_age)).setSelection(36);
        tick(a, R.id.chk_female);
        type(a, R.id.txt_intro, "안녕하세요");
        // The skip button still submits the profile: birth, sex and an http profile URL are
        // expected afterwards.
        click(a, R.id.btn_skip);
        assertEquals(MainTabActivity.class.getName(), started(a));
        assertEquals(1985, app().userInfo.birth);
        assertEquals(1, app().userInfo.sex);
        assertTrue(app().userInfo.profileUrl.startsWith("http"));
        // Reading the profile back from the server shows the intro and photo URL were saved there,
        // not only in memory.
        final UserInfo[] mine = {null};
        CommManager.getMyInfo(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { mine[0] = r; }
        }, u.userId);
        waitFor(() -> mine[0] != null);
        assertEquals("안녕하세요", mine[0].desc);
        assertEquals(app().userInfo.profileUrl, mine[0].profileUrl);
    }

    // ---- 7. push ----
    @Test
    public void pushNotifiesAndTokenReachesLogIn() {
        // The new-token intent comes first. The login at the end expects the user's token to
        // become "a_" followed by it.
        ServiceController<FirebaseMessagingService> fcm = Robolectric.buildService(FirebaseMessagingService.class).create();
        fcm.withIntent(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-7")).startCommand(0, 1);
        // A type 1 push with no app task posts a notification whose tap opens LogoActivity.
        fcm.withIntent(push("새 초대가 있습니다.", "1")).startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("새 초대가 있습니다.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LogoActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // With a task whose top activity is SoopDetailActivity, a chat push (type 2) sends the
        // detail screen's broadcast instead, so the notification count stays at 1.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app(), SoopDetailActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        fcm.withIntent(push("채팅", "2")).startCommand(0, 3);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(SoopDetailActivity.BROADCAST_MESSAGE, shadowOf(app()).getBroadcastIntents().get(0).getAction());

        signUpAndLogIn("token@soop.example", "token");
        app().userInfo = new UserInfo();
        LogInActivity a = start(LogInActivity.class);
        type(a, R.id.txt_email, "token@soop.example");
        type(a, R.id.txt_pwd, "pw1234");
        click(a, R.id.btn_login);
        started(a);
        assertEquals("a_tok-7", app().userInfo.token);
    }

    /**
     * Builds the messaging intent with the extras the service reads: title, item_id and type.
     */
    static Intent push(String title, String type) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title)
                .putExtra("item_id", "5").putExtra("type", type);
    }

    // ---- 8. change password ----
    /** The password dialog, opened from the profile editor. */
    static Dialog pwdDialog() {
        // Opens a new profile editor and returns the dialog its password button shows.
        UserActivity a = start(UserActivity.class);
        click(a, R.id.btn_pwd_change);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void changePasswordFromUserScreen() {
        UserInfo u = signUpAndLogIn("pwd@soop.example", "pwd");
        OfflineManager.saveUserInfo(u);
        Dialog d = pwdDialog();
        // Rows of two entries only press OK; rows of three type into a field first. The checks run
        // in order: current password, new password, confirmation, match, then length. So "short"
        // entered twice passes the match and fails last for having 5 characters, fewer than 8.
        String[][] steps = {
                {"", "현재 비밀번호를 입력해 주세요."},
                {"" + R.id.edt_cur_pwd, "pw1234", "변경할 비밀번호를 입력해 주세요."},
                {"" + R.id.edt_change_pwd, "short", "변경할 비밀번호 확인을 입력해 주세요."},
                {"" + R.id.edt_change_pwd_verify, "other", "변경할 비밀번호를 확인해주세요."},
                {"" + R.id.edt_change_pwd_verify, "short", "비밀번호는 8자리 이상 되어야 합니다."}};
        for (String[] s : steps) {
            if (s.length == 3) type(d, Integer.parseInt(s[0]), s[1]);
            press(d, R.id.btn_ok);
            assertEquals(s[s.length - 1], ShadowToast.getTextOfLatestToast());
        }
        // "longer-pw" has 9 characters and matches, so the change goes through. It is stored
        // offline and accepted by the server at the next login.
        type(d, R.id.edt_change_pwd, "longer-pw");
        type(d, R.id.edt_change_pwd_verify, "longer-pw");
        press(d, R.id.btn_ok);
        waitToast("비밀번호가 변경되었습니다.");
        assertEquals("longer-pw", OfflineManager.loadUserInfo().pwd);
        assertEquals(0, logIn("pwd@soop.example", "longer-pw"));
    }

    // ---- 9. log out ----
    @Test
    public void logOutClearsLocalDataAndOpensLogIn() {
        OfflineManager.saveUserInfo(signUpAndLogIn("logout@soop.example", "logout"));
        Setting s = new Setting();
        s.switch_state = Setting.SWCH_OFFLINE;
        // The assignment inside the call makes the app's setting and the stored one the same
        // object.
        OfflineManager.saveSetting(app().setting = s);
        String post = OfflineManager.savePost(new Post());
        app().postTable.addItem(post);
        OfflineManager.savePostTable(app().postTable);
        MainTabActivity main = start(MainTabActivity.class);
        // The log-out path is the main tab's settings button, then btn_text, then OK in the
        // confirmation dialog.
        click(main, R.id.btn_setting);
        SettingActivity a = next(main);
        click(a, R.id.btn_text);   // 로그아웃
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertEquals(LogInActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        assertTrue(main.isFinishing());
        // Afterwards the stored user is a blank one with an empty email, the setting and post are
        // gone, and the app's user has id -1. The app's setting falls back to SWCH_PUSH.
        assertEquals("", OfflineManager.loadUserInfo().email);
        assertEquals(-1, app().userInfo.userId);
        assertNull(OfflineManager.loadSetting());
        assertNull(OfflineManager.loadPost(post));
        assertEquals(Setting.SWCH_PUSH, app().setting.switch_state);
    }

    // ---- 2, 8: the password is proven and sent in a POST body ----
    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        OfflineManager.saveUserInfo(signUpAndLogIn("curpwd@soop.example", "curpwd"));
        Dialog d = pwdDialog();
        // A wrong current password is refused by the server, and both the stored password and the
        // server login stay unchanged.
        type(d, R.id.edt_cur_pwd, "not-mine");
        type(d, R.id.edt_change_pwd, "longer-pw");
        type(d, R.id.edt_change_pwd_verify, "longer-pw");
        press(d, R.id.btn_ok);
        waitToast("현재 비밀번호가 틀렸습니다.");
        assertEquals("pw1234", OfflineManager.loadUserInfo().pwd);
        assertEquals(0, logIn("curpwd@soop.example", "pw1234"));
    }

    @Test
    public void logInAndPasswordChangePostThePasswords() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // The local server takes a free port and records the method, URI and body of each request.
        // It always answers retcode -1.
        HttpServer spy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        spy.createContext("/", x -> {
            seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] b = "{\"retcode\":-1,\"retmsg\":\"\",\"retdata\":\"\"}".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        spy.start();
        // Points the app at the local server. The finally block restores the service URL and stops
        // the server even if a call throws.
        System.setProperty("soop.server", "http://127.0.0.1:" + spy.getAddress().getPort() + "/service/");
        try {
            logIn("spy@soop.example", "old-secret");
            operate(d -> CommManager.changedPwdRequest(d, 7, "old-secret", "new-secret"));
        } finally {
            System.setProperty("soop.server", service.serviceUrl());
            spy.stop(0);
        }
        seen.removeIf(s -> !s.contains("/checkLogin ") && !s.contains("/changePwd "));   // another test's banner may still report a view
        // The passwords must travel in POST bodies as password fields: first the login request,
        // then the change request with the new password.
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /service/checkLogin ") && seen.get(0).contains("password=old-secret"));
        assertTrue(seen.get(1), seen.get(1).startsWith("POST /service/changePwd ") && seen.get(1).contains("password=new-secret"));
    }

    // ---- 7: a chat push while the app has no task ----
    @Test
    public void chatPushWithNoTaskOfTheAppNotifies() {
        // No tasks are set, so the chat push posts a notification rather than a broadcast.
        Robolectric.buildService(FirebaseMessagingService.class).create().withIntent(push("채팅", "2")).startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void startGoesOnWhenThePermissionsAreDenied() {
        // Without any grant, pausing and resuming still moves the start on, and with no stored
        // user it opens the login screen.
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
        assertNotNull(shadowOf(c.get()).getLastRequestedPermission());
        shadowOf(c.get()).getNextStartedActivity();   // the permission dialog, denied
        c.pause().resume();
        assertEquals(LogInActivity.class.getName(), started(c.get()));
    }

    @Test
    public void autoLogInKeepsTheStoredAccount() {
        signUpAndLogIn("auto@soop.example", "auto");
        // With a logged-in user and a token set, the login screen logs in at once and keeps the
        // stored email and password.
        app().setToken("tok-auto");
        LogInActivity a = start(LogInActivity.class);
        assertEquals(MainTabActivity.class.getName(), started(a));
        assertEquals("auto@soop.example", app().userInfo.email);
        assertEquals("pw1234", app().userInfo.pwd);
    }
}
