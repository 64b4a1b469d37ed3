package com.zenvora.soop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.User.LogInActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.home.HomeTabTest;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the stand-in service on 127.0.0.1, then the launcher activity under
 * Robolectric with the permissions granted as a user would, printing each screen shown and saving a
 * PNG of it in target/screens. With -Dsoop.email and -Dsoop.password the login screen is filled in
 * and sent with that account (made first on the service when it has none).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {
    private int shown;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in service at " + service.serviceUrl());
        String email = System.getProperty("soop.email"), pwd = System.getProperty("soop.password");
        // The account is made before launch so the login screen can use it. The sign-up result is
        // ignored, so an existing account also works.
        if (email != null) signUp(email, pwd);
        // Granted before LogoActivity starts, so it finds the permissions already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Activity current = show(Robolectric.buildActivity(LogoActivity.class).setup().get());
        // At most 200 steps of 50 ms looper time. On the main tab it stops after step 100, which
        // gives that screen about 5 s of looper time to load.
        for (int step = 0; step < 200 && !(current instanceof MainTabActivity && step > 100); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock moves, for Picasso's batches
            // Real time for network threads to answer between looper steps.
            Thread.sleep(20);
            // Reads the application's started intents, so an activity started from any screen is
            // followed.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                current = show(launch(next));
                // Filled in and sent each time a login screen appears.
                if (current instanceof LogInActivity && email != null) {
                    ((EditText) current.findViewById(R.id.txt_email)).setText(email);
                    ((EditText) current.findViewById(R.id.txt_pwd)).setText(pwd);
                    current.findViewById(R.id.btn_login).performClick();
                }
            }
        }
        // Saved again, because the last screen may have changed since it was first shown.
        save(current);
    }

    private void signUp(String email, String pwd) throws Exception {
        UserInfo u = new UserInfo();
        u.email = email; u.pwd = pwd; u.nick = email.split("@")[0];
        final boolean[] done = {false};
        CommManager.signUp(new CommDelegate() {
            @Override public void operateResult(int c, String m) { done[0] = true; }
        }, u, "");
        waitFor(() -> done[0]);
        // One SooP of a photo post for the account, so that the home tab shows a card.
        final UserInfo[] me = {null};
        CommManager.logIn(new CommDelegate() {
            @Override public void logInResult(int c, String m, UserInfo r) { me[0] = r; }
        }, u, "");
        waitFor(() -> me[0] != null);
        HomeTabTest.soop(me[0], "첫 SooP", 0, 0, HomeTabTest.photoPost(me[0]));
    }

    private Activity show(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + a.getClass().getSimpleName());
        save(a);
        return a;
    }

    private void save(Activity a) throws Exception {
        layoutAtScreenSize(a);
        View root = a.getWindow().getDecorView();
        // Sized from the layout just made, at the configured display size.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are numbered in the order shown, e.g. "01-LogoActivity.png"; the counter belongs
        // to this instance.
        File f = new File(dir, String.format("%02d-%s.png", ++shown, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("  saved " + f);
    }
}
