/*
 * Shows the profile page by hosting a ProfileLayout found in frag_profile_main. lytContent is
 * assigned only in initFragment, so both onViewCreated (setupCom) and onFragmentStart (updateView)
 * depend on it having run first. Each tab start rebuilds the profile view and, when tbl is set,
 * refreshes its count.
 */
package com.zenvora.soop.activities.ProfileTab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperTabFrame;
import com.zenvora.soop.controls.CustomLayout.Profile.ProfileLayout;

public class ProfileTabFragment extends SuperTabFrame {

    ProfileLayout lytContent;
    public static ProfileTabFragment newInstance()
    {
        return new ProfileTabFragment();
    }

    @Override
    protected void initFragment(View rootView)
    {
        lytContent = (ProfileLayout)rootView.findViewById(R.id.lyt_content);
        if (tbl != null) tbl.updateNewCnt();
    }

    @Override
    public void onFragmentStart() {
        // Runs on every tab start, so the profile is redrawn each time the tab is shown, not only
        // once.
        lytContent.updateView();
        if (tbl != null) tbl.updateNewCnt();
    }

    @Override
    public void onFragmentHidden() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_profile_main);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // super.onViewCreated is not called. lytContent must already be set here or this line
        // throws.
        lytContent.setupCom();
    }
}
