/*
 * Turns a list of NewsFeed entries into rows of NewsFeedLayout views and connects each row's
 * delete and select actions to server calls and navigation. Selecting an entry first reports the
 * visit through CommManager, then opens a screen chosen by the entry's type. Deleting sends a
 * delete request. Both requests answer through a CommDelegate that, on success, reads the entry id
 * from the result string and updates the shared items list, which is also the ArrayAdapter's
 * backing list. It then calls notifyDataSetChanged so the list redraws.
 */
package com.zenvora.soop.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.CommentActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.Other.TipActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Setting.NewsFeedLayout;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.structs.SoopDetail;

import java.util.ArrayList;

public class NewsFeedArrayAdapter extends ArrayAdapter<NewsFeed> {
    ArrayList<NewsFeed> items = new ArrayList<NewsFeed>();

    SuperActivity contextActivity;

    public NewsFeedArrayAdapter(SuperActivity context, ArrayList<NewsFeed> items) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        // Keeps the same list given to ArrayAdapter, so changes made through items, such as the
        // removal in setDelState, change what the adapter shows and counts.
        this.items = items;
    }

    /**
     * Holds the single layout id passed to the superclass; getView builds its own NewsFeedLayout,
     * so this resource is not inflated by this class.
     */
    private static final int[] resource_id = {
            R.layout.item_newsfeed
    };

    /**
     * Stored as the row view's tag so a recycled row hands back its NewsFeedLayout without a
     * lookup.
     */
    class ViewHolder {
        NewsFeedLayout newsFeedLayout;
    }

    /**
     * Reuses the recycled view when one is given, otherwise builds a NewsFeedLayout; listeners and
     * content are reset on every bind because a recycled row may have shown another entry. Returns
     * null when the list is null or empty.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final NewsFeed newsFeed = items.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            viewHolder.newsFeedLayout = new NewsFeedLayout.Builder(contextActivity).setNewsFeed(newsFeed).create();

            view = viewHolder.newsFeedLayout;

            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();

        // Replaced on each bind, so a recycled row acts on the entry passed to its callback rather
        // than one from an earlier bind.
        viewHolder.newsFeedLayout.setOnDelClickedListener(new NewsFeedLayout.OnDelClickedListener() {
            @Override
            public void onDelClicked(View v, NewsFeed newsFeed) {
                // The feed entry's own id, which del_delegate matches against NewsFeed.id in
                // setDelState.
                CommManager.delNewsFeed(del_delegate, newsFeed.id);
            }
        });

        viewHolder.newsFeedLayout.setOnSelClickedListener(new NewsFeedLayout.OnSelClickedListener() {
            @Override
            public void onSelClicked(View v, NewsFeed newsFeed) {

                MainApplication app;
                Bundle bundle;
                // The visit is reported before navigating and without waiting for the answer;
                // visit_delegate later marks the entry visited.
                CommManager.visitNewsfeed(visit_delegate, newsFeed.id);

                // Entry types not listed fall to default and open nothing, though the visit has
                // still been reported.
                switch (newsFeed.type) {
                    case NewsFeed.TYPE_SOOP_INVITE:
                    case NewsFeed.TYPE_SOOP_FAV:
                    case NewsFeed.TYPE_SOOP_SHARE:
                    case NewsFeed.TYPE_SOOP_REPORT:
                        app = (MainApplication) contextActivity.getApplication();

                        bundle = new Bundle();
                        bundle.putBoolean(SoopDetailActivity.KEY_DETAIL_OR_CHATTING, true);
                        bundle.putInt(SoopDetailActivity.KEY_SOOP_ID, newsFeed.item_id);
                        bundle.putInt(SoopDetailActivity.KEY_USER_ID, app.userInfo.userId);

                        // Builds a minimal SoopDetail that carries only the soop id plus fixed
                        // tags, type and zoom, and hands it to the detail screen as JSON text.
                        SoopDetail sp = new SoopDetail();
                        sp.tags = "";
                        sp.type = 1;
                        sp.soop_id = newsFeed.item_id;
                        sp.map_zoom = 10;

                        bundle.putString(SoopDetailActivity.KEY_SOOP, sp.encodeToJSON().toString());

                        contextActivity.pushNewActivityAnimated(SoopDetailActivity.class, bundle, 5);
                        break;
                    case NewsFeed.TYPE_FOLLOW_REG:
                    case NewsFeed.TYPE_FOLLOW_DEL:
                        app = (MainApplication) contextActivity.getApplication();
                        // Follow entries pass the profile id through a field on the application
                        // rather than a bundle; when item_id equals the signed-in user's id,
                        // user_profile_id is set to -1 instead.
                        app.user_profile_id = newsFeed.item_id;

                        if(app.user_profile_id == app.userInfo.userId)
                            app.user_profile_id = -1;

                        contextActivity.pushNewActivityAnimated(ProfileActivity.class);
                        break;

                    case NewsFeed.TYPE_POST_FAV:
                    case NewsFeed.TYPE_POST_SHARE:
                    case NewsFeed.TYPE_POST_REPORT:
                        // Post favourite, share and report entries all open the same post detail
                        // screen keyed by item_id.
                        bundle = new Bundle();
                        bundle.putInt(PostDetailActivity.KEY_POST_ID, newsFeed.item_id);
                        contextActivity.pushNewActivityAnimated(PostDetailActivity.class, bundle, 7);
                        break;
                    case NewsFeed.TYPE_SOOP_CMT:
                        bundle = new Bundle();
                        // The comment screen gets 0 here and 1 for TYPE_POST_CMT; only that flag
                        // differs between the two cases.
                        bundle.putInt(CommentActivity.KEY_SOOP_OR_POST, 0);
                        bundle.putInt(CommentActivity.KEY_ITEM_ID, newsFeed.item_id);
                        contextActivity.pushNewActivityAnimated(CommentActivity.class, bundle, 4);
                        break;
                    case NewsFeed.TYPE_POST_CMT:
                        bundle = new Bundle();
                        bundle.putInt(CommentActivity.KEY_SOOP_OR_POST, 1);
                        bundle.putInt(CommentActivity.KEY_ITEM_ID, newsFeed.item_id);
                        contextActivity.pushNewActivityAnimated(CommentActivity.class, bundle, 4);
                        break;
                    // Opens the tip screen with no bundle, so the entry's item_id is not passed
                    // on.
                    case NewsFeed.TYPE_TIP_REPORT:
                        contextActivity.pushNewActivityAnimated(TipActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });

        viewHolder.newsFeedLayout.updateContent(newsFeed);

        return view;
    }

    /**
     * On success, result must be the feed id as a decimal string, because new Integer throws
     * NumberFormatException otherwise. On failure, result is shown as a short toast.
     */
    CommDelegate visit_delegate = new CommDelegate() {
        @Override
        public void operateResult(int ret, String result) {
            super.operateResult(ret, result);

            if (ret == CommErrMgr.ERRCODE_NONE)
                setVisitState(new Integer(result), true);
            else
                Toast.makeText(contextActivity, result, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same shape as visit_delegate, but on success the entry is removed instead of being marked
     * visited.
     */
    CommDelegate del_delegate = new CommDelegate() {
        @Override
        public void operateResult(int ret, String result) {
            super.operateResult(ret, result);

            if (ret == CommErrMgr.ERRCODE_NONE)
                setDelState(new Integer(result));
            else
                Toast.makeText(contextActivity, result, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Linear search by id that changes only the first matching entry; an id not in the list
     * changes nothing but still triggers a redraw.
     */
    void setVisitState(int newsfeed_id, boolean state){
        for (int k = 0; k < items.size(); k++)
            if (items.get(k).id == newsfeed_id) {
                items.get(k).visited = state;
                break;
            }

        notifyDataSetChanged();
    }

    /**
     * Removes at most the first entry with this id; breaking right after remove also keeps the
     * loop off the shifted indices. Redraws even when nothing matched.
     */
    void setDelState(int newsfeed_id){
        for (int k = 0; k < items.size(); k++)
            if (items.get(k).id == newsfeed_id) {
                items.remove(k);
                break;
            }

        notifyDataSetChanged();
    }

    /**
     * Lets callers outside the rows delete an entry by id; the answer goes through del_delegate
     * just like a row's own delete action.
     */
    public void deleteNewsfeed(int newsfeed_id){
        CommManager.delNewsFeed(del_delegate, newsfeed_id);
    }
}
