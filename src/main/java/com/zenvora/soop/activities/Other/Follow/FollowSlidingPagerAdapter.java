/*
 * Supplies the pager with two pages and the tab strip with custom tab views. Both tabs are created
 * once in the constructor, follow at index 0 and follower at index 1, matching the order of
 * titles. instantiateItem attaches a tab's view and returns that same view as the page key, which
 * isViewFromObject matches by identity.
 */
package com.zenvora.soop.activities.Other.Follow;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FollowSlidingPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private final String[] titles = new String[] { "팔로우", "팔로워" };
    /**
     * FollowActivity.updatePage reads this directly and indexes it with pager positions.
     */
    ArrayList<SuperSlidingTab> slidingTabs  = new ArrayList<>();

    /**
     * The tabs use this activity to inflate their layouts and to reach the application object.
     */
    SuperActivity superActivity = null;

    public FollowSlidingPagerAdapter(SuperActivity activity) {
        superActivity = activity;
        instantiateAllViews();
    }

    public void instantiateAllViews() {
        slidingTabs.add(new FollowSlidingTab(this, FollowSlidingTab.TYPE_FOLLOW));
        slidingTabs.add(new FollowSlidingTab(this, FollowSlidingTab.TYPE_FOLLOWER));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The title array, not slidingTabs, sets the page count, so the two must keep the same
        // length and order.
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(slidingTabs.size() > position) {
            // The tab's getView caches its view, so a page that is destroyed and created again
            // reattaches the same view.
            container.addView(slidingTabs.get(position).getView());
            return slidingTabs.get(position).getView();
        }
        else return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view; the tab object stays in slidingTabs.
        container.removeView((View)object);
    }

    ///// Custom tab

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        return superActivity.getLayoutInflater().inflate(R.layout.psts_tab, parent, false);
    }

    @Override
    public void tabSelected(View tab) {
        TextView textView = (TextView) tab.findViewById(R.id.psts_tab_title);
        if (textView != null) {
            // Toggles the selected state of the title view. A tab layout without psts_tab_title is
            // skipped without error.
            textView.setSelected(true);
        }
    }

    @Override
    public void tabUnselected(View tab) {
        TextView textView = (TextView) tab.findViewById(R.id.psts_tab_title);
        if (textView != null) {
            textView.setSelected(false);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
