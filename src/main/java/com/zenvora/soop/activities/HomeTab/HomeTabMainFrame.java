/*
 * Container for the home tab. In initFragment it puts a new HomeTabFragment into its layout slot,
 * and it passes start and hidden events on to that fragment. Until initFragment has run, the
 * fragment field is null and those calls do nothing.
 */
package com.zenvora.soop.activities.HomeTab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperTabFrame;

public class HomeTabMainFrame extends SuperTabFrame {
    private HomeTabFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_home);
    }

    @Override
    protected void initFragment(View rootView) {
        // Uses the owner activity's fragment manager. commit schedules the replace and does not
        // run it at once.
        FragmentTransaction transation = getOwnerActivity().getSupportFragmentManager().beginTransaction();
        fragment = HomeTabFragment.newInstance();
        transation.replace(R.id.lyt_home_frame, fragment);
        transation.commit();
    }

    @Override
    public void onFragmentStart() {
        // Guards the calls that arrive before initFragment has created the fragment.
        if(fragment!=null) {
            fragment.onFragmentStart();
        }
    }

    @Override
    public void onFragmentHidden() {
        if(fragment!=null) {
            fragment.onFragmentHidden();
        }
    }
}
