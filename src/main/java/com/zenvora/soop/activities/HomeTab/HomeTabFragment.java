/*
 * Hosts a two-page pager under a sliding tab strip and reloads whichever page is showing. The
 * adapter is built in onCreateView, and onViewCreated wires it to the pager and strip.
 * initFragment, onFragmentStart and page selection each start the progress display and call
 * updatePage for a page index. updatePage gives that page's tab object a completion listener,
 * shows the mask and then starts the tab's update. The listener hides the mask on success, sends
 * the user to the logo screen on failure, and stops progress in both cases.
 */
package com.zenvora.soop.activities.HomeTab;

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

public class HomeTabFragment extends SuperTabFrame {
    PagerSlidingTabStrip tabs;
    ViewPager pager;
    SoopSlidingPagerAdapter adapter;
    MaskLayout lytMask;

    public static HomeTabFragment newInstance() {
        return new HomeTabFragment();
    }

    @Override
    protected void initFragment(View rootView) {
        // lytMask must be set before updatePage, which shows it and, through the listener, hides
        // it.
        lytMask = (MaskLayout)rootView.findViewById(R.id.lyt_mask);

        startProgress();
        updatePage(0);
        // tbl may be null, and then the new-count refresh is skipped.
        if(tbl!=null) {
            tbl.updateNewCnt();
        }
      }

      @Override
    public void onFragmentStart() {
        startProgress();
        // Reloads the page the pager is on rather than page 0, so coming back keeps the user's
        // tab.
        updatePage(pager.getCurrentItem());

        if(tbl!=null) {
            tbl.updateNewCnt();
        }
    }

    @Override
    public void onFragmentHidden() {
        // The adapter holds two tabs and reports two pages, so the pager's current index, 0 or 1,
        // is in range for get.
        if(adapter.slidingTabs.get(pager.getCurrentItem())!=null)
            adapter.slidingTabs.get(pager.getCurrentItem()).clean();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter creates both tab objects here, and it must exist before initSlidingTab hands
        // it to the pager.
        adapter = new SoopSlidingPagerAdapter(getOwnerActivity(), SoopSlidingPagerAdapter.TYPE_HOME);

        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_home_main);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initSlidingTab(view);
    }

    private void initSlidingTab(View view) {
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.vp_tabs);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        // 4 dp converted to pixels for the screen's density; at density 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setCurrentItem(0);

        tabs.setTextColor(getResources().getColor(R.color.psts_textcolor_tab_pressed));
        tabs.setUnselectTextColor(getResources().getColor(R.color.psts_textcolor_tab_normal));
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setUnderlineColor(Color.WHITE);

        // The indicator is 2 dp high, converted to pixels by Util.
        tabs.setIndicatorHeight(Util.getDipToPx(getOwnerActivity(), 2));

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each switch of page reloads the newly selected page, so its content is fetched
                // again on every visit.
                startProgress();
                updatePage(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Shows the mask, sets a listener that hides it on ERRCODE_NONE and otherwise, while the
     * fragment is in its activity, shows the network error and goes to the logo screen, then starts
     * the tab's update.
     */
    public void updatePage(int nIdx) {

        // A null entry is skipped, and the mask and the tab are left untouched.
        if(adapter.slidingTabs.get(nIdx)!=null) {
            lytMask.show("");
            // Each call replaces the tab's listener, so only the latest request for this tab
            // drives the mask.
            adapter.slidingTabs.get(nIdx).setListener(new SlidingTabListener() {
                @Override
                public void updatingViewFinished(int result) {
                    if (result == CommErrMgr.ERRCODE_NONE) {
                        lytMask.hide();
                    } else if (getActivity() != null) {
                        // A failure that arrives after this fragment left its activity needs no
                        // screen change.
                        lytMask.show(getString(R.string.network_conn_error));
                        ((SuperActivity)getActivity()).startLogoActivity();
                    }
                    // Runs on success and on failure, including a failure that arrives after the
                    // fragment has left its activity.
                    stopProgress();
                }
            });
            // The listener is set first because the tab reports its result only through it.
            adapter.slidingTabs.get(nIdx).update();
        }
    }
}
