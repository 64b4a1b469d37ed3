/*
 * Shows one of three policy texts, chosen by an int extra, by fetching its HTML from the server
 * and rendering it in a web view. The type is read in onCreate, picks the navigation bar title in
 * setup, and is passed with delegate to CommManager.getUseSum in updateView. While the request
 * runs, the mask and progress indicator cover the content. The delegate's callback stops progress
 * and then either swaps in the HTML or reports the error and leaves for the logo screen.
 */
package com.zenvora.soop.activities.User;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.Webview.WebContentView;

public class UseSumActivity extends SuperActivity {

    /**
     * Intent extra key whose int value should be one of the three USE_SUM_ constants; a missing
     * key falls back to USE_SUM_SERVICE.
     */
    public static final String KEY_TYPE = "type"; // 아래중에 하나.
    public static final int USE_SUM_SERVICE = 0;
    public static final int USE_SUM_PRIVATE_PROCESS = 1;
    public static final int USE_SUM_PRIVATE_PROVIDE = 2;

    // view
    NaviBarLayout lytNaviBar;
    LinearLayout lytContent;
    MaskLayout lytMask;

    // state data
    int use_sum_type = USE_SUM_SERVICE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is read before super.onCreate so that it is already set for whatever that call
        // triggers.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            use_sum_type = extras.getInt(KEY_TYPE, USE_SUM_SERVICE);
        }
        super.onCreate(savedInstanceState, R.layout.activity_use_sum);
    }

    @Override
    protected void initializeActivity() {
        // setup view
        setup();

        updateView();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lytContent = (LinearLayout) findViewById(R.id.lyt_content);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);

        setupNaviBar();
    }

    void updateView() {
        lytMask.show("");
        startProgress();
        CommManager.getUseSum(delegate, use_sum_type);
    }

    void setupNaviBar() {
        // A type outside the three constants sets no title, so the bar keeps whatever the layout
        // gives it.
        if (use_sum_type == USE_SUM_SERVICE) {
            lytNaviBar.setTitle("서비스 이용약관");
        } else if (use_sum_type == USE_SUM_PRIVATE_PROCESS) {
            lytNaviBar.setTitle("개인정보 취급방침");
        } else if (use_sum_type == USE_SUM_PRIVATE_PROVIDE) {
            lytNaviBar.setTitle("개인정보 제공");
        }
    }

    void update(String html) {
        // Clearing first keeps exactly one web view in the content area, even if update runs more
        // than once.
        lytContent.removeAllViews();

        WebContentView view = new WebContentView(this);
        lytContent.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        view.loadHTMLString(html, FrameLayout.LayoutParams.MATCH_PARENT, "B0000000", "f1f3f0");
    }

    //////////////////////////////////////
    // delegate
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String result_content) {
            stopProgress();

            // Any code other than ERRCODE_NONE counts as failure, and result_content is then shown
            // as a toast message instead of being rendered as HTML.
            if (result == CommErrMgr.ERRCODE_NONE) {
                update(result_content);
                lytMask.hide();
            } else {
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(UseSumActivity.this, result_content, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };
}
