/*
 * One pager tab that shows the user's liked posts in a staggered grid. getView inflates the layout
 * once and wires the grid through initView, setup and setupGrid. update then asks the server for
 * the liked list. The delegate refills the shared posts list, refreshes the adapter and passes the
 * result code to the listener set by the tab's owner.
 */
package com.zenvora.soop.activities.PostTab;

import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class LikePostSlidingTab extends SuperSlidingTab {

    StaggeredGridView gridPost;
    PostArrayAdapter postArrayAdapter;
    View view;

    ArrayList<Post> posts = new ArrayList<Post>();
    PostSlidingPagerAdapter adapter;

    public LikePostSlidingTab(PostSlidingPagerAdapter adapter) {
        super();

        this.adapter = adapter;
    }

    /**
     * Runs setup only once a view exists; getView calls this right after inflating.
     */
    protected void initView() {
        if (view == null) {
            return;
        }

        setup();
    }

    @Override
    public void updateView() {
    }

    @Override
    public void clean() {
    }

    @Override
    public void update() {
        updateView();

        // The user id comes from the application, reached through the pager adapter's frame and
        // its owner activity on every call.
        MainApplication app = (MainApplication)adapter.superTabFrame.getOwnerActivity().getApplication();
        CommManager.getLikePostList(delegate, app.userInfo.userId);
    }

    @Override
    public View getView() {
        if (view == null) {
            view = adapter.superTabFrame.getOwnerActivity().getLayoutInflater().inflate(R.layout.slidingtab_likepost, null);
            Util.reviseLayout(view, adapter.superTabFrame.getOwnerActivity());

            initView();
        }

        return view;
    }

    void setup() {
        if (view == null) {
            return;
        }

        gridPost = (StaggeredGridView) view.findViewById(R.id.grid_post);

        setupGrid();
    }

    void setupGrid() {
        // Cleared before binding; afterwards the list is only cleared and refilled in place, never
        // replaced.
        posts.clear();

        postArrayAdapter = new PostArrayAdapter(adapter.superTabFrame.getOwnerActivity(), PostArrayAdapter.TYPE_LIKE_CARD, posts);
        gridPost.setAdapter(postArrayAdapter);
    }

    private CommDelegate delegate = new CommDelegate() {

        @Override
        public void postListResult(int ret, String msg, ArrayList<Post> _posts) {
            super.postListResult(ret, msg, _posts);

            // A failed request leaves the grid empty and shows no message here, but the listener
            // still receives the error code.
            posts.clear();

            if (ret == CommErrMgr.ERRCODE_NONE) {
                posts.addAll(_posts);
            }

            if (postArrayAdapter != null)
                postArrayAdapter.notifyDataSetChanged();

            if ( listener != null ) {
                listener.updatingViewFinished(ret);
            }
        }
    };
}
