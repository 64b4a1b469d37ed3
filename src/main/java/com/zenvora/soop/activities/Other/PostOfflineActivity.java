/*
 * Shows the posts saved on the device for offline use and lets the user write new ones, delete
 * them by swiping, and upload the checked ones. updateView rebuilds the posts list from the
 * storage ids in app.postTable through OfflineManager, and the adapter renders that same list.
 * Uploading is a chain: uploadClicked collects the indices of checked posts into checkedPosts and
 * sends the first one. The delegate records each success in successedPosts and sends the next
 * index until the last reply arrives. updateLst then deletes the uploaded posts from storage and
 * from the list. The three upload fields are shared state that only one chain at a time may use,
 * so the upload button stays disabled while a chain runs.
 */
package com.zenvora.soop.activities.Other;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class PostOfflineActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    CustomButton btnPostWrite, btnUpload;
    SwipeMenuListView lstPost;
    RelativeLayout lytBtnOk;
    /**
     * The adapter is built on this exact list instance, so it must be changed in place with clear,
     * add and remove and never reassigned, or notifyDataSetChanged would stop showing the changes.
     */
    ArrayList<Post> posts = new ArrayList<>();
    PostArrayAdapter postArrayAdapter;
    CustomAlertDialog dlg;
    SwipeMenuCreator menuCreator;
    MaskLayout lytMask;

    MainApplication app;
    /**
     * Position inside checkedPosts of the upload currently in flight, not an index into posts.
     */
    int uploadPostIndex = 0;
    /**
     * Indices into posts, in ascending order because uploadClicked fills it with a forward loop.
     */
    ArrayList<Integer> checkedPosts = new ArrayList<>();
    /**
     * The subset of checkedPosts whose upload returned ERRCODE_NONE, also ascending; updateLst
     * relies on that order.
     */
    ArrayList<Integer> successedPosts = new ArrayList<>();

    @Override
    //GUIDE - onCreate Override Func
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication)getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_post_offline);
    }

    @Override
    //GUIDE - Program Code Start In Here ( Override Func )
    protected void initializeActivity() {
        setup();
        // Must run after setup, because it notifies the adapter that setupLst creates.
        updateView();
    }
    /**
     * Caps how many offline posts may exist: with 10 posts loaded, the write button shows a limit
     * toast instead of opening the editor.
     */
    int max_cnt = 10;
    //GUIDE - View Init Call Setup Function
    private void setup() {

        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        btnPostWrite = findViewById(R.id.btn_post_write);
        btnUpload = findViewById(R.id.btn_upload);
        lstPost = (SwipeMenuListView)findViewById(R.id.lst_post);
        lytBtnOk = (RelativeLayout)findViewById(R.id.lyt_btn_ok);
        lytMask = findViewById(R.id.lyt_mask);
        lytNaviBar.setLeftTitle(true);
        setupLst();
        setupBtn();

    }

    void setupBtn() {
        btnPostWrite.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if(posts.size() >= max_cnt) {
                    Toast.makeText(PostOfflineActivity.this, String.format("최대 %d개까지 입력할수 있습니다.",max_cnt), Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(PostEditActivity.KEY_WRITE_EDIT, true);
                    bundle.putBoolean(PostEditActivity.KEY_IS_OFFLINE, true);
                    //GUIDE - Activity Call Using Custom Function pushNewActivityAnimated(), Using Animation Effect
                    pushNewActivityAnimated(PostEditActivity.class, bundle, 8);
                }
            }
        });
        btnUpload.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                PostOfflineActivity.this.uploadClicked();
            }
        });
    }
    void setupLst() {
        postArrayAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_SOOP_OFFLINE_CARD, posts);
        lstPost.setAdapter(postArrayAdapter);

        postArrayAdapter.setOnPostCheckedListener(new PostArrayAdapter.OnPostCheckedListener() {
            @Override
            public void onSelectedPost(Post post) {
            }

            @Override
            public void onChecked(Post post) {
                // Any check change re-scans every post, so the OK layout is visible exactly while
                // at least one post is checked.
                if(isCheckedItemExist()) {
                    lytBtnOk.setVisibility(View.VISIBLE);
                } else {
                    lytBtnOk.setVisibility(View.GONE);
                }
            }
        });

        // Hidden at first because freshly loaded posts are expected to be unchecked; updateView
        // does not recompute it.
        lytBtnOk.setVisibility(View.GONE);


        // The menu has a single delete item, which is why the click handler only handles index 0.
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                delItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));
                // set item width
                delItem.setWidth(Util.getDipToPx(getApplicationContext(), 40));
                // set item icon
                delItem.setIcon(R.drawable.trash);
                // add to menu
                menu.addMenuItem(delItem);
            }
        };
        lstPost.setMenuCreator(menuCreator);
        lstPost.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The Post object is captured here, so the later removal searches by object
                // (remove(Object)) rather than by this position.
                final Post post = posts.get(position);
                switch (index) {
                    case 0:
                        dlg.setData(PostOfflineActivity.this, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                // Posts that are not offline are neither deleted nor removed; the
                                // dialog then only refreshes the view.
                                if(post.is_offline) {
                                    // The list entry is removed only after the storage delete
                                    // succeeds, which keeps posts and app.postTable in step.
                                    if(OfflineManager.delPostAndUpdateTable(post.offlinePostId , app.postTable)){
                                        posts.remove(post);
                                    }else {
                                        Toast.makeText(app, R.string.offline_post_del_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Recomputed because the deleted post may have been the only
                                // checked one.
                                lytBtnOk.setVisibility(isCheckedItemExist() ? View.VISIBLE : View.GONE);
                                postArrayAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNegativeClicked() {

                            }
                        });
                        dlg.show();
                        break;
                }
                return false;
            }
        });
        // Created after the listener is registered; that is enough because dlg is only read when a
        // menu item is clicked.
        dlg = new CustomAlertDialog(this);
    }



    /**
     * Example: if posts 1 and 3 are checked, checkedPosts becomes [1, 3] and the first request
     * uploads posts.get(1). Both lists are cleared first so nothing is left over from an earlier
     * run.
     */
    void uploadClicked() {
        successedPosts.clear();
        checkedPosts.clear();
        for (int i = 0; i <posts.size() ; i++) {
            if(posts.get(i).is_checked) {
                checkedPosts.add(i);
            }
        }
        // With nothing checked, no request is sent and the button stays enabled.
        if(!checkedPosts.isEmpty()) {
            uploadPostIndex = 0;
            // Disabled until the chain ends, so a second tap cannot clear checkedPosts and
            // successedPosts while replies are still arriving.
            btnUpload.setEnabled(false);
            lytMask.show("");
            startProgress();
            CommManager.uploadPost(delegate, app.userInfo.userId, Post.post2PostDetail(PostOfflineActivity.this, posts.get(checkedPosts.get(uploadPostIndex))));
        }
    }
    void updateView() {
        startProgress();
        lytMask.show("");
        posts.clear();
        // Entries for which loadPost returns null are skipped, so posts can be shorter than
        // app.postTable.
        for (int i = 0; i < app.postTable.size(); i++) {
            Post p = OfflineManager.loadPost(app.postTable.get(i));
            if (p != null) {
                // The storage id is kept on the Post so that deletion after a swipe or an upload
                // can find it again.
                p.offlinePostId = app.postTable.get(i);
                posts.add(p);
            }
        }
        lytMask.hide();
        stopProgress();
        postArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Stops at the first checked post; an empty list gives false.
     */
    boolean isCheckedItemExist(){
        boolean result = false;
        for (int i = 0; i <posts.size() ; i++) {
            if(posts.get(i).is_checked) {
                result = posts.get(i).is_checked;
                break;
            }
        }

        return result;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored: any return from the editor with request 8 reloads the list.
        if(requestCode == 8){
            updateView();
        }
    }

    /**
     * Called once per upload reply. Each call either sends the next checked post or ends the
     * chain.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String msg) {
            super.operateResult(result, msg);
            if(result == CommErrMgr.ERRCODE_NONE) {
                // remember the index in posts of the uploaded post
                successedPosts.add(checkedPosts.get(uploadPostIndex));
            }
            // Example with checkedPosts [1, 3]: after the first reply, 0 < 1, so the index becomes
            // 1 and posts.get(3) is sent; after the second reply, 1 < 1 is false and the chain
            // ends.
            if(uploadPostIndex < checkedPosts.size() - 1) {
                uploadPostIndex++;
                CommManager.uploadPost(delegate, app.userInfo.userId, Post.post2PostDetail(PostOfflineActivity.this, posts.get(checkedPosts.get(uploadPostIndex))));
            } else {
                btnUpload.setEnabled(true);
                stopProgress();
                lytMask.hide();
                // One toast reports a total failure; the other reports "successes out of attempts"
                // (e.g. 2 of 3).
                if(successedPosts.size() == 0 && checkedPosts.size() != 0){
                    Toast.makeText(app,"upload가 실패하였습니다.",Toast.LENGTH_SHORT).show();
                }else if(successedPosts.size() != 0 && checkedPosts.size() != 0){
                    Toast.makeText(app, checkedPosts.size() + "개중" + successedPosts.size() + "개를 정확히 upload하였습니다." , Toast.LENGTH_SHORT).show();
                }
                // Runs after every chain, even when nothing succeeded, so the OK layout and
                // adapter are refreshed either way.
                updateLst();
            }
        }
    };

    void updateLst() {
        // remove from the end so the remaining indices stay valid
        for (int k = successedPosts.size() - 1; k >= 0; k--) {
            // Removing from the highest index first keeps the lower indices valid: with [1, 3],
            // index 3 is removed first, so index 1 still points to the same post.
            int i = successedPosts.get(k);
            //GUIDE - OfflineManager Class Accessing Call Function delPostAndUpdateTable()
            if(OfflineManager.delPostAndUpdateTable(posts.get(i).offlinePostId, app.postTable)) {
                posts.remove(i);
            }
        }

        // Hidden first, then shown again if any remaining post is still checked.
        lytBtnOk.setVisibility(View.GONE);
        for (int i = 0; i < posts.size(); i++) {
            if(posts.get(i).is_checked) {
                lytBtnOk.setVisibility(View.VISIBLE);
            }
        }
        postArrayAdapter.notifyDataSetChanged();
    }
}
