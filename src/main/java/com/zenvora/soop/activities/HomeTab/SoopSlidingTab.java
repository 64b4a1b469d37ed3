/*
 * One pager page listing feed items of one kind, SOOP or PSOOP, for either the home screen or a
 * profile. getView inflates the layout once and binds a SoopArrayAdapter to the soops list, and
 * update asks CommManager for the list through the delegate. The list callback refills soops,
 * records the result and then requests an advert. The advert callback may append an advert item,
 * and only then does it report the list's result to the host's listener. So one refresh is two
 * requests in sequence, and the listener hears of it only after the second returns.
 */
package com.zenvora.soop.activities.HomeTab;

import android.view.View;
import android.widget.ListView;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.adapters.SoopArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class SoopSlidingTab extends SuperSlidingTab {
    public static final int TYPE_SOOP = 0;
    public static final int TYPE_PSOOP = 1;


    SuperActivity superActivity;
    MainApplication app;

    int type;
    View view;
    ListView lstSoop;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and
     * notifyDataSetChanged redraws it.
     */
    ArrayList<Soop> soops = new ArrayList<>();
    SoopArrayAdapter soopArrayAdapter;
    int type_home_profile = SoopSlidingPagerAdapter.TYPE_HOME;
    /**
     * Set only by the four-argument constructor, and copied onto every item of a profile list.
     */
    public boolean isFollow = false;

    public SoopSlidingTab(SuperActivity superActivity, int type, int type_home_profile) {
        super();
        this.superActivity = superActivity;
        this.type = type;
        this.type_home_profile = type_home_profile;
        this.app = (MainApplication)superActivity.getApplication();
    }

    public SoopSlidingTab(SuperActivity superActivity, int type, int type_home_profile, boolean isFollow) {
        super();
        this.superActivity = superActivity;
        this.type = type;
        this.type_home_profile = type_home_profile;
        this.isFollow = isFollow;
        this.app = (MainApplication)superActivity.getApplication();
    }

    protected void initView() {
        // view is null until getView inflates it, so setup runs only once a layout exists.
        if(view == null) return;
        setup();
    }

    void setup() {
        lstSoop = (ListView)view.findViewById(R.id.lst_soop);
        soopArrayAdapter = new SoopArrayAdapter(superActivity, type, type_home_profile, soops);
        lstSoop.setAdapter(soopArrayAdapter);
    }

    @Override
    public void update() {
        updateView();
        MainApplication app = (MainApplication) superActivity.getApplication();
        // Home requests the logged-in user's list with true. Profile requests app.user_profile_id
        // with false, or the user's own id when that is -1; profile id 42 gives a request for 42.
        // Any other value sends no request, so the listener is never called.
        if(type_home_profile == SoopSlidingPagerAdapter.TYPE_HOME)
            CommManager.getSoopList(delegate, type, app.userInfo.userId, (type_home_profile == SoopSlidingPagerAdapter.TYPE_HOME) ? true : false);
        else if(type_home_profile == SoopSlidingPagerAdapter.TYPE_PROFILE)
            CommManager.getSoopList(delegate, type, (app.user_profile_id == -1)?app.userInfo.userId:app.user_profile_id, (type_home_profile == SoopSlidingPagerAdapter.TYPE_HOME) ? true : false);
    }

    @Override
    public View getView() {
        if(view == null){
            // Inflated with no parent; the pager adds the view in instantiateItem.
            view = superActivity.getLayoutInflater().inflate(R.layout.slidingtab_soop, null);
            Util.reviseLayout(view, superActivity);
            initView();
        }
        return view;
    }

    /** The result of the last feed list request; a failed advertise request only leaves the advert out. */
    int listResult = CommErrMgr.ERRCODE_NONE;

    /**
     * One delegate serves both the list request and the advert request that follows it.
     */
    private CommDelegate delegate = new CommDelegate() {
        @Override
        public void soopListResult(int result, String message, ArrayList<Soop> soops_) {
            super.soopListResult(result, message, soops_);
            // Cleared even on failure, so a failed request leaves an empty list rather than the
            // old items.
            soops.clear();
            if(result == CommErrMgr.ERRCODE_NONE) {
                soops.addAll(soops_);
                if(type_home_profile == SoopSlidingPagerAdapter.TYPE_PROFILE) {
                    for(int i = 0; i < soops.size(); i++) {
                        soops.get(i).is_follow = isFollow;
                    }
                }
            }
            listResult = result;
            // The adapter is null if getView has never run; the data list is updated all the same.
            if(soopArrayAdapter!=null)
                soopArrayAdapter.notifyDataSetChanged();
            // Requested whether the list call succeeded or failed; the listener is only told after
            // this second call returns, with the list's result.
            CommManager.getAdvertise(delegate, 0, app.userInfo.userId, (type==SoopSlidingTab.TYPE_SOOP)?"SooPList":"PSooPList");
        }


        @Override
        public void advertiseResult(int result, String message, ArrayList<Advertise> ads) {
            super.advertiseResult(result, message, ads);
            if(result==CommErrMgr.ERRCODE_NONE) {
                // All returned adverts become one extra item at the end, so 10 feed items and 3
                // adverts give 11 entries with the last one marked is_advertise.
                if(!ads.isEmpty()){
                    Soop soop = new Soop();
                    soop.is_advertise = true;
                    soop.advertise = ads;
                    soops.add(soop);
                }
            }
            if(soopArrayAdapter!=null)
                soopArrayAdapter.notifyDataSetChanged();

            // Reports listResult and not this call's result, so a successful list with a failed
            // advert still counts as success.
            if(listener!=null)
                listener.updatingViewFinished(listResult);
        }
    };

    /**
     * update calls this first, and it does nothing here.
     */
    @Override
    public void updateView(){

    }

    @Override
    public void clean() {
    }
}
