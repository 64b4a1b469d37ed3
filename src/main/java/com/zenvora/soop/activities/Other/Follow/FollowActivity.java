/*
 * Shows a two-page pager of follow lists and drives their loading. setup binds the views, builds
 * the pager adapter and its tabs, and styles the tab strip. It then starts progress and loads page
 * 0, and each later page selection loads that page again. updatePage gives the page's tab a
 * listener before asking it to update, so the request's result comes back to stop the progress and
 * either hide the mask or show an error.
 */
package com.zenvora.soop.activities.Other.Follow;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SlidingTabListener;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;
import com.zenvora.soop.utils.Util;

public class FollowActivity extends SuperActivity {
    NaviBarLayout lytNaviBar;
    MaskLayout lytMask;

    PagerSlidingTabStrip tabs;
    ViewPager pager;
    FollowSlidingPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_follow);
    }

    @Override
    protected void initializeActivity() { setup(); }

    /* ---------------------------- Init Method ---------------------------- */

    private void setup() {
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);
        initSlidingTab();

        // Progress is started here and stopped by the listener that updatePage installs, once the
        // page reports its result.
        startProgress();
        updatePage(0);
    }

    private void initSlidingTab() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.vp_tabs);

        adapter = new FollowSlidingPagerAdapter(this);
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);
        // 4 dp is converted to pixels, so a density of 2.0 gives 8 px, and the int cast drops any
        // fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setCurrentItem(0);

        tabs.setTextColor(0xff000000);
        // Unselected text and the underline use black with alpha 0x9f, which is dimmer than the
        // opaque black of selected text.
        tabs.setUnselectTextColor(0x9f000000);
        tabs.setIndicatorColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        tabs.setUnderlineColor(0x9f000000);
        tabs.setIndicatorHeight(Util.getDipToPx(this, 2));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }
            @Override
            public void onPageSelected(int i) {
                startProgress();
                // This reads the pager's current item rather than the callback index. Every
                // selection, including a return to a page already loaded, issues a new request.
                updatePage(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    public void updatePage(int index) {
        // A missing tab ends here before the mask is shown, so no listener is set and no update
        // starts.
        if(adapter.slidingTabs.get(index)==null) return;
        lytMask.show("");

        // The listener is installed before update is called, so the completion callback finds it
        // in place.
        adapter.slidingTabs.get(index).setListener(new SlidingTabListener() {
            @Override
            public void updatingViewFinished(int result) {
                if(result==CommErrMgr.ERRCODE_NONE) {
                    lytMask.hide();
                }
                else {
                    // On any result code other than ERRCODE_NONE, the error text stays on the mask
                    // and startLogoActivity is called. stopProgress below runs for both outcomes.
                    lytMask.show(getString(R.string.network_conn_error));
                    startLogoActivity();
                }
                stopProgress();
            }
        });
        adapter.slidingTabs.get(index).update();
    }
}
