/*
 * Shows one post, either fetched from the network when the intent carries a post id, or passed in
 * as a JSON string when it does not. For a fetched post, delegate.postListResult renders the first
 * result and then requests an advertisement. advertiseDelegate shows the advertisement in a
 * dialog, and its dismissal is reported back with a rating. The favourite and comment buttons act
 * on the post stored by update; a favourite toggle disables its button until operateResult
 * confirms and adjusts the local count. A post passed in as JSON hides the button group and makes
 * no request.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostDetailArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Card.CardBtnGroupLayout;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.AdvertiseDialog;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.BitmapUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends SuperActivity {
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_POST = "post";
    public static final String KEY_POST_CNT = "post_count";

    NaviBarLayout lytNaviBar;
    MaskLayout lytMask;
    RoundedImageView imgUser;
    TextView lblUser;
    TextView lblDate;
    RelativeLayout lytPlace;
    ImageView imgSpotIcon;
    TextView lblPlace;
    CardBtnGroupLayout lytBtnGroup;
    ListView lstContent;

    PostDetailArrayAdapter arrayAdapter;

    AdvertiseDialog dlgAdvertise;

    /**
     * -1 means no id was passed, which selects the post decoded from JSON instead of a network
     * fetch.
     */
    int post_id = -1;
    /**
     * Set from the intent JSON or by update. It stays null if the JSON cannot be parsed or no post
     * has loaded.
     */
    Post post;

    MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            post_id = bundle.getInt(KEY_POST_ID, -1);
            String postInfo = bundle.getString(KEY_POST, "");
            if(!postInfo.isEmpty()){
                try {
                    post = Post.decodeFromJSON(new JSONObject(postInfo));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        app = (MainApplication)getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_post_detail);
        // lytNaviBar is assigned only in setup, so this call needs initializeActivity to have run
        // inside super.onCreate.
        lytNaviBar.setLeftTitle(true);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    private void setup(){
        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        imgUser = (RoundedImageView)findViewById(R.id.img_user);
        lblUser = (TextView)findViewById(R.id.lbl_user);
        lblDate = (TextView)findViewById(R.id.lbl_date);
        lytPlace = (RelativeLayout)findViewById(R.id.lyt_place);
        imgSpotIcon = (ImageView)findViewById(R.id.img_spot_icon);
        lblPlace = (TextView)findViewById(R.id.lbl_place);
        lytBtnGroup = (CardBtnGroupLayout)findViewById(R.id.lyt_btn_group);
        lstContent = (ListView)findViewById(R.id.lst_content);

        setupAdvertisePopup();
    }

    void setupAdvertisePopup(){
        dlgAdvertise = new AdvertiseDialog(this);
        dlgAdvertise.setOnClosedListener(new AdvertiseDialog.OnClosedListener() {
            @Override
            public void onDismissed(double rating, boolean isClickCallBtn) {
                // Reports the ad as action 2 when the call button was pressed and 1 otherwise. The
                // rating is capped at 5 and truncated, so 4.7 is sent as 4 and 6.0 as 5.
                CommManager.addAdvertiseHistory(advertiseDelegate, dlgAdvertise.advertiseId(), isClickCallBtn ? 2 : 1, app.userInfo.userId, (int)(rating > 5 ? 5 : rating));
            }
        });
    }

    void updateLst(Post post){
        arrayAdapter = new PostDetailArrayAdapter(this, PostDetailArrayAdapter.TYPE_VIEW, post.items);
        lstContent.setAdapter(arrayAdapter);
    }

    void updateView(){
        if(post_id == -1){ // not network
            lytBtnGroup.setVisibility(View.GONE);
            update(post);
        }
        else{
            lytBtnGroup.setVisibility(View.VISIBLE);
            // The blank mask covers the view until postListResult hides it or fills it.
            lytMask.show("");
            startProgress();
            CommManager.getPost(delegate, post_id, app.userInfo.userId);
        }
    }

    void getAdvertise(){
        CommManager.getAdvertise(advertiseDelegate, 1, app.userInfo.userId, "PostDetail");
    }

    void setupBtn(){
        lytBtnGroup.setOnFavClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                favClicked();
            }
        });
        lytBtnGroup.setOnCommentClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                commentClicked();
            }
        });
    }

    void favClicked(){
        if(post == null)
            return;

        // The button stays disabled until operateResult re-enables it on success or failure, so a
        // second tap cannot send another request in the meantime.
        lytBtnGroup.setFavBtnEnabled(false);
        // Sends the toggled state. The local flag and count change only after the server confirms.
        CommManager.favourite(delegate, app.userInfo.userId, post.post_id, 1, !post.is_favourite);
    }

    void commentClicked(){
        // Comments can only be opened for posts loaded by id, not for a post passed in as JSON.
        if(post_id == -1 || post == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putInt(CommentActivity.KEY_SOOP_OR_POST, 1);
        bundle.putInt(CommentActivity.KEY_ITEM_ID, post.post_id);
        pushNewActivityAnimated(CommentActivity.class, bundle, 4);
    }

    void update(Post post){
        // Stored so that favClicked, commentClicked and operateResult act on the post being shown.
        this.post = post;

        BitmapUtility.loadAndIntoImageWithPicasso(this, post.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(post.nick_name);
        lblDate.setText(post.date);

        lytPlace.setVisibility(View.VISIBLE);
        // Falls back to a fixed message when the post has no navigation point.
        lblPlace.setText(post.hasNavPt()?post.pos_name:"위치정보가 없습니다.");

        lytBtnGroup.updateContent(post);
        // Listeners are attached here, once the post is known, and are set again on every update.
        setupBtn();

        updateLst(post);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void postListResult(int result, String message, ArrayList<Post> postList){
            super.postListResult(result, message, postList);

            stopProgress();
            if(result == CommErrMgr.ERRCODE_NONE){
                // With an empty reply the mask ends up shown blank and nothing is rendered.
                lytMask.hide();
                if(postList.isEmpty())
                    lytMask.show("");
                else{
                    update(postList.get(0));
                }

                // The advertisement is requested after every successful load, even when no post
                // came back.
                getAdvertise();
            }
            else{
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(PostDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            lytBtnGroup.setFavBtnEnabled(true);
            if(result == CommErrMgr.ERRCODE_NONE){
                // On success the flag flips and the count follows it. For example, a post that is
                // not a favourite with count 3 becomes a favourite with count 4.
                post.is_favourite = !post.is_favourite;
                if(post.is_favourite)
                    post.favourite_count++;
                else
                    post.favourite_count--;
                lytBtnGroup.updateContent(post);
            }
        }
    };

    CommDelegate advertiseDelegate = new CommDelegate() {
        @Override
        public void advertiseResult(int result, String message, ArrayList<Advertise> advertiseList){
            super.advertiseResult(result, message, advertiseList);

            // Failures are ignored without a message. Only the first advertisement is shown, and
            // only when its adver_id is not -1.
            if(result != CommErrMgr.ERRCODE_NONE)
                return;

            if(!advertiseList.isEmpty() && advertiseList.get(0).adver_id != -1){
                dlgAdvertise.setData(PostDetailActivity.this, advertiseList.get(0));
                dlgAdvertise.show();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            // The reply to addAdvertiseHistory is not acted on here beyond the base call.
            super.operateResult(result, message);
        }
    };
}
