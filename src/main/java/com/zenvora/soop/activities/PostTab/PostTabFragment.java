/*
 * Hosts the post pager and reloads whichever tab is shown. onCreateView builds the pager adapter,
 * and onViewCreated binds the pager and the tab strip. Each load goes through updatePage: progress
 * starts, the mask covers the page, the tab gets a listener, and the tab's update runs. That
 * listener is where the mask is hidden or shows an error and where progress stops, so each
 * startProgress made before updatePage is matched there once the tab reports.
 */
package com.zenvora.soop.activities.PostTab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SlidingTabListener;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.SuperTabFrame;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;
import com.zenvora.soop.utils.Util;

public class PostTabFragment extends SuperTabFrame {

    PagerSlidingTabStrip tabs;
    ViewPager pager;
    PostSlidingPagerAdapter adapter;
    MaskLayout lytMask;

    public static PostTabFragment newInstance() {
        return new PostTabFragment();
    }

    @Override
    protected void initFragment(View view) {
        lytMask = (MaskLayout)view.findViewById(R.id.lyt_mask);

        startProgress();

        // Loads page 0, the page the pager is set to in initSlidingTab.
        updatePage(0);

        // tbl is optional; when it is set, its updateNewCnt follows each load request.
        if ( tbl != null ) {
            tbl.updateNewCnt();
        }
    }

    @Override
    public void onFragmentStart() {
        startProgress();
        // Reloads the visible page each time the fragment is started again.
        updatePage(pager.getCurrentItem());

        if ( tbl != null ) {
            tbl.updateNewCnt();
        }
    }

    @Override
    public void onFragmentHidden() {
        // Lets the tab on screen run its clean step when the fragment is hidden.
        if ( adapter.slidingTabs.get(pager.getCurrentItem()) != null )
            adapter.slidingTabs.get(pager.getCurrentItem()).clean();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here so it already exists when onViewCreated hands it to the pager.
        adapter = new PostSlidingPagerAdapter(this);
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_post_main);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initSlidingTab(view);
    }

    private void initSlidingTab(View view) {
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.vp_tabs);
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabs.setViewPager(pager);

        // 4 dp expressed in pixels for the current density; for example, 8 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setCurrentItem(0);

        tabs.setTextColor(getResources().getColor(R.color.psts_textcolor_tab_pressed));
        tabs.setUnselectTextColor(getResources().getColor(R.color.psts_textcolor_tab_normal));
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setUnderlineColor(Color.WHITE);
        // The indicator height is 2 dp converted to pixels.
        tabs.setIndicatorHeight(Util.getDipToPx(adapter.superTabFrame.getOwnerActivity(), 2));

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                startProgress();
                // Every page change starts a fresh load of the page now showing.
                updatePage(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Sets a new listener on every call. The tab reports to whichever listener was set last, so
     * the latest call's listener handles any result that arrives afterward. get throws for a pos
     * outside 0 and 1.
     */
    public void updatePage(int pos) {
        if ( adapter.slidingTabs.get(pos) != null ) {
            lytMask.show("");

            adapter.slidingTabs.get(pos).setListener(new SlidingTabListener() {
                @Override
                public void updatingViewFinished(int ret) {
                    if ( ret == CommErrMgr.ERRCODE_NONE ) {
                        lytMask.hide();
                    } else if ( getActivity() != null ) {
                        // A failure that arrives after this fragment left its activity needs no
                        // screen change.
                        // Any nonzero result is treated as a network error and sends the user to
                        // the logo screen.
                        lytMask.show(getString(R.string.network_conn_error));
                        ((SuperActivity)getActivity()).startLogoActivity();
                    }

                    // Runs for success and failure alike, including when the fragment is no longer
                    // attached to an activity.
                    stopProgress();
                }
            });

            adapter.slidingTabs.get(pos).update();
        }
    }
}
