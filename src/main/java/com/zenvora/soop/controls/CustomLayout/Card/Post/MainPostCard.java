/*
 * Renders one post as a full card in one of two modes and sends its taps either to other screens
 * or to server and offline-storage calls. Building the card inflates the layout, looks up the
 * child views and wires the click handlers. updateContent then stores the Post that every handler
 * reads, and it switches the views between the own-post look and the offline look, where a
 * checkbox shows and the button group is hidden. Taps open the detail, edit, report or comment
 * screens through pushNewActivityAnimated, while favourite and online delete go through
 * CommManager and finish in the two CommDelegate fields. Results reach the owner through
 * OnDelListener and OnCheckedListener.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.materialshadowninepatch.MaterialShadowContainerView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.CommentActivity;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostThumbArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CheckBox.CustomCheckbox;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Card.CardBtnGroupLayout;
import com.zenvora.soop.controls.CustomLayout.Card.CardTxtDetailLayout;
import com.zenvora.soop.controls.ListView.HListView;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.dialogs.MenuDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

public class MainPostCard extends PostCard {
    /**
     * Card modes. TYPE_MYPOST shows the favourite and comment button group, and a tap opens the
     * detail screen. TYPE_OFFLINE shows a checkbox instead, and a tap toggles selection. When
     * setType is never called, default_type makes the card TYPE_MYPOST.
     */
    public static final int TYPE_MYPOST = 0;
    public static final int TYPE_OFFLINE = 1;
    public static final int default_type = TYPE_MYPOST;

    /**
     * Called once a post has been removed, either after the server confirms the deletion or after
     * the offline store reports success; it receives the Post this card was showing.
     */
    public interface OnDelListener {
        public void onDeleted(Post post);
    }

    /**
     * Called when the post's selection changes, from a checkbox toggle or from a tap on an offline
     * card; post.is_checked already holds the new value when this runs.
     */
    public interface OnCheckedListener {
        public void onChecked(Post post);
    }

    /**
     * Set by the Builder right after construction; nothing on screen reflects it until
     * updateContent reads it.
     */
    int type = default_type;
    /**
     * The post on display, null until updateContent runs. The favourite and selection handlers
     * change it in place, so the Post object the caller passed in sees those changes.
     */
    Post post;
    /**
     * Built once in setupMenu; its item set is chosen again on each tap of the menu button.
     */
    MenuDialog menuDlg;

    /**
     * Favourite result handler. The button is re-enabled whatever the result, but the local flag
     * and count change only on success (ERRCODE_NONE). If the request fails, the card keeps
     * showing the old state.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int resultCode, String resultDesc) {
            super.operateResult(resultCode, resultDesc);
            lytCardBtnGroup.setFavBtnEnabled(true);
            if(resultCode == CommErrMgr.ERRCODE_NONE){
                // The request asked for the opposite of the flag as it was when sent, so the flag
                // is flipped to match. For example, an unliked post with 3 favourites becomes
                // liked with 4.
                post.is_favourite = !post.is_favourite;
                if(post.is_favourite){
                    post.favourite_count++;
                }else{
                    post.favourite_count--;
                }
                lytCardBtnGroup.updateContent(post);
            }
        }
    };

    /**
     * Result handler for the online delete. On success it shows a toast and notifies delListener;
     * on failure it shows the server's result description as the toast text.
     */
    CommDelegate del_delegate = new CommDelegate() {
        @Override
        public void operateResult(int resultCode, String resultDesc) {
            super.operateResult(resultCode, resultDesc);
            if(resultCode == CommErrMgr.ERRCODE_NONE){
                Toast.makeText(Util.getMainApplication(context), "삭제가 성공하였습니다.", Toast.LENGTH_SHORT).show();
                if(delListener != null)
                    delListener.onDeleted(post);
            }else{
                Toast.makeText(Util.getMainApplication(context), resultDesc, Toast.LENGTH_SHORT).show();
            }
        }
    };

    OnDelListener delListener;
    OnCheckedListener chkListener;

    /**
     * Context given at construction. Most handlers act only when it is a SuperActivity, and the
     * casts in delClicked and favClicked require it to be one.
     */
    Context context;
    CustomButton btnShow;
    MaterialShadowContainerView lytShadow;

    CustomCheckbox chkSel;
    TextView lblDate;
    RelativeLayout lytBtnMenu;
    CustomButton btnMenu;
    CardTxtDetailLayout lytCardTxtDetail;
    TextView lblTitle;
    RelativeLayout lytSpot;
    ImageView imgSpotIcon;
    TextView lblSpot;
    /**
     * Replaced with a new adapter on every updateContent for a post that has images.
     */
    PostThumbArrayAdapter thumbArrayAdapter;
    HListView hsvThumbs;
    RelativeLayout lytThumbs;
    CardBtnGroupLayout lytCardBtnGroup;

    //프로퍼티 Get과 Set
    public void setOnDelListener(OnDelListener delListener){
        this.delListener = delListener;
    }
    public void setOnCheckListener(OnCheckedListener chkListener){
        this.chkListener = chkListener;
    }

    //Builder 클래스 정의
    public static class Builder {
        SuperActivity contextActivity;
        int type = default_type;

        //매개 변수 초기화를 위한 생성자
        public Builder(SuperActivity context){
            this.contextActivity = context;
        }
        /**
         * Only the type is passed to the card. The caller must still call updateContent before any
         * click handler runs, because post stays null until then.
         */
        public MainPostCard create(){
            MainPostCard card = new MainPostCard(contextActivity);
            //여기서 매개변수를 마이포스트 카드 인스턴스의 변수에 적용
            card.type = this.type;
            return card;
        }

        //각각의 매개변수 초기화 메소드
        public Builder setType(int v) { this.type = v; return this; }
    }

    //생성자들
    public MainPostCard(Context context) {
        // Every constructor ends in init, which inflates the layout and wires the listeners, so
        // the child views exist before updateContent is called.
        super(context);
        init(context, null);
    }

    public MainPostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainPostCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //속성(attribute)값을 로딩하는 초기화 메소드
    private void initAttributes(Context context, AttributeSet attrs){

    }

    //코드적으로 구성하는 내부 콘텐츠 초기화 메소드
    private void init(Context context, AttributeSet attrs){
        // The context is stored first, because initContent inflates with it and setup checks its
        // type.
        this.context = context;

        if(attrs != null){
            //style 이용시 여기서 필요한 속성(attribute)값을 로딩
            initAttributes(context, attrs);
        }

        //컨텐츠들을 배치
        initContent(MainPostCard.this);
    }

    private void initContent(ViewGroup viewGroup){
        if(viewGroup == null)
            return;

        //xml 레이아웃을 적용
        viewGroup.removeAllViewsInLayout();
        // The card itself is the parent, so findViewById in setup finds the inflated children;
        // removeAllViewsInLayout above clears any earlier children first.
        LayoutInflater.from(context).inflate(R.layout.item_post_card_main, viewGroup);

        //Layout 내 inflate된 view들의 초기화
        setup();
    }

    /**
     * findViewById results are cast directly, so the layout must contain each id with the matching
     * view class. Otherwise the cast fails, or a later call on a missing view fails.
     */
    private void setup(){
        //find view by id
        lytShadow = (MaterialShadowContainerView) findViewById(R.id.lyt_shadow);

        chkSel = (CustomCheckbox)findViewById(R.id.chk_sel);
        lblDate = (TextView)findViewById(R.id.lbl_date);
        lytBtnMenu = (RelativeLayout)findViewById(R.id.lyt_btn_menu);
        btnMenu = (CustomButton)findViewById(R.id.btn_menu);
        lytCardTxtDetail = (CardTxtDetailLayout)findViewById(R.id.lyt_card_txt_detail);
        lblTitle = (TextView)findViewById(R.id.lbl_title);
        btnShow = (CustomButton) findViewById(R.id.btn_show);
        lytSpot = (RelativeLayout)findViewById(R.id.lyt_spot);
        imgSpotIcon = (ImageView)findViewById(R.id.img_spot_icon);
        lblSpot = (TextView)findViewById(R.id.lbl_spot);
        lytThumbs = (RelativeLayout)findViewById(R.id.lyt_thumbs);
        hsvThumbs = (HListView)findViewById(R.id.hsv_thumbs);
        lytCardBtnGroup = (CardBtnGroupLayout)findViewById(R.id.lyt_card_btn_group);

        // The tag is set before the layout revision below runs.
        imgSpotIcon.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        //필요에 따라 Layout을 재조정 해준다.
        if(context instanceof SuperActivity){
            Util.reviseLayout(this, (SuperActivity)context);
        }

        // setupMenu creates menuDlg, which the menu button's handler opens through menuClicked.
        setupMenu();
        setupBtn();
    }

    /**
     * Edit, delete and report run their action. Any other item only closes the dialog.
     */
    void setupMenu(){
        menuDlg = new MenuDialog(context);
        menuDlg.setOnItemClickListener(new MenuDialog.OnMenuItemClickListener() {
            @Override
            public void onClicked(int menuItem) {
                // The dialog closes for every item, including ones that trigger no action.
                menuDlg.dismiss();

                if(menuItem == MenuDialog.MENU_EDIT){
                    editClicked();
                }else if(menuItem == MenuDialog.MENU_DEL){
                    delClicked();
                }else if(menuItem == MenuDialog.MENU_REPORT){
                    reportClicked();
                }
            }
        });
    }

    /**
     * The show button and a tap on the shadow container both lead to showClicked, so tapping the
     * card body acts like the show button.
     */
    void setupBtn(){
        btnMenu.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                menuClicked();
            }
        });

        lytCardBtnGroup.setOnCommentClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                commentClicked();
            }
        });
        lytCardBtnGroup.setOnFavClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                favClicked();
            }
        });

        btnShow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                showClicked();
            }
        });
        lytShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showClicked();
            }
        });
    }

    /**
     * On an offline-type card a tap flips the selection: the checkbox and post.is_checked both
     * take the negated value, then chkListener is told. Otherwise the tap opens PostDetailActivity
     * with the post id and request code 7.
     */
    void showClicked(){
        if(context instanceof SuperActivity){
            if(type == TYPE_OFFLINE){
                chkSel.setChecked(!post.is_checked);
                post.is_checked = !post.is_checked;
                if(chkListener != null){
                    chkListener.onChecked(post);
                }
            }else{
                SuperActivity activity = (SuperActivity) context;
                Bundle args = new Bundle();
                args.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
                // Offline posts also pass the whole post as JSON under KEY_POST; online posts pass
                // only the id.
                if(post.is_offline)
                    args.putString(PostDetailActivity.KEY_POST, post.encodeToJSON().toString());
                activity.pushNewActivityAnimated(PostDetailActivity.class, args, 7);
            }
        }
    }

    /**
     * Opens PostEditActivity with KEY_WRITE_EDIT false and the post encoded as JSON, using request
     * code 8. For offline posts it also passes the offline id.
     */
    void editClicked(){
        if(context instanceof SuperActivity){
            SuperActivity activity = (SuperActivity) context;
            Bundle args = new Bundle();
            args.putBoolean(PostEditActivity.KEY_WRITE_EDIT, false);
            args.putBoolean(PostEditActivity.KEY_IS_OFFLINE, post.is_offline);
            args.putString(PostEditActivity.KEY_POST, post.encodeToJSON().toString());
            if(post.is_offline){
                args.putString(PostEditActivity.KEY_OFFLINE_POST_ID, post.offlinePostId);
            }
            activity.pushNewActivityAnimated(PostEditActivity.class, args, 8);
        }
    }

    /**
     * Asks for confirmation before deleting. An offline post is removed from local storage through
     * OfflineManager, and delListener is called at once on success. An online post is deleted on
     * the server, and the outcome arrives in del_delegate.
     */
    void delClicked(){
        CustomAlertDialog dlg = new CustomAlertDialog(context);
        dlg.setData((SuperActivity) context, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked() {
                if(post.is_offline){
                    if(OfflineManager.delPostAndUpdateTable(post.offlinePostId, Util.getMainApplication(context).postTable)){
                        if(delListener != null)
                            delListener.onDeleted(post);
                    }else{
                        Toast.makeText(context, R.string.offline_post_del_failed, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The server delete is sent only when the host is MainTabActivity; from any
                    // other activity, confirming does nothing for an online post.
                    if(context instanceof MainTabActivity){
                        CommManager.deletePost(del_delegate, post.post_id, Util.getMainApplication(context).userInfo.userId);
                    }
                }
            }
            @Override
            public void onNegativeClicked() {
            }
        });
        dlg.show();
    }

    /**
     * Opens ReportActivity with the post's author id, the post id and KEY_TYPE 0.
     */
    void reportClicked(){
        if(context instanceof SuperActivity){
            SuperActivity activity = (SuperActivity) context;
            Bundle args = new Bundle();
            args.putInt(ReportActivity.KEY_REPORT_USER_ID, post.user_id);
            args.putInt(ReportActivity.KEY_TYPE, 0);
            args.putInt(ReportActivity.KEY_ITEM_ID, this.post.post_id);
            activity.pushNewActivityAnimated(ReportActivity.class, args);
        }
    }

    /**
     * Like favClicked, this returns early when no post is bound; showClicked and the menu actions
     * have no such check.
     */
    void commentClicked(){
        if(post == null)
            return;

        Bundle extras = new Bundle();
        // Passes the fixed value 1 under KEY_SOOP_OR_POST and the post id, then opens the comment
        // screen with request code 4.
        extras.putInt(CommentActivity.KEY_SOOP_OR_POST, 1);
        extras.putInt(CommentActivity.KEY_ITEM_ID, post.post_id);

        if(context instanceof SuperActivity){
            SuperActivity activity = (SuperActivity) context;
            activity.pushNewActivityAnimated(CommentActivity.class, extras, 4);
        }
    }

    /**
     * Disables the favourite button until the result arrives, so a second tap cannot send a second
     * request; delegate re-enables it whatever the result.
     */
    void favClicked(){
        if(post == null)
            return;

        lytCardBtnGroup.setFavBtnEnabled(false);

        MainApplication app = (MainApplication)((SuperActivity)context).getApplication();
        // The last argument is the negation of the current flag. With is_favourite false it sends
        // true, and on success delegate sets the flag to true and adds one to the count.
        CommManager.favourite(delegate, app.userInfo.userId, post.post_id, 1, !post.is_favourite);
    }

    /**
     * The menu offers edit and delete for the user's own posts and for every offline card, and
     * report for other users' posts. Nothing is shown when no user info is available.
     */
    void menuClicked(){
        if(menuDlg == null)
            return;

        UserInfo userInfo = null;
        if(context instanceof SuperActivity){
            SuperActivity activity = (SuperActivity) context;
            MainApplication application = (MainApplication)activity.getApplication();
            userInfo = application.userInfo;
        }

        if(userInfo == null){
            return;
        }

        // On own-post cards, the logged-in user id is compared with the post's author. Offline
        // cards skip this check and always get edit and delete.
        if(type == TYPE_MYPOST){
            if(userInfo.userId == post.user_id){
                menuDlg.setData((SuperActivity)context, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL);
            }else{
                menuDlg.setData((SuperActivity)context, MenuDialog.MENU_REPORT);
            }
        }else{
            menuDlg.setData((SuperActivity)context, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL);
        }
        menuDlg.show();
    }

    /**
     * Binds a post: stores it, applies the mode styling, installs the checkbox listener, fills the
     * thumbnails, date, text and spot, and refreshes the button group. It styles by type, so the
     * type must already be set; any other type value leaves the mode views as they were inflated.
     */
    @Override
    public void updateContent(Post post){
        this.post = post;

        if(type == TYPE_MYPOST){
            chkSel.setVisibility(GONE);
            lytCardTxtDetail.setTheme(true);
            imgSpotIcon.setImageResource(R.drawable.spot);
            lytCardBtnGroup.setVisibility(RelativeLayout.VISIBLE);
        }else if(type == TYPE_OFFLINE){
            chkSel.setVisibility(VISIBLE);
            chkSel.setChecked(this.post.is_checked);
            lytCardTxtDetail.setTheme(false);
            imgSpotIcon.setImageResource(R.drawable.spot_grey);

            lytCardBtnGroup.setVisibility(GONE);
        }

        // The listener is attached again on each bind and reads MainPostCard.this.post, so a
        // reused card always reports the post bound last.
        chkSel.setOnCheckedChangeListener(new CustomCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckbox chk, boolean is_checked) {
                MainPostCard.this.post.is_checked = is_checked;
                if(chkListener != null)
                    chkListener.onChecked(MainPostCard.this.post);
            }
        });

        // A post with no image urls hides the thumbnail row. Otherwise a new adapter is made for
        // the urls, and the card type is passed through to it.
        if(this.post.getImgUrls().isEmpty()){
            lytThumbs.setVisibility(GONE);
        }else {
            lytThumbs.setVisibility(VISIBLE);
            thumbArrayAdapter = new PostThumbArrayAdapter((SuperActivity)context, this.post.getImgUrls(), type);
            hsvThumbs.setAdapter(thumbArrayAdapter);
        }
        lblDate.setText(this.post.date);
        lytCardTxtDetail.updateContent(this.post);
        lblTitle.setText(this.post.getContentString());

        // The spot row shows pos_name only when hasNavPt is true.
        if(post.hasNavPt()){
            lytSpot.setVisibility(VISIBLE);
            lblSpot.setText(post.pos_name);
        }else{
            lytSpot.setVisibility(GONE);
        }

        // The button group is refreshed even on offline cards, where it is hidden.
        lytCardBtnGroup.updateContent(this.post);
    }
}
