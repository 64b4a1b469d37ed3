/*
 * updateView resets the list and starts a chain: loadNext requests the post at index next. Each
 * successful postListResult appends the returned posts, advances next and requests the following
 * id until all are fetched. Only one request is in flight at a time, and the progress dialog spans
 * the whole chain. An error stops the chain, leaves the posts already fetched under the
 * network-error mask, and restarts at the logo screen.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.Post;

import java.util.ArrayList;

/**
 * Posts of a tapped map cluster. The ids arrive as strings under "post_id"; each post is fetched
 * in turn with getPostView and shown as a card that opens PostDetailActivity.
 */
public class NearbyDetailActivity extends SuperActivity {

    public static final String KEY_POST_ID = "post_id";

    NaviBarLayout lytNaviBar;
    StaggeredGridView gridPost;
    MaskLayout lytMask;

    ArrayList<String> postIds = new ArrayList<>();
    ArrayList<Post> posts = new ArrayList<>();
    PostArrayAdapter postArrayAdapter;
    MainApplication app;

    /**
     * Index in postIds of the post being fetched.
     */
    int next = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // postIds is replaced only when the extra holds a list; otherwise it stays empty and
        // updateView shows a blank mask.
        if (bundle != null && bundle.getStringArrayList(KEY_POST_ID) != null)
            postIds = bundle.getStringArrayList(KEY_POST_ID);

        app = (MainApplication) getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_nearby_detail);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        gridPost = (StaggeredGridView) findViewById(R.id.grid_post);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);

        // The adapter shares the posts list, which updateView clears and the delegate appends to.
        postArrayAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_LIKE_CARD, posts);
        gridPost.setAdapter(postArrayAdapter);
    }

    void updateView() {
        posts.clear();
        postArrayAdapter.notifyDataSetChanged();
        // Resetting posts and next lets any call to updateView restart the chain from the first
        // id.
        next = 0;

        if (postIds.isEmpty()) {
            lytMask.show("");
            return;
        }

        startProgress();
        loadNext();
    }

    void loadNext() {
        CommManager.getPost(delegate, Integer.parseInt(postIds.get(next)), app.userInfo.userId);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void postListResult(int result, String message, ArrayList<Post> postList) {
            super.postListResult(result, message, postList);
            if (result == CommErrMgr.ERRCODE_NONE) {
                posts.addAll(postList);
                postArrayAdapter.notifyDataSetChanged();

                // With three ids, the results for index 0 and 1 each trigger the next request.
                // After the third result next is 3, which is not below the size, so the chain
                // ends.
                next++;
                if (next < postIds.size()) {
                    loadNext();
                } else {
                    stopProgress();
                    lytMask.hide();
                }
            } else {
                stopProgress();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(NearbyDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };
}
