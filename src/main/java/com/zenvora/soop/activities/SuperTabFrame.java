/*
 * Gives tab fragments a top bar: after the base setup it looks up R.id.lyt_top_bar and, when
 * found, calls updateNewCnt on it.
 */
package com.zenvora.soop.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomLayout.TopBarLayout;

public abstract class SuperTabFrame extends SuperTabActivity.TabFragment {
	
	public TopBarLayout tbl;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resourceId) {
		return super.onCreateView(inflater, container, savedInstanceState, resourceId);
	}

	protected void initSuperFragment(View rootView) {
		super.initSuperFragment(rootView);
		// tbl stays null in layouts without that view.
		tbl = (TopBarLayout) rootView.findViewById(R.id.lyt_top_bar);
		if (tbl != null) {
			tbl.updateNewCnt();
		}
	}
}
