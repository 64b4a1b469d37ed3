/*
 * Supplies the pager with two pages and the tab strip with its tab views and selection state. Both
 * tab objects are built in the constructor. The page count comes from titles and the pages from
 * slidingTabs, which line up by index: 0 is the SOOP feed and 1 the PSOOP feed. The type given to
 * the constructor, home or profile, is passed to each tab and decides which user's lists that tab
 * loads.
 */
package com.zenvora.soop.activities.HomeTab;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SoopSlidingPagerAdapter  extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    /**
     * Passed to each SoopSlidingTab, where home loads the logged-in user's lists and profile loads
     * the viewed profile's lists.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_PROFILE = 1;

    private final String[] titles = { "SooP", "Plan SooP" };
    /**
     * Public so the host fragment can reach a page's tab by pager index; the order matches titles.
     */
    public ArrayList<SuperSlidingTab> slidingTabs = new ArrayList<>();
    public SuperActivity superActivity = null;
    int type = TYPE_HOME;

    public SoopSlidingPagerAdapter(SuperActivity curActivity, int type){
        superActivity = curActivity;
        this.type = type;

        // Both tabs exist before the pager asks for any page, so the fragment can call update on
        // either one right away.
        instantiateAllViews();
    }

    public void instantiateAllViews(){
        slidingTabs.add(new SoopSlidingTab(superActivity, SoopSlidingTab.TYPE_SOOP, type));
        slidingTabs.add(new SoopSlidingTab(superActivity, SoopSlidingTab.TYPE_PSOOP, type));
    }


    @Override
    public CharSequence getPageTitle(int pos) {
        // pos must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return titles[pos];
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getView inflates once and caches the view, so a page destroyed and then built again adds
        // the same view back.
        if(slidingTabs.size() > position) {
            container.addView(slidingTabs.get(position).getView());
            return slidingTabs.get(position).getView();
        }
        return null;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        // Inflated with attachToRoot false, so the view is returned unattached to parent.
        return superActivity.getLayoutInflater().inflate(R.layout.psts_tab, parent, false);
    }


    @Override
    public void tabSelected(View tab) {
        TextView title = (TextView)tab.findViewById(R.id.psts_tab_title);
        if(title!=null) {
            // Marks the title as selected, and tabUnselected clears it again.
            title.setSelected(true);
        }
    }

    @Override
    public void tabUnselected(View tab) {
        TextView title = (TextView)tab.findViewById(R.id.psts_tab_title);
        if(title!=null) {
            title.setSelected(false);
        }
    }
}
