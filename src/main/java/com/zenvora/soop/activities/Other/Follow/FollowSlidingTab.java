/*
 * Backs one pager page that lists either followed users or followers, chosen by type. The view is
 * inflated lazily on the first getView call, and the list is then bound to a FollowArrayAdapter
 * built over follows. update sends the request that matches type, using the current user's id. The
 * delegate's followListResult replaces follows, refreshes the list if it is built, and reports the
 * result code to the listener that FollowActivity set.
 */
package com.zenvora.soop.activities.Other.Follow;

import android.view.View;
import android.widget.ListView;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.adapters.FollowArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Follow;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class FollowSlidingTab extends SuperSlidingTab {
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_FOLLOWER = 1;

    FollowSlidingPagerAdapter adapter;
    /**
     * The constructor sets this. A value other than TYPE_FOLLOW or TYPE_FOLLOWER makes update send
     * no request, so the listener is never called.
     */
    int type = TYPE_FOLLOW;

    View view;
    ListView lstFollow;
    FollowArrayAdapter arrayAdapter;
    ArrayList<Follow> follows = new ArrayList<>();

    public FollowSlidingTab(FollowSlidingPagerAdapter adapter, int type) {
        this.adapter = adapter;
        this.type = type;
    }

    protected void initView() {
        // Stops setup from running before getView has inflated the layout, since setup reads from
        // view.
        if(view==null) return;
        setup();
    }

    /* ---------------------------- Init Method ---------------------------- */

    void setup() {
        lstFollow = (ListView)view.findViewById(R.id.lst_follow);
        setupLst();
    }

    void setupLst() {
        arrayAdapter = new FollowArrayAdapter(adapter.superActivity, type, follows);
        lstFollow.setAdapter(arrayAdapter);
    }

    /* ---------------------------- Override Method ---------------------------- */

    @Override
    public void updateView() {

    }

    @Override
    public void update() {
        updateView();
        MainApplication app = (MainApplication)adapter.superActivity.getApplication();
        // The user id comes from the application's userInfo, so it must be filled before any page
        // loads.
        if(type==TYPE_FOLLOW)
            CommManager.getFollowList(delegate, app.userInfo.userId);
        else if(type==TYPE_FOLLOWER)
            CommManager.getFollowerList(delegate, app.userInfo.userId);
    }

    @Override
    public void clean() {

    }

    @Override
    public View getView() {
        if(view==null) {
            // Inflated once with no parent; later calls return this cached view.
            view = adapter.superActivity.getLayoutInflater().inflate(R.layout.slidingtab_follow, null);
            Util.reviseLayout(view, adapter.superActivity);
            initView();
        }
        return view;
    }

    /* ---------------------------- Comm Method ---------------------------- */

    private CommDelegate delegate = new CommDelegate() {
        @Override
        public void followListResult(int resultCode, String resultMsg, ArrayList<Follow> data) {
            super.followListResult(resultCode, resultMsg, data);
            // The list is cleared before the result is checked, so a failed request leaves it
            // empty rather than showing stale entries.
            follows.clear();
            if(resultCode==CommErrMgr.ERRCODE_NONE) {
                follows.addAll(data);
            }

            // A response can arrive before getView has built the list; in that case only the data
            // is updated.
            if(arrayAdapter!=null)
                arrayAdapter.notifyDataSetChanged();

            // Passes the raw result code on, and FollowActivity compares it with ERRCODE_NONE.
            if(listener!=null) listener.updatingViewFinished(resultCode);
        }
    };
}
