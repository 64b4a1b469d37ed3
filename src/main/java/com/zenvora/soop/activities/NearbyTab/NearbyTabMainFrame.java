/*
 * Hosts a NearbyTabFragment in lyt_nearby_frame and passes the tab's start and hidden callbacks on
 * to it.
 */
package com.zenvora.soop.activities.NearbyTab;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperTabFrame;

public class NearbyTabMainFrame extends SuperTabFrame{

    /**
     * Null until initFragment runs, which is why both forwarding methods check it.
     */
    private NearbyTabFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_nearby);
    }

    @Override
    protected void initFragment(View v) {
        FragmentTransaction ft = getOwnerActivity().getSupportFragmentManager().beginTransaction();

        // Each initFragment call creates a new fragment and replaces the one shown before.
        fragment = NearbyTabFragment.newInstance();

        ft.replace(R.id.lyt_nearby_frame, fragment);
        ft.commit();
    }

    @Override
    public void onFragmentStart(){
        if(fragment != null){
            fragment.onFragmentStart();
        }
    }

    @Override
    public void onFragmentHidden(){
        if(fragment != null){
            fragment.onFragmentHidden();
        }
    }
}
