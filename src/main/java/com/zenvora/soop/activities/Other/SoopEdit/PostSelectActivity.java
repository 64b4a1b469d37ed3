/*
 * Lets the user pick posts from either their own list or their liked list, shown in a staggered
 * grid, and hands the chosen posts back to the caller as JSON strings. The incoming
 * comma-separated id string marks which posts start selected. Each post's seq holds its selection
 * order, or -1 when it is unselected. After the server list arrives through the delegate,
 * updatePosts maps the ids onto seq values. On confirm, getSelectedPosts orders the selected posts
 * by seq, and at least one of them must carry a map position before a result is set.
 */
package com.zenvora.soop.activities.Other.SoopEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.Post;

import java.util.ArrayList;

public class PostSelectActivity extends SuperActivity {

    public static final String KEY_POST_IDS = "post_ids";
    public static final String KEY_SOOP_OR_PSOOP = "soop_or_psoop";
    public static final String KEY_POST_RET = "post_ret";

    NaviBarLayout lytNaviBar;
    StaggeredGridView gridPost;
    PostArrayAdapter postArrayAdapter;
    MaskLayout lytMask;

    ArrayList<Post> posts = new ArrayList<Post>();
    /**
     * Comma-separated post ids from the caller, for example "12,5"; it stays empty when the extra
     * is absent.
     */
    String post_ids = "";
    /**
     * true requests the user's own posts and false requests the liked posts; it defaults to true.
     */
    boolean isSoopOrPSoop = true;

    MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and the application are read before the superclass onCreate, so they are
        // already set for any setup that it runs.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            post_ids = bundle.getString(KEY_POST_IDS, "");
            isSoopOrPSoop = bundle.getBoolean(KEY_SOOP_OR_PSOOP, true);
        }

        app = (MainApplication)getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_post_select);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        gridPost = (StaggeredGridView) findViewById(R.id.grid_post);
        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);

        setupNaviBar();
        setupGrid();
    }

    void setupNaviBar() {
        lytNaviBar.setRightBtnText("확인");

        // Closing returns result code 1 with an empty intent and no post data.
        lytNaviBar.setOnCrossClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        });

        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                ArrayList<String> post_rets = new ArrayList<String>();

                ArrayList<Post> selected_posts = getSelectedPosts();
                int has_map_position_cnt = 0;

                for ( int idx=0; idx<selected_posts.size(); idx++ )
                {
                    Post post = selected_posts.get(idx);
                    // Each selected post is encoded to JSON and kept as a string, in seq order.
                    post_rets.add(post.encodeToJSON().toString());

                    // A post counts as located only when neither coordinate is 0 or -1; for
                    // example, pos_x 37 with pos_y 0 is not counted.
                    if ( post.pos_x != 0 && post.pos_y != 0 && post.pos_x != -1 && post.pos_y != -1 ) {
                        has_map_position_cnt ++;
                    }
                }

                // Without at least one located post, the screen stays open and no result is set;
                // selecting nothing also ends here.
                if ( has_map_position_cnt == 0 ) {
                    Toast.makeText(PostSelectActivity.this, "한개 이상의 위치정보를 포함한 포스트를 선택해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                intent.putStringArrayListExtra(KEY_POST_RET, post_rets);

                // Result code 0 carries the JSON list under KEY_POST_RET.
                setResult(0, intent);
                finish();
            }
        });
    }

    /**
     * Collects the selected posts (seq other than -1) in seq order with an insertion sort. Each
     * post goes before the first already-placed post with a larger seq, so equal seqs keep their
     * list order. For example, seqs 2, -1, 0, 1 give the posts with seq 0, 1, 2.
     */
    ArrayList<Post> getSelectedPosts() {
        ArrayList<Post> posts_ret = new ArrayList<Post>();

        for ( int idx=0; idx<posts.size(); idx++ ) {
            if ( posts.get(idx).seq != -1 ) {

                boolean is_inserted = false;
                for ( int pos=0; pos<posts_ret.size(); pos++ ) {
                    if ( posts_ret.get(pos).seq > posts.get(idx).seq ) {
                        posts_ret.add(pos, posts.get(idx));
                        is_inserted = true;
                        break;
                    }
                }
                if ( !is_inserted ) {
                    posts_ret.add(posts.get(idx));
                }
            }
        }

        return posts_ret;
    }

    void setupGrid() {
        // The adapter is given posts itself; that list is only cleared and refilled, never
        // reassigned, so notifyDataSetChanged refers to the same data.
        postArrayAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_POST_SELECT, posts);
        gridPost.setAdapter(postArrayAdapter);
    }

    void updateView() {
        // The mask stays up until the delegate reports back.
        startProgress();
        lytMask.show("");

        if ( isSoopOrPSoop ) {
            CommManager.getMyPostList(delegate, app.userInfo.userId);
        } else {
            CommManager.getLikePostList(delegate, app.userInfo.userId);
        }
    }

    /**
     * Reapplies the caller's ids as selection order: every seq is reset to -1, then each id found
     * in posts gets the next number. For example, "7,,3" gives post 7 seq 0 and post 3 seq 1.
     * Empty pieces and ids not in the list use up no number, and a repeated id keeps its later
     * number.
     */
    void updatePosts() {

        for ( int idx=0; idx<posts.size(); idx++ ) {
            posts.get(idx).seq = -1;
        }

        int seq = 0;
        String [] post_ids_s = post_ids.split(",");

        for ( int idx=0; idx<post_ids_s.length; idx++ ) {
            if ( !post_ids_s[idx].isEmpty() ) {
                // new Integer throws NumberFormatException for a piece that is not a plain decimal
                // integer, such as " 3" with a leading space.
                int pos = getPostIndex(new Integer(post_ids_s[idx]));

                if ( pos != -1 ) {
                    posts.get(pos).seq = seq;
                    seq ++;
                }
            }
        }

        if ( postArrayAdapter != null )
            postArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by post_id that returns the index of the first match, or -1.
     */
    int getPostIndex(int post_id) {
        for ( int idx=0; idx<posts.size(); idx++ ) {
            if ( posts.get(idx).post_id == post_id )
                return idx;
        }

        return -1;
    }


    private CommDelegate delegate = new CommDelegate() {

        @Override
        public void postListResult(int ret, String msg, ArrayList<Post> _posts) {
            super.postListResult(ret, msg, _posts);

            stopProgress();
            // The list is cleared on every result, so a failed request leaves an empty grid.
            posts.clear();

            if (ret == CommErrMgr.ERRCODE_NONE) {
                lytMask.hide();
                posts.addAll(_posts);
                updatePosts();
            } else {
                lytMask.show(getString(R.string.network_conn_error));
                startLogoActivity();
            }

            // Notified for both outcomes; on success, updatePosts has already notified once.
            if ( postArrayAdapter != null )
                postArrayAdapter.notifyDataSetChanged();
        }
    };
}
