/*
 * Outer tab frame that places a PostTabFragment into its lyt_post_frame container and forwards
 * start and hide events to it.
 */
package com.zenvora.soop.activities.PostTab;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperTabFrame;

public class PostTabMainFrame extends SuperTabFrame {

    private PostTabFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.frag_post);
    }

    @Override
    protected void initFragment(View view) {
        // Uses the owner activity's support fragment manager; commit schedules the replace instead
        // of running it at once.
        FragmentManager fm = getOwnerActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        fragment = PostTabFragment.newInstance();
        ft.replace(R.id.lyt_post_frame, fragment);
        ft.commit();
    }

    @Override
    public void onFragmentStart() {
        // fragment stays null until initFragment has run, so events that arrive earlier are
        // dropped.
        if ( fragment != null ) {
            fragment.onFragmentStart();
        }
    }

    @Override
    public void onFragmentHidden() {
        if ( fragment != null )
            fragment.onFragmentHidden();
    }
}
