/*
 * Lets the user write a new post or edit an existing one as a list of text and media items, with a
 * place, cost, time and rating. It then either uploads the post to the server or stores it as an
 * offline post. The launch extras pick the mode: writing starts from an empty PostDetail, while
 * editing decodes a JSON Post and converts it. The bottom menu's camera, gallery and trash buttons
 * act on the item whose thumbnail is selected or whose text has focus. Picked media returns
 * through onActivityResult to fileSelected or videoSelected. Server media that is replaced or
 * deleted is collected in removedUrls and sent with an edit.
 */
package com.zenvora.soop.activities.Other.PostEdit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.Video.VideoAlbumActivity;
import com.zenvora.soop.adapters.PostDetailArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.PostEdit.PostDetailItemLayout;
import com.zenvora.soop.controls.CustomLayout.PostEdit.PostEditBottomMenuLayout;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.dialogs.ImgFileSelDialog;
import com.zenvora.soop.misc.ConstManager;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.OfflinePostTable;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.VideoInfo;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditActivity extends SuperActivity {
    NaviBarLayout lytNaviBar;
    TextView lblPlace;
    CustomButton btnPlace;
    ListView lstContent;
    PostEditBottomMenuLayout lytMenu;

    PostDetailArrayAdapter adapter;
    MainApplication app;

    ImgFileSelDialog imgSelDlg;
    /**
     * -1 means the next picked media becomes a new item; any other value is the index in
     * post.items whose media is replaced.
     */
    int index4ImgChange = -1;
    /**
     * Index of the item a new media item goes after; -1 appends at the end. It is computed when
     * the camera button is pressed, before any pruning.
     */
    int insertPos = -1;

    /**
     * Working copy that the screen edits and that uploadClicked sends or saves.
     */
    PostDetail post = new PostDetail();
    /**
     * Decoded post being edited; it stays null when writing, and its post_id identifies the server
     * post on upload.
     */
    Post post_edit;

    ArrayList<PostDetailItem> origin_items = new ArrayList<PostDetailItem>();
    ArrayList<PostDetailItem> items = new ArrayList<PostDetailItem>();
    /**
     * true writes a new post, false edits; it defaults to true when the extra is absent.
     */
    boolean writeOrEdit = true;
    public static final int GO_POST_ACT = 100;

    public static final String KEY_POST = "post";
    public static final String KEY_WRITE_EDIT = "write_edit";
    public static final String KEY_IS_OFFLINE = "offline";
    public static final String KEY_OFFLINE_POST_ID = "offline_post_id";

    boolean isOffline = false;
    /**
     * Empty means an offline post is saved as a new entry even in edit mode.
     */
    String offlinePostId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication) getApplication();

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            writeOrEdit = extras.getBoolean(KEY_WRITE_EDIT, true);
            isOffline = extras.getBoolean(KEY_IS_OFFLINE, false);
            offlinePostId = extras.getString(KEY_OFFLINE_POST_ID, "");
            if(writeOrEdit){
                post = new PostDetail();
            }
            else{
                String strPost = extras.getString(KEY_POST, "");
                if(!strPost.isEmpty()){
                    try {
                        post_edit = Post.decodeFromJSON(new JSONObject(strPost));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Items loaded for editing get their selection and validity listeners here; new
                // media items get them in addItem.
                post = Post.post2PostDetail(this, post_edit);
                for(int i=0;i<post.items.size();i++){
                    setupPostDetailItem(post.items.get(i));
                }
            }
        }

        // Comes after the extras are read, so post and the mode flags are set before the base
        // class handles the layout.
        super.onCreate(savedInstanceState, R.layout.activity_post_edit);
    }

    void updateView(){
        // An empty place name shows a prompt instead of a blank label.
        lblPlace.setText(post.pos_name.isEmpty() ? "위치를 추가해주세요" : post.pos_name);
        lytMenu.money = post.money;
        lytMenu.money_unit = post.money_unit;
        lytMenu.time = post.time;
        lytMenu.time_unit = post.time_unit;
        lytMenu.rate = post.avg_mark;
        // uploadClicked reads the units from the spinners, so they start at the post's units.
        lytMenu.spinnerMoney.setSelection(post.money_unit);
        lytMenu.spinnerTime.setSelection(post.time_unit);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup()
    {
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        lblPlace = (TextView) findViewById(R.id.lbl_place);
        btnPlace = (CustomButton) findViewById(R.id.btn_place);
        lstContent = (ListView)findViewById(R.id.lst_content);
        lytMenu = (PostEditBottomMenuLayout) findViewById(R.id.lyt_menu);

        // The dialog is built before the menu handlers that show it, and updateView comes last
        // because it needs the adapter from setupLst.
        setupImgFileSelDlg();
        setupNaviBar();
        setupLst();
        setupMenu();
        setupBtn();
        updateView();
    }

    void setupBtn(){
        btnPlace.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen place comes back under GO_POST_ACT and is read as a location in
                // onActivityResult.
                pushNewActivityAnimatedWithReqCode(PhotoAlbumActivity.class, GO_POST_ACT);
            }
        });
    }

    void setupNaviBar()
    {
        if(writeOrEdit)
            lytNaviBar.setRightBtnText("등록");
        else lytNaviBar.setRightBtnText("저장");

        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                uploadClicked();
            }
        });
    }

    void setupLst()
    {
        // Keeps at least one row in the list so there is something to type into.
        if(post.items == null || post.items.isEmpty())
            post.items.add(new PostDetailItem());
        // TYPE_EDIT is used when writing and for offline posts, whose texts are plain, and
        // TYPE_MODIFY (Base64 texts) when editing a post of the server.
        if(post_edit == null || isOffline)
            adapter = new PostDetailArrayAdapter(this, PostDetailArrayAdapter.TYPE_EDIT, post.items);
        else adapter = new PostDetailArrayAdapter(this, PostDetailArrayAdapter.TYPE_MODIFY, post.items);
        lstContent.setAdapter(adapter);
    }

    void setupMenu()
    {
        lytMenu.setOnCameraClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera always adds a new item, placed after the selected or text-focused item.
                index4ImgChange = -1;
                insertPos = getInsertPos();
                imgSelDlg.show();
            }
        });

        lytMenu.setOnGalleryClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery replaces the media of the selected item, so nothing happens without a
                // selection.
                if(getSelectedItemIndex() == -1){
                    return;
                }
                index4ImgChange = getSelectedItemIndex();
                imgSelDlg.show();
            }
        });

        lytMenu.setOnTrashClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if(getSelectedItemIndex() == -1){
                    return;
                }
                CustomAlertDialog alDlg = new CustomAlertDialog(PostEditActivity.this);
                alDlg.setData(PostEditActivity.this, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        // Clearing the media first records any server URLs for removal.
                        // removeInvalidItems then drops the item if nothing else keeps it valid.
                        PostDetailItem item = post.items.get(getSelectedItemIndex());
                        replacedItem(item);
                        removeInvalidItems();
                        if(post.items.size()==0){
                            post.items.add(new PostDetailItem());
                        }

                        adapter.notifyDataSetChanged();
                        lytMenu.showMainBar();
                    }

                    @Override
                    public void onNegativeClicked() {

                    }
                });

                alDlg.show();
            }
        });
    }

    private void setupImgFileSelDlg() {
        imgSelDlg = new ImgFileSelDialog(this);
        imgSelDlg.setData(this, "파일 선택", "동영상", "사진", new ImgFileSelDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked(ImgFileSelDialog dlg) {
                // The positive button opens the video picker; the negative button handles photos.
                dlg.selectVideo();
            }

            @Override
            public void onNegativeClicked(ImgFileSelDialog dlg) {
                // The camera switch of the settings takes the photo with the camera (result 0).
                if((app.setting.switch_state & Setting.SWCH_CAMERA) != 0) dlg.takePhoto(); else dlg.selectPhoto();
            }
        });
    }

    protected void fileSelected(String fileName){
        // A new item is added when no replacement target is set; otherwise the target item's media
        // is swapped in place.
        if(index4ImgChange == -1){
            PostDetailItem item = new PostDetailItem();
            // The fileIndicator prefix marks the URL as a local file, which isImgFile and
            // isVideoFile later tell apart from server URLs.
            item.imgUrl = PostDetailItem.fileIndicator+fileName;
            addItem(item);
        }
        else {
            PostDetailItem item = post.items.get(index4ImgChange);
            // replacedItem clears all three URLs first, so a photo that replaces a video leaves no
            // video or thumbnail behind.
            replacedItem(item);
            item.imgUrl = PostDetailItem.fileIndicator+fileName;
            adapter.notifyDataSetChanged();
        }
    }

    protected void videoSelected(VideoInfo info, String thumbFile){
        if(index4ImgChange == -1){
            PostDetailItem item = new PostDetailItem();
            item.videoUrl = PostDetailItem.fileIndicator+info.mVideoFilePath;
            item.thumbUrl = PostDetailItem.fileIndicator+thumbFile;
            addItem(item);
        }
        else{
            PostDetailItem item = post.items.get(index4ImgChange);
            replacedItem(item);

            item.imgUrl = "";
            item.videoUrl = PostDetailItem.fileIndicator+info.mVideoFilePath;
            item.thumbUrl = PostDetailItem.fileIndicator+thumbFile;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Server media URLs dropped during this edit; they are passed to CommManager.updatePost so the
     * server side can be told of them.
     */
    ArrayList<String> removedUrls = new ArrayList<String>();
    protected void replacedItem(PostDetailItem itemToRemain)
    {
        // Only URLs that are not local files are recorded, because unsent files have nothing to
        // remove. A video adds two URLs: its thumbnail, then the video itself.
        if(itemToRemain.isExistImg() & !itemToRemain.isImgFile())
            removedUrls.add(itemToRemain.imgUrl);
        if(itemToRemain.isExistVideo() & !itemToRemain.isVideoFile()){
            removedUrls.add(itemToRemain.thumbUrl);
            removedUrls.add(itemToRemain.videoUrl);
        }

        // Every URL is emptied, so a second call on the same item records nothing more.
        itemToRemain.imgUrl = "";
        itemToRemain.videoUrl = "";
        itemToRemain.thumbUrl = "";
    }

    void setupPostDetailItem(PostDetailItem item)
    {
        if(item == null)
            return;

        item.extraData.imgSelectListener = new PostDetailItemLayout.OnThumbImgSelectListener() {
            @Override
            public void onItemSelected(PostDetailItem item, ThumbLayout selThumb, boolean isSelect) {
                // The flag is read from the item after the toggle. A selection switches the menu
                // to the image bar, and a deselection switches back to the main bar.
                if(item.extraData.isThumbSelected)
                {
                    //한 아이템만 선택되어있게 한다
                    setItemsToggleState(item, false);
                    lytMenu.showImgBar();
                }
                else
                {
                    lytMenu.showMainBar();
                }
                adapter.notifyDataSetChanged();
            }
        };
        item.extraData.focusChangedListener = new PostDetailItemLayout.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(PostDetailItem item, View v, boolean hasFocus) {

            }
        };
        item.extraData.validListener = new PostDetailItemLayout.OnItemValidListener() {
            @Override
            public void onItemChangedIntoUseless() {
                // Pruning can empty the list, so an empty item is added back to keep one editable
                // row.
                removeInvalidItems();
                if(post.items.size()==0){
                    post.items.add(new PostDetailItem());
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    protected void addItem(PostDetailItem item)
    {
        //remove invalid items
        removeInvalidItems();
        setupPostDetailItem(item);
        if(insertPos == -1)
            post.items.add(item);
        else{
            try {
                // Inserting after insertPos fails when insertPos + 1 exceeds the size, and the
                // item is then appended. Example: insertPos 2 with 2 items left tries index 3,
                // which throws, so the item goes to the end.
                post.items.add(insertPos + 1, item);
            } catch (Exception ex) {
                post.items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    int getInsertPos(){
        // A selected thumbnail takes precedence over a focused text; -1 from both means append.
        if(getSelectedItemIndex() == -1){
            return getTxtFocusedItemIndex();
        }
        else return getSelectedItemIndex();
    }

    int getTxtFocusedItemIndex()
    {
        for(int i=0; i<post.items.size(); i++) {
            if (post.items.get(i).extraData.isTxtFocused)
                return i;
        }

        return -1;
    }

    int getSelectedItemIndex()
    {
        for(int i=0; i<post.items.size(); i++) {
            if (post.items.get(i).extraData.isThumbSelected)
                return i;
        }

        return -1;
    }

    void setItemsToggleState(PostDetailItem item, boolean isSelect)
    {
        for(int i=0; i<post.items.size(); i++) {
            // Items are compared by reference, so every item except the given one gets the state.
            if(item != post.items.get(i))
                post.items.get(i).extraData.isThumbSelected = isSelect;
        }
    }

    void removeInvalidItems()
    {
        boolean isChanged;
        int n = post.items.size();
        // After each removal the scan restarts from index 0, so shifted indices are never skipped.
        // Example: [valid, invalid, invalid] removes index 1 twice, then one clean pass ends the
        // loop.
        do {
            isChanged = false;
            for (int i = 0; i < n; i++) {
                PostDetailItem item = post.items.get(i);
                if (!item.isValid()) {
                    post.items.remove(i);

                    n = post.items.size();
                    isChanged = true;
                    break;
                }
            }
        } while(isChanged);
    }

    void uploadClicked(){
        if(!checkInput())
            return;

        // The menu values and the spinner positions are copied into post only here, right before
        // saving or sending.
        post.avg_mark = (float)lytMenu.rate;
        post.time = lytMenu.time;
        post.money = lytMenu.money;
        post.time_unit = lytMenu.spinnerTime.getSelectedItemPosition();
        post.money_unit = lytMenu.spinnerMoney.getSelectedItemPosition();
        if(isOffline){
            Post offlinePost;
            offlinePost = new Post();
            offlinePost.avg_mark = post.avg_mark;
            // The display strings join the number and the unit text, while the _val and _unit
            // fields keep the parts. Example: time 3 with unit index 1 gives "3" plus
            // timeUnitStrs[1].
            offlinePost.time = post.time + ConstManager.timeUnitStrs[post.time_unit];
            offlinePost.cost = post.money + ConstManager.moneyUnitStrs[post.money_unit];
            offlinePost.time_val = post.time;
            offlinePost.cost_val = post.money;
            offlinePost.time_unit = post.time_unit;
            offlinePost.cost_unit = post.money_unit;
            offlinePost.pos_x = post.pos_x;
            offlinePost.pos_y = post.pos_y;
            offlinePost.pos_name = post.pos_name;
            offlinePost.items.addAll(post.items);
            offlinePost.content = offlinePost.makeContentFromItems();
            offlinePost.is_offline = true;
            offlinePost.user_id = app.userInfo.userId;
            offlinePost.nick_name = app.userInfo.nick;
            offlinePost.profile_image = app.userInfo.profileUrl;
            offlinePost.date = Util.getDateStrExceptTime(new Date());
            // A new offline post is saved when writing, or when editing without a known offline
            // id; otherwise the stored post with that id is overwritten.
            if(writeOrEdit || offlinePostId.isEmpty()){
                //save offline
                String postId = OfflineManager.savePost(offlinePost);
                if(postId.isEmpty()){
                    Toast.makeText(this, R.string.offline_post_write_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new table is built from app.postTable with the id added, and app.postTable is
                // replaced only after the table is saved.
                OfflinePostTable table = new OfflinePostTable(app.postTable);
                table.addItem(postId);
                if(!OfflineManager.savePostTable(table)){
                    // If saving the table fails, the saved post file is deleted, so no post is
                    // left that the table does not list.
                    OfflineManager.delPost(postId);
                    Toast.makeText(this, R.string.offline_post_write_failed, Toast.LENGTH_SHORT).show();
                }
                else{
                    app.postTable = table;
                    popOverCurActivityAnimated();
                }
            }
            else{
                //update offline
                if(OfflineManager.updatePost(offlinePost, offlinePostId)){
                    Toast.makeText(this, R.string.offline_post_edit_successed, Toast.LENGTH_SHORT).show();
                    popOverCurActivityAnimated();
                }
                else{
                    Toast.makeText(this, R.string.offline_post_edit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else{
            // The upload button stays disabled until the delegate reports back, which stops
            // duplicate submissions. If the userId or post_id check below fails, no request is
            // sent and the delegate is told of the failure at once.
            lytNaviBar.setRightBtnEnabled(false);
            startProgress();
            if(writeOrEdit){
                //upload write
                if(app.userInfo.userId > 0)
                    CommManager.uploadPost(delegate, app.userInfo.userId, post);
                else delegate.operateResult(CommErrMgr.ERRCODE_PARAM, "로그인 정보가 없습니다.");
            }
            else{
                //upload edit
                if(post_edit.post_id > 0){
                    CommManager.updatePost(delegate, post_edit.post_id, post, removedUrls);
                }
                else delegate.operateResult(CommErrMgr.ERRCODE_PARAM, "Post 정보가 없습니다.");
            }
        }
    }

    boolean checkInput(){
        // Only a post made of exactly one invalid item is rejected as empty.
        if(post.items.size() == 1 && !post.items.get(0).isValid()){
            Toast.makeText(this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    CommDelegate delegate = new CommDelegate(){
        @Override
        public void operateResult(int nRetCode, String strRetMsg) {
            // Each result, success or failure, re-enables the upload button and stops the progress
            // shown in uploadClicked.
            super.operateResult(nRetCode, strRetMsg);
            lytNaviBar.setRightBtnEnabled(true);
            stopProgress();
            // Any failure shows the server message and leaves the screen open, so the user can
            // retry.
            if(nRetCode == CommErrMgr.ERRCODE_NONE){
                // The success toast uses the application context, since the activity is popped
                // right after.
                if(writeOrEdit)
                    Toast.makeText(app.getApplicationContext(), "Post작성이 성공하였습니다.", Toast.LENGTH_SHORT).show();
                else Toast.makeText(app.getApplicationContext(), "Post수정이 성공하였습니다.", Toast.LENGTH_SHORT).show();
                popOverCurActivityAnimated();
            }
            else Toast.makeText(PostEditActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or location screen changes nothing.
        if(resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode){
            case 1:{
                // photo picked from gallery
                if(data == null)
                    return;

                Uri selectedImage = data.getData();
                String path = ImgFileSelDialog.convertImageUriToFile(this, selectedImage);
                fileSelected(path);

                break;
            }
            case 0:{
                // photo taken with camera
                String path = imgSelDlg.currentPhotoPath;
                fileSelected(path);
                break;
            }
            case 2:{
                // video selected
                if(data == null)
                    return;
                VideoInfo videoInfo = data.getParcelableExtra(VideoAlbumActivity.KEY_VIDEO_RET);
                String strThumbFileName = data.getStringExtra(VideoAlbumActivity.KEY_THUMB_RET);
                videoSelected(videoInfo, strThumbFileName);
                break;
            }
            case GO_POST_ACT:
            {
                // The location screen returns the address, latitude and longitude as extras.
                post.pos_name = data.getStringExtra("gps_pos_addr");
                Double lat = data.getDoubleExtra("gps_pos_lat", 0.0);
                Double lon = data.getDoubleExtra("gps_pos_lon", 0.0);
                // getDoubleExtra returns the 0.0 default when the extra was stored as a float, so
                // both zeros trigger a second read as floats. Example: latitude put as the float
                // 37.5 reads 0.0 as a double, then 37.5 as a float.
                if(lat == 0.0 && lon == 0.0){
                    post.pos_x = data.getFloatExtra("gps_pos_lat", 0.0f);
                    post.pos_y = data.getFloatExtra("gps_pos_lon", 0.0f);
                }
                else{
                    post.pos_x = lat.floatValue();
                    post.pos_y = lon.floatValue();
                }

                // Without an address, the label is built from the coordinates so the place row is
                // never blank.
                if(post.pos_name == null || post.pos_name.equals("")){
                    post.pos_name = "위도:" + post.pos_x + "경도:" + post.pos_y;
                }
                lblPlace.setText(post.pos_name);
            }
        }
    }
}
