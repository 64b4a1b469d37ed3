package com.zenvora.soop.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Launch.LogoActivity;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.utils.ResolutionUtility;

import java.net.URLEncoder;

/**
 * Base of every screen: sets the layout (scaled to the screen through ResolutionUtility), wires the
 * back button, then runs initializeActivity; also the progress, push and pop helpers.
 */
public abstract class SuperActivity extends FragmentActivity {

    private ProgressDialog progressDialog = null;

    protected abstract void initializeActivity();

    /**
     * Subclasses call this instead of super.onCreate(Bundle). Fields that initializeActivity needs
     * must be set before calling it, since it runs inside.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        Point size = getScreenSize();
        // The layout's root is the first child of the content frame. It is scaled to the screen
        // before initializeActivity reads its views.
        ResolutionUtility.instance.iterateChild(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), size.x, size.y);

        initSuperActivity();
    }

    // Sets the layout as it is; the caller scales what it needs.
    protected void onCreateNoResolution(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        initSuperActivity();
    }

    private void initSuperActivity() {
        // Wired before initializeActivity, so a screen that sets its own back handler replaces this one.
        View tmpView = findViewById(R.id.btn_back);
        if (tmpView != null) {
            tmpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickedBack();
                }
            });
        }

        initializeActivity();

        // Runs after initializeActivity; an exception is only printed and the screen stays open.
        try {
            checkAvailability();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook that does nothing unless overridden.
     */
    public void checkAvailability() throws Exception {
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it does not outlive the window. On the UI thread the runnable runs
        // at once.
        stopProgress();
        super.onDestroy();
    }

    public Point getScreenSize() {
        return ResolutionUtility.getScreenSize(this);
    }

    public void onClickedBack() {
        popOverCurActivityAnimated();
    }

    // Progress; may be called from any thread.
    public void startProgress() {
        startProgress("");
    }

    public void startProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no dialog.
                if (isFinishing()) {
                    return;
                }
                // One dialog per screen is reused, and only its message changes.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SuperActivity.this);
                    // It cannot be cancelled; only stopProgress closes it.
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(msg);
                // Repeated starts do not stack, so a single stopProgress closes it however many
                // starts came before.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void stopProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    // Push: the new screen slides in from the right. Pop: the current one slides out to the right.
    public void pushNewActivityAnimated(Class<?> cls) {
        pushNewActivityAnimated(cls, null);
    }

    public void pushNewActivityAnimated(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // The transition applies to the activity just started, so it must come right after
        // startActivity.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void pushNewActivityAnimated(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void pushNewActivityAnimatedWithReqCode(Class<?> cls, int requestCode) {
        pushNewActivityAnimated(cls, null, requestCode);
    }

    public void popOverCurActivityAnimated() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void popOverCurActivityNonAnimated() {
        finish();
        // 0 and 0 mean no animation.
        overridePendingTransition(0, 0);
    }

    // Restarts the app at the logo screen (login again), closing every screen of the task.
    public void startLogoActivity() {
        Intent intent = new Intent(this, LogoActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; back cannot return to the closed screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        popOverCurActivityNonAnimated();
    }

    // Shares the soop's title and map image through Facebook's web sharer, like the Twitter share.
    public void shareFacebook(Soop soop) {
        try {
            // Both values are URL-encoded as UTF-8. Any failure, including no app to open the
            // link, is only printed.
            String url = "https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(soop.map_image, "utf-8")
                    + "&quote=" + URLEncoder.encode(soop.title, "utf-8");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
