/*
 * Supplies the two post tabs to a ViewPager and custom tab views to the PagerSlidingTabStrip. Each
 * tab object is created once in the constructor and caches its own View. Pages are therefore added
 * to and removed from the container without being rebuilt.
 */
package com.zenvora.soop.activities.PostTab;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.activities.SuperTabFrame;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;

import java.util.ArrayList;

public class PostSlidingPagerAdapter extends PagerAdapter implements
        PagerSlidingTabStrip.CustomTabProvider {
    /**
     * The page count comes from this array, so its order and length must match the tabs added in
     * instantiateAllViews: 0 is my posts and 1 is liked posts.
     */
    private final String[] titles = { "My Post", "Like Post" };

    ArrayList<SuperSlidingTab> slidingTabs = new ArrayList<SuperSlidingTab>();
    SuperTabFrame superTabFrame = null;

    public PostSlidingPagerAdapter(SuperTabFrame superTabFrame) {
        super();

        this.superTabFrame = superTabFrame;
        this.instantiateAllViews();
    }

    /**
     * Runs from the constructor; a second call would append two more tabs beyond the title count.
     */
    public void instantiateAllViews() {
        slidingTabs.add(new MyPostSlidingTab(this));
        slidingTabs.add(new LikePostSlidingTab(this));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position without a tab returns null and adds nothing.
        if ( slidingTabs.size() > position ) {
            container.addView(slidingTabs.get(position).getView());
            // getView returns the tab's cached view, so this is the same object added above and
            // isViewFromObject can match it by identity.
            return slidingTabs.get(position).getView();
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the tab keeps it for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        final LayoutInflater inflater = superTabFrame.getOwnerActivity().getLayoutInflater();

        return inflater.inflate(R.layout.psts_tab, parent, false);
    }

    @Override
    public void tabSelected(View tab) {
        final TextView text = (TextView) tab.findViewById(R.id.psts_tab_title);

        if (text != null) {
            text.setSelected(true);
        }
    }

    @Override
    public void tabUnselected(View tab) {
        final TextView text = (TextView) tab.findViewById(R.id.psts_tab_title);

        if (text != null) {
            text.setSelected(false);
        }
    }
}
