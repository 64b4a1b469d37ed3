/*
 * Shows one soop in one of two modes chosen by intent extras: a detail mode with hashtags,
 * horizontal post cards and a map, or a chatting mode with a message list, a text input and the
 * same map. updateView starts each load through the shared delegate. soopListResult and
 * chattingItemListResult each follow up with getSoopInfo, whose result fills posts, tags and the
 * map. Markers are drawn once both the GoogleMap and the posts are available, whichever comes
 * second, and each post's postTag links it to its marker. Menu actions go through MenuDialog and
 * their own delegates, and a broadcast reloads the screen between onResume and onStop.
 */
package com.zenvora.soop.activities.Soop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.InviteActivity;
import com.zenvora.soop.adapters.MsgArrayAdapter;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.Msg.TxtInputBottomLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Tag.TagViewLayout;
import com.zenvora.soop.controls.ListView.HListView;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.dialogs.MenuDialog;
import com.zenvora.soop.dialogs.PostDetailDialog;
import com.zenvora.soop.map.MapListView;
import com.zenvora.soop.structs.MsgItem;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoopDetailActivity extends SuperActivity implements OnMapReadyCallback {
    MapListView map1;
    GridLayout gridTag;
    HListView hsvTag;
    MaskLayout lytMask;
    LinearLayout lytChatting;
    TxtInputBottomLayout lytInput;
    ListView lstMsg;
    RelativeLayout lytMain;
    NaviBarLayout lytNaviBar;

    MenuDialog menuDlg;

    PostDetailDialog detailDlg;

    private BroadcastReceiver mReceiver = null;

    MsgArrayAdapter msgArrayAdapter;
    ArrayList<MsgItem> msgItems = new ArrayList<>();
    ArrayList<Post> posts = new ArrayList<>();

    PostArrayAdapter postAdapter;

    public static final String KEY_SOOP_ID = "soop_id";
    public static final String KEY_DETAIL_OR_CHATTING = "detail_or_chatting";
    public static final String BROADCAST_MESSAGE = "soopdetail.broadcastreceiver.update";
    public static final String KEY_SOOP = "soop";
    public static final String KEY_USER_ID = "user_id";

    /**
     * true selects the detail layout and getSoopItem loading; false selects the chatting layout,
     * the menu button and getChattingList loading.
     */
    boolean isDetailOrChatting = true;
    /**
     * The soop owner's id as passed in the extras; menuClicked compares it with the signed-in
     * user, and reportClicked sends it as the reported user.
     */
    int user_id = -1;
    int soop_id = -1;

    /**
     * Replaced by the decoded KEY_SOOP extra when one is given, and then filled field by field in
     * soopListResult.
     */
    SoopDetail soopDetail = new SoopDetail();
    MainApplication app;

    /**
     * Parallel lists built in addMarker: markers.get(k) is the marker for markerPosts.get(k), and
     * a post's postTag is k + 1.
     */
    List<Marker> markers=new ArrayList<>();
    List<Post> markerPosts=new ArrayList<>();
    /**
     * The post whose marker currently has the selected icon; compared by reference in selectPost.
     */
    private Post selPost;

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    public SoopDetail getSoopDetail() {
        return soopDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before the layout is set up, so that the mode and ids are already in
        // place when setup and updateView use them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDetailOrChatting = bundle.getBoolean(KEY_DETAIL_OR_CHATTING, true);
            soop_id = bundle.getInt(KEY_SOOP_ID, -1);
            user_id = bundle.getInt(KEY_USER_ID, -1);

            // A missing or empty KEY_SOOP leaves the default SoopDetail. If parsing throws, the
            // exception is only printed and soopDetail keeps its previous instance.
            if (bundle.getString(KEY_SOOP) != null) {
                if (!bundle.getString(KEY_SOOP).isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(bundle.getString(KEY_SOOP, ""));
                        soopDetail = SoopDetail.decodeFromJSON(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        app = (MainApplication) getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_soop_detail);

        // lytNaviBar is assigned in setup(), so this line relies on setup having run during
        // super.onCreate.
        lytNaviBar.setLeftTitle(true);
        if (soopDetail != null) {
            if (soopDetail.type == 0) {
                lytNaviBar.setTitle("SooP HERE");
            } else {
                lytNaviBar.setTitle("Plan SooP");
            }
        }

        // The map loads asynchronously; onMapReady stores the GoogleMap, and addMarker cannot run
        // until it has.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onStop. The null check inside registerReceiver keeps a
        // second onResume without an onStop from registering twice.
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    /**
     * The view lookups must come first, because every setup step and update below uses these
     * fields.
     */
    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lytMain = (RelativeLayout) findViewById(R.id.lyt_main);
        map1 = (MapListView) findViewById(R.id.map_1);
        gridTag = (GridLayout) findViewById(R.id.grid_tag);
        hsvTag = (HListView) findViewById(R.id.hsv_tag);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);
        lytChatting = (LinearLayout) findViewById(R.id.lyt_chatting);
        lytInput = (TxtInputBottomLayout) findViewById(R.id.lyt_input);
        lstMsg = (ListView) findViewById(R.id.lst_msg);

        setupNaviBar();
        setupPostCards();
        setupChatting();
        setupInput();
        setupMenu();
        setupMap();

        update();

        // Created after the views so postListResult can show a fetched post in it while in
        // chatting mode.
        detailDlg = new PostDetailDialog(this);
    }

    void setupMap() {
        map1.setListener(new MapListView.OnPostClickedListener() {
            @Override
            public void OnPostClicked(Post post) {
                // In detail mode a tapped post opens PostDetailActivity. In chatting mode it is
                // fetched by id for the signed-in user, and postListResult shows it in detailDlg.
                if (isDetailOrChatting) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
                    // Only offline posts carry their full JSON in the bundle; the others pass only
                    // the id.
                    if (post.is_offline)  {
                        bundle.putString(PostDetailActivity.KEY_POST, post.encodeToJSON().toString());
                    }
                    pushNewActivityAnimated(PostDetailActivity.class, bundle, 7);
                } else {
                    startProgress();
                    CommManager.getPost(delegate, post.post_id, app.userInfo.userId);
                }
            }
        });
    }

    void setupNaviBar() {
        // The menu button is installed only in chatting mode, so the menu and its actions are
        // reachable only there.
        if (!isDetailOrChatting) {
            lytNaviBar.setTitle("Plan SooP");
            lytNaviBar.setRightBtnType(NaviBarLayout.RIGHTBTN_TYPE_MENU);
            lytNaviBar.setOnMenuClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View view) {
                    menuClicked();
                }
            });
        }
    }

    /**
     * Each menu id is one of MenuDialog's MENU_ bits; menuClicked passes a mask of them.
     */
    void setupMenu() {
        menuDlg = new MenuDialog(this);
        menuDlg.setOnItemClickListener(new MenuDialog.OnMenuItemClickListener() {
            @Override
            public void onClicked(int menuId) {
                // The dialog is dismissed before the action runs, so any dialog or activity opened
                // by the action shows on top.
                menuDlg.dismiss();
                if (menuId == MenuDialog.MENU_EDIT) {
                    editClicked();
                } else if (menuId == MenuDialog.MENU_DEL) {
                    delClicked();
                } else if (menuId == MenuDialog.MENU_INVITE) {
                    inviteClicked();
                } else if (menuId == MenuDialog.MENU_FORCE_QUITE) {
                    forceQuitClicked();
                } else if (menuId == MenuDialog.MENU_REPORT) {
                    reportClicked();
                }
            }
        });
    }

    void editClicked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SoopEditActivity.KEY_WRITE_OR_EDIT, false);
        // The current soopDetail is passed as JSON with KEY_WRITE_OR_EDIT false, so the editor
        // starts from this soop.
        bundle.putString(SoopEditActivity.KEY_SOOP, soopDetail.encodeToJSON().toString());
        pushNewActivityAnimated(SoopEditActivity.class, bundle, 6);
    }

    void delClicked() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setData(this, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked() {
                // No progress indicator is started here; del_delegate closes the screen on
                // success.
                CommManager.deleteSoop(del_delegate, soop_id, ((MainApplication) getApplication()).userInfo.userId);
            }

            @Override
            public void onNegativeClicked() {

            }
        });
        dialog.show();
    }

    void inviteClicked() {
        // In detail mode this returns without opening InviteActivity.
        if (isDetailOrChatting) return;
        Bundle bundle = new Bundle();
        bundle.putInt(InviteActivity.KEY_PSOOP_ID, soop_id);
        pushNewActivityAnimated(InviteActivity.class, bundle);
    }

    void forceQuitClicked() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setData(this, "모두 퇴장 시키겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked() {
                MainApplication app = (MainApplication) getApplication();
                startProgress();
                // The progress started here is stopped in force_quit_delegate, on both success and
                // failure.
                CommManager.forcePSoopExit(force_quit_delegate, app.userInfo.userId, soop_id);
            }

            @Override
            public void onNegativeClicked() {

            }
        });
        dialog.show();
    }

    void reportClicked() {
        Bundle bundle = new Bundle();
        bundle.putInt(ReportActivity.KEY_REPORT_USER_ID, user_id);
        // The soop is identified by soop_id as the reported item, and its owner by user_id.
        bundle.putInt(ReportActivity.KEY_TYPE, 0);
        bundle.putInt(ReportActivity.KEY_ITEM_ID, soop_id);
        pushNewActivityAnimated(ReportActivity.class, bundle);
    }

    /**
     * The owner gets edit and delete. When open_scope is 2, the owner also gets invite and force
     * quit. Anyone else gets report only. Nothing is shown when there is no signed-in user.
     */
    void menuClicked() {
        // menuDlg is created in setupMenu, so before setup it is null and a tap does nothing.
        if (menuDlg == null) return;
        UserInfo user = ((MainApplication) getApplication()).userInfo;
        if (user != null) {
            if (user.userId == user_id) {
                if (soopDetail.open_scope == 2) {
                    // The menu ids are OR-ed into one mask. For example, an owner with open_scope
                    // 2 gets all four owner items, and with open_scope 1 only edit and delete.
                    menuDlg.setData(this, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL | MenuDialog.MENU_INVITE | MenuDialog.MENU_FORCE_QUITE);
                } else {
                    menuDlg.setData(this, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL);
                }
            } else {
                menuDlg.setData(this, MenuDialog.MENU_REPORT);
            }

            menuDlg.show();
        }
    }

    void update() {
        // In chatting mode only lytChatting is made visible; lytMain keeps whatever visibility the
        // layout gave it.
        if (isDetailOrChatting) {
            lytMain.setVisibility(View.VISIBLE);
            lytChatting.setVisibility(View.GONE);
        } else {
            lytChatting.setVisibility(View.VISIBLE);
        }

        // The title is set again here because soopDetail.type can change after onCreate, once
        // soopListResult fills it in.
        if (soopDetail != null) {
            if (soopDetail.type == 0) {
                lytNaviBar.setTitle("SooP HERE");
            } else {
                lytNaviBar.setTitle("Plan SooP");
            }
        }
    }

    public void updateView() {
        // The mask and progress stay up until a result callback hides the mask or replaces its
        // text with the network error.
        lytMask.show("");
        startProgress();
        if (isDetailOrChatting) {
            CommManager.getSoopItem(delegate, soop_id);
        } else {
            CommManager.getChattingList(delegate, soop_id);
        }
    }

    private void updateTag(ArrayList<String> tags) {
        TagViewLayout.Builder builder = new TagViewLayout.Builder(this);
        // Old tags are removed first, so each call replaces the grid rather than appending to it.
        gridTag.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TagViewLayout view = builder.setTag(tags.get(i)).create();
            gridTag.addView(view);
        }
    }

    private void setupPostCards() {
        // The adapter keeps a reference to posts, so later clear and addAll calls on this list,
        // followed by notifyDataSetChanged, change the cards.
        posts.clear();
        postAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_SOOP_CARD, posts);
        hsvTag.setAdapter(postAdapter);
        postAdapter.setOnPostCheckedListener(new PostArrayAdapter.OnPostCheckedListener() {
            @Override
            public void onChecked(Post post) {

            }

            @Override
            public void onSelectedPost(Post post) {
                // Selecting a card highlights its marker; selecting the same card again opens the
                // post.
                selectPost(post);
            }
        });
    }

    private void setupChatting() {
        msgItems.clear();
        // Like the post cards, the adapter shares msgItems, which chattingItemListResult refills
        // in place.
        msgArrayAdapter = new MsgArrayAdapter(this, MsgArrayAdapter.TYPE_CHATTING, msgItems);
        lstMsg.setAdapter(msgArrayAdapter);
    }

    void setupInput() {
        lytInput.setOnSendClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                if (lytInput.getContent().isEmpty()) {
                    Toast.makeText(SoopDetailActivity.this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The send button stays disabled until operateResult runs, which blocks a second
                // send while the first is pending.
                lytInput.setBtnSendEnabled(false);
                // The message text is Base64-encoded by Util before it is sent.
                CommManager.sendChatting(delegate, app.userInfo.userId, soop_id, Util.getBase64String(lytInput.getContent()));
            }
        });
        lytInput.setHintText("글을 입력하세요");
    }

    /**
     * Reorders posts to follow the comma-separated post_ids. Ids that match no loaded post are
     * dropped, and posts not listed are removed. An empty post_ids, as when no order is known,
     * leaves the posts as they are; a non-numeric entry makes parseInt throw.
     */
    void procPostOrdering() {
        if (soopDetail.post_ids.isEmpty()) return;
        // Example: post_ids "5,3" with loaded posts 3, 5 and 7 gives posts in the order 5, 3; post
        // 7 is removed.
        String[] array = soopDetail.post_ids.split(",");
        ArrayList<Post> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            int id = Integer.parseInt(array[i]);
            for (int j = 0; j < posts.size(); j++) {
                if (id == posts.get(j).post_id) {
                    list.add(posts.get(j));
                    break;
                }
            }
        }
        posts.clear();
        posts.addAll(list);
    }

    /**
     * Stays true until the first successful soopInfoResult. onMapReady checks it so that markers
     * are not drawn before posts have loaded.
     */
    boolean isFirst=true;
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void soopListResult(int result, String message, ArrayList<Soop> soops) {
            super.soopListResult(result, message, soops);
            if (result == CommErrMgr.ERRCODE_NONE) {
                // Only the first soop in the list is used. tags is reset to "" because the tags
                // come separately in soopInfoResult.
                if (!soops.isEmpty()) {
                    Soop soop = soops.get(0);
                    soopDetail.open_scope = soop.open_scope;
                    soopDetail.tags = "";
                    soopDetail.type = soop.type;
                    soopDetail.soop_id = soop_id;
                    soopDetail.title = soop.title;
                    soopDetail.post_ids = soop.post_ids;
                    soopDetail.map_zoom = soop.map_zoom;
                }
            }

            // getSoopInfo runs whether or not the list succeeded, so the posts and tags load
            // either way.
            CommManager.getSoopInfo(delegate, soop_id, app.userInfo.userId);
        }

        @Override
        public void soopInfoResult(int result, String message, ArrayList<String> tags, ArrayList<Post> posts) {
            super.soopInfoResult(result, message, tags, posts);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                lytMask.hide();
                ArrayList<String> updateTags = new ArrayList<>();
                // Each tag string may hold several comma-separated tags. For example, ["a,b", "c"]
                // becomes "#a", "#b", "#c".
                for (int i = 0; i < tags.size(); i++) {
                    String[] array = tags.get(i).split(",");
                    for (int j = 0; j < array.length; j++) {
                        updateTags.add("#" + array[j]);
                    }
                }

                // Both modes load the posts into the map. Only detail mode shows the tags and
                // refreshes the card adapter; chatting mode hides both strips.
                if (isDetailOrChatting) {
                    updateTag(updateTags);
                    SoopDetailActivity.this.posts.clear();
                    SoopDetailActivity.this.posts.addAll(posts);
                    postAdapter.notifyDataSetChanged();
                    map1.init(SoopDetailActivity.this, SoopDetailActivity.this.posts);
                } else {
                    SoopDetailActivity.this.posts.clear();
                    SoopDetailActivity.this.posts.addAll(posts);
                    map1.init(SoopDetailActivity.this, SoopDetailActivity.this.posts);
                    gridTag.setVisibility(View.GONE);
                    hsvTag.setVisibility(View.GONE);
                }

                update();
                // The ordering runs after map1.init but before addMarker, so the numbered markers
                // follow the post_ids order.
                procPostOrdering();

                if(isFirst) {
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
                    mapFragment.getMapAsync(SoopDetailActivity.this);
                    // addMarker uses googleMap right away. While the map is still loading,
                    // onMapReady adds the markers once it is ready.
                    if(googleMap != null) addMarker();
                    isFirst=false;
                }
            } else {
                // On failure, detail mode empties the tags and cards, and both modes show the
                // error on the mask before startLogoActivity is called.
                if (isDetailOrChatting) {
                    ArrayList<String> updateTags = new ArrayList<>();
                    updateTag(updateTags);
                    SoopDetailActivity.this.posts.clear();
                    postAdapter.notifyDataSetChanged();
                }

                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(SoopDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void chattingItemListResult(int result, String message, ArrayList<MsgItem> msgItems) {
            super.chattingItemListResult(result, message, msgItems);
            if (result == CommErrMgr.ERRCODE_NONE) {
                SoopDetailActivity.this.msgItems.clear();
                // Messages are grouped by date through MsgItem.groupByDate, with the signed-in
                // user's id passed in, before they replace the list.
                SoopDetailActivity.this.msgItems.addAll(MsgItem.groupByDate(msgItems, ((MainApplication) getApplication()).userInfo.userId));
                msgArrayAdapter.notifyDataSetChanged();
                msgListViewScrollToEnd();

                // After the messages load, the chain continues with getSoopInfo, just as in detail
                // mode. The progress stays up until that result arrives.
                CommManager.getSoopInfo(delegate, soop_id, app.userInfo.userId);
            } else {
                stopProgress();
                SoopDetailActivity.this.msgItems.clear();
                msgArrayAdapter.notifyDataSetChanged();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(SoopDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            // This delegate's operateResult handles sent chat messages, so the send button is
            // re-enabled whatever the result.
            lytInput.setBtnSendEnabled(true);
            if (result == CommErrMgr.ERRCODE_NONE) {
                lytInput.setContent("");
                Toast.makeText(SoopDetailActivity.this, "전송하였습니다.", Toast.LENGTH_SHORT).show();
                // On success the whole screen is reloaded through updateView, which brings in the
                // new message.
                updateView();
            } else {
                Toast.makeText(SoopDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void postListResult(int result, String message, ArrayList<Post> posts) {
            super.postListResult(result, message, posts);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                if (!posts.isEmpty()) {
                    // Only the first returned post is shown; an empty list shows nothing.
                    detailDlg.setData(SoopDetailActivity.this, posts.get(0));
                    detailDlg.show();
                }
            } else {
                Toast.makeText(SoopDetailActivity.this.app, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    void msgListViewScrollToEnd() {
        // Scrolls to the last row, at index size - 1. With an empty list the position passed is
        // -1.
        lstMsg.smoothScrollToPosition(msgItems.size() - 1);
    }

    CommDelegate del_delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            if (result == CommErrMgr.ERRCODE_NONE) {
                Toast.makeText(app, "삭제가 성공하였습니다.", Toast.LENGTH_SHORT).show();
                // On success this screen is closed; on failure it stays open and shows the server
                // message.
                popOverCurActivityAnimated();
            } else {
                Toast.makeText(SoopDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    CommDelegate force_quit_delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            // Stops the progress started in forceQuitClicked, whatever the result.
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                Toast.makeText(app, "조작이 성공하였습니다.", Toast.LENGTH_SHORT).show();
                popOverCurActivityAnimated();
            } else {
                Toast.makeText(SoopDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void addMarker() {
        // Requires googleMap to be set, since createMarker and moveCamera use it. With no posts
        // the camera is left as it is.
        if(posts.isEmpty()) return;

        float lat=0, lng=0;
        float total_lat=0;
        float total_lng=0;
        float min_lat=0;
        float max_lat=0;
        float min_lng=0;
        float max_lng=0;

        int cnt = 0;
        for(int i = 0; i < posts.size(); i++) {
            // A post gets its own marker only if it has a place name and both coordinates are
            // neither -1 nor 0. pos_x is used as the latitude and pos_y as the longitude.
            if(posts.get(i).pos_x != -1 && posts.get(i).pos_y != -1 && posts.get(i).pos_x != 0 && posts.get(i).pos_y != 0 && !posts.get(i).pos_name.isEmpty()) {
                cnt++;
                total_lat += posts.get(i).pos_x;
                total_lng += posts.get(i).pos_y;
                // lat and lng hold the running mean of the marked positions. For example, two
                // posts at latitudes 37.5 and 37.7 give lat 37.6; with one post, lat is that
                // post's own latitude.
                lat = total_lat / cnt;
                lng = total_lng / cnt;

                if ( min_lat > posts.get(i).pos_x ) min_lat = posts.get(i).pos_x;
                if ( max_lat < posts.get(i).pos_x ) max_lat = posts.get(i).pos_x;

                if ( min_lng > posts.get(i).pos_y ) min_lng = posts.get(i).pos_y;
                if ( max_lng < posts.get(i).pos_y ) max_lng = posts.get(i).pos_y;

                int markIndex = Util.getMapIndex(posts, cnt);
                // postTag is 1-based and counts only marked posts. It is the number drawn on the
                // marker and the index into markers, plus one. For example, if the second of three
                // posts is skipped, the first gets 1 and the third gets 2.
                posts.get(i).postTag = cnt;

                // The marker icon is a rendered layout: measured at its natural size with
                // UNSPECIFIED specs, laid out at that size, then copied from its drawing cache
                // into a Bitmap.
                View markerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_soop_edit_marker, null);
                TextView lblMarkerSooPNum = (TextView)markerView.findViewById(R.id.tv_soop_post_num);
                lblMarkerSooPNum.setText(cnt + "");

                markerView.setDrawingCacheEnabled(true);
                int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                markerView.measure(measureWidth, measureHeight);
                int measuredWidth = markerView.getMeasuredWidth();
                int measuredHeight = markerView.getMeasuredHeight();
                markerView.layout(0, 0, measuredWidth, measuredHeight);
                markerView.buildDrawingCache(true);
                Bitmap b = Bitmap.createBitmap(markerView.getDrawingCache());
                markerView.setDrawingCacheEnabled(false);

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, bao);

                // Adding to markers and markerPosts in the same step keeps the two lists in the
                // same order as the postTag numbers.
                markers.add(createMarker(posts.get(i).pos_x, posts.get(i).pos_y, i + "", posts.get(i).content, markIndex, b));
                markerPosts.add(posts.get(i));
            }
        }

        // posts without a place name share the marker number of a post at the same position
        for(int i = 0; i < posts.size(); i++) {
            // A post with no place name gets the postTag of the first marked post at exactly the
            // same coordinates. With no match its postTag is left unchanged.
            if(posts.get(i).pos_x != -1 && posts.get(i).pos_y != -1 && posts.get(i).pos_x != 0 && posts.get(i).pos_y != 0 && posts.get(i).pos_name.isEmpty()) {
                for(int n = 0; n < markerPosts.size(); n++) {
                    Post buf_post = markerPosts.get(n);
                    if(posts.get(i).pos_x == buf_post.pos_x && posts.get(i).pos_y == buf_post.pos_y) {
                        posts.get(i).postTag = buf_post.postTag;
                        break;
                    }
                }
            }
        }

        // A single marker gets a centred camera at the soop's saved zoom. Several markers get a
        // camera that fits them all with 100 px padding; with none the camera stays.
        if(cnt == 1) {
            CameraUpdate update=CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(lat, lng), (float) soopDetail.map_zoom);
            googleMap.moveCamera(update);
        } else if(cnt > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(update);
        }
    }

    private com.google.android.gms.maps.model.Marker createMarker(double latitude, double longitude, String title, String snippet, int mapIndex, Bitmap b) {
        com.google.android.gms.maps.model.Marker marker =  googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(b)));
        // The tag holds the value from Util.getMapIndex. The title and snippet arguments are not
        // applied to the marker.
        marker.setTag(mapIndex);

        return marker;
    }

    /**
     * Builds the same bundle as the map's detail-mode post click, with the full JSON for offline
     * posts only.
     */
    private void goToPostDetail(Post post) {
        Bundle bundle = new Bundle();
        bundle.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
        if (post.is_offline)  {
            bundle.putString(PostDetailActivity.KEY_POST, post.encodeToJSON().toString());
        }
        pushNewActivityAnimated(PostDetailActivity.class, bundle, 7);
    }

    /**
     * A second tap on the selected post opens it. Otherwise the previous marker is redrawn with
     * the normal layout, and this one with the selected layout. A post without a marker
     * (postTag 0) is only remembered.
     */
    private void selectPost(Post post) {
        // The check is by reference, so a second selection of the same Post object opens it
        // instead of redrawing the marker.
        if(selPost != null && selPost == post) {
            goToPostDetail(post);
            return;
        }

        if(selPost != null && selPost.postTag > 0) {
            // The previous post's marker is found at postTag - 1 and redrawn with the normal
            // marker layout, keeping its number.
            com.google.android.gms.maps.model.Marker marker = markers.get(selPost.postTag - 1);

            View markerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_soop_edit_marker, null);
            TextView lblMarkerSooPNum = (TextView)markerView.findViewById(R.id.tv_soop_post_num);
            lblMarkerSooPNum.setText(selPost.postTag + "");

            markerView.setDrawingCacheEnabled(true);
            int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            markerView.measure(measureWidth, measureHeight);
            int measuredWidth = markerView.getMeasuredWidth();
            int measuredHeight = markerView.getMeasuredHeight();
            markerView.layout(0, 0, measuredWidth, measuredHeight);
            markerView.buildDrawingCache(true);
            Bitmap b = Bitmap.createBitmap(markerView.getDrawingCache());
            markerView.setDrawingCacheEnabled(false);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, bao);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
        }

        // A post with postTag 0, which has no marker, becomes selected with no marker change.
        // Example: selecting a card whose post has postTag 2 gives markers.get(1) the selected
        // icon.
        if(post.postTag == 0) { selPost = post; return; }
        com.google.android.gms.maps.model.Marker marker = markers.get(post.postTag - 1);

        View markerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_soop_sel_marker, null);
        TextView lblMarkerSooPNum = (TextView)markerView.findViewById(R.id.tv_soop_post_num);
        lblMarkerSooPNum.setText(post.postTag + "");

        markerView.setDrawingCacheEnabled(true);
        int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        markerView.measure(measureWidth, measureHeight);
        int measuredWidth = markerView.getMeasuredWidth();
        int measuredHeight = markerView.getMeasuredHeight();
        markerView.layout(0, 0, measuredWidth, measuredHeight);
        markerView.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(markerView.getDrawingCache());
        markerView.setDrawingCacheEnabled(false);

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, bao);

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));

        selPost = post;
    }

    private GoogleMap googleMap;

    @Override
    public void onMapReady(GoogleMap g) {
        googleMap=g;
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                // Returning false lets the map keep its default marker tap behaviour.
                return false;
            }
        });

        // 3D buildings are turned off for this map.
        googleMap.setBuildingsEnabled(false);
        // The soop's posts arrived before the map was ready: their markers are added now.
        if(!isFirst && markers.isEmpty()) addMarker();
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            // The field is cleared after unregistering, so a later onResume creates and registers
            // a new receiver.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void registerReceiver() {
        // This private no-argument method is separate from the inherited
        // registerReceiver(receiver, filter), which it calls below.
        if (mReceiver != null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_MESSAGE);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){
                // Any broadcast with this action reloads the soop through updateView, using the
                // current mode.
                if (intent.getAction().equals(BROADCAST_MESSAGE)) {
                    updateView();
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

}
