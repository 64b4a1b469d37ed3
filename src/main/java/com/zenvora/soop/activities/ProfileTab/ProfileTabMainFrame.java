/*
 * Outer container of the profile tab. It inflates frag_profile, and initFragment places a new
 * ProfileTabFragment into lyt_profile_frame through the owner activity's support fragment manager.
 * Tab start and hide events are passed on to that inner fragment and are ignored while the field
 * is still null.
 */
package com.zenvora.soop.activities.ProfileTab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperTabFrame;

public class ProfileTabMainFrame extends SuperTabFrame {
    private ProfileTabFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_profile);
    }

    @Override
    protected void initFragment(View rootView) {
        FragmentTransaction ft = getOwnerActivity().getSupportFragmentManager().beginTransaction();
        fragment = ProfileTabFragment.newInstance();
        // replace removes any fragment already in the container, so running initFragment again
        // swaps in a fresh inner fragment and the field follows the new one.
        ft.replace(R.id.lyt_profile_frame, fragment);
        // commit only schedules the transaction, so the inner fragment builds its views after this
        // method returns.
        ft.commit();
    }
    @Override
    public void onFragmentStart(){
        if (fragment != null){
            fragment.onFragmentStart();
        }
    }
    @Override
    public void onFragmentHidden(){
        if (fragment != null){
            fragment.onFragmentHidden();
        }
    }
}
