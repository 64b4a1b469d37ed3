package com.zenvora.soop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import service.Service;

/** Runs the app under Robolectric against the stand-in service, started once in process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Service service;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port. The static field keeps one service for every
        // test class in the JVM.
        if (service == null) service = Service.start(0);
        // Set again for each class, because a test may point the app at another server and then
        // restore it.
        System.setProperty("soop.server", service.serviceUrl());
    }

    /** FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection on a private field: if the support library renames sCache, every test fails
        // here. Without clearing, roots cached by an earlier test point at that test's
        // directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until the condition holds, as the answers arrive on OkHttp threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds on the real clock, not the looper's.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs whatever the network callbacks posted to the main thread before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // A short real sleep gives the background threads time to answer.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting");
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Registers an account through the app's own request and logs it in as the app's stored user. */
    public static UserInfo signUpAndLogIn(String email, String nick) {
        UserInfo u = new UserInfo();
        u.email = email; u.nick = nick; u.pwd = "pw1234";
        // The sign-up code is ignored, so an email that is already registered still goes on to log
        // in.
        operate(d -> CommManager.signUp(d, u, ""));
        final UserInfo[] out = {null};
        CommManager.logIn(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { out[0] = r; }
        }, u, "");
        waitFor(() -> out[0] != null);
        // Copied from the request so the stored user holds the password the tests log in with.
        out[0].pwd = u.pwd;
        out[0].bLoggedIn = true;
        // Sets the app's user directly without going through a screen.
        app().userInfo = out[0];
        return out[0];
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from) {
        // Consumes the most recent started intent, so a second call no longer returns it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Works only with explicit intents; one without a component throws
            // NullPointerException.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Measures and lays out the activity's window at the display's size, as the screen shows it. */
    public static void layoutAtScreenSize(Activity a) {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY at the display size gives the views real sizes, which getHeight and
        // getLocationOnScreen then report.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    public static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Runs what the click posted to the main thread, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request whose delegate answers operateResult, and returns its code once it arrives. */
    public static int operate(Consumer<CommDelegate> request) {
        // MIN_VALUE means no answer yet, so any real code, negative ones included, ends the wait.
        final int[] code = {Integer.MIN_VALUE};
        request.accept(new CommDelegate() {
            @Override public void operateResult(int c, String m) { code[0] = c; }
        });
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    /** Writes a text post at a position through the app's request and returns it as the service lists it. */
    public static Post writePost(UserInfo user, String text, float lat, float lon) {
        PostDetail detail = new PostDetail();
        PostDetailItem item = new PostDetailItem();
        item.desc = text;
        detail.items.add(item);
        detail.pos_x = lat; detail.pos_y = lon; detail.pos_name = "장소";
        // 0 is the success code the service returns.
        assertEquals(0, operate(d -> CommManager.uploadPost(d, user.userId, detail)));
        final ArrayList<Post> posts = new ArrayList<>();
        CommManager.getMyPostList(new CommDelegate() {
            @Override public void postListResult(int c, String m, ArrayList<Post> r) { posts.addAll(r); }
        }, user.userId);
        // Waits for the first non-empty list; if the list stays empty, the wait times out.
        waitFor(() -> !posts.isEmpty());
        Post newest = posts.get(0);
        // The newest post is the one with the highest post_id, whatever its position in the list.
        for (Post p : posts) if (p.post_id > newest.post_id) newest = p;
        return newest;
    }

    /** Writes a SooP (type 0) or Plan SooP (type 1) of the given posts and returns its id. */
    public static int writeSoop(UserInfo user, String title, int type, Post... posts) {
        SoopDetail soop = new SoopDetail();
        soop.title = title; soop.type = type; soop.tags = "여행";
        StringBuilder ids = new StringBuilder();
        // Joins the post ids with commas, e.g. posts 3 and 8 give "3,8".
        for (Post p : posts) ids.append(ids.length() > 0 ? "," : "").append(p.post_id);
        soop.post_ids = ids.toString();
        final int[] id = {Integer.MIN_VALUE};
        CommManager.writeSoop(new CommDelegate() {
            // A failure code maps to -1, so the wait ends and the assertTrue below fails.
            @Override public void soopWriteResult(int c, String m, int r) { id[0] = c == 0 ? r : -1; }
        }, user.userId, soop, "");
        waitFor(() -> id[0] != Integer.MIN_VALUE);
        assertTrue(id[0] > 0);
        return id[0];
    }
}
