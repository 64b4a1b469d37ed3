/*
 * Runs a screen that creates a SooP or edits an existing one: a title, a visibility scope, up to
 * five tags, and a set of posts shown both on a Google map and in a horizontal card list. onCreate
 * reads the mode and the SooP JSON from the intent extras. In edit mode, initializeActivity loads
 * tags and posts from the server; in write mode it starts empty. In both modes a banner advert
 * request is then chained to a popup advert request. Saving validates the input, copies the form
 * into the shared soop object, snapshots the map to a file and sends a write or update, then
 * writes a location for each post whose pos_name is empty, counting replies until all have
 * succeeded. Posts picked in PostSelectActivity return through onActivityResult and become
 * numbered markers, and tapping a marker copies its position onto the checked post.
 */
package com.zenvora.soop.activities.Other.SoopEdit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.adapters.SpinnerArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Advertise.AdvertiseLayout;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.EditText.BaseEditText;
import com.zenvora.soop.controls.ListView.HListView;
import com.zenvora.soop.controls.TextView.BabushkaText;
import com.zenvora.soop.dialogs.AdvertiseDialog;
import com.zenvora.soop.map.MapListView;
import com.zenvora.soop.misc.ConstManager;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.utils.GpsInfo;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback, so googleMap is set asynchronously in onMapReady. It is also
 * the PostArrayAdapter listener, so card selections move the map.
 */
public class SoopEditActivity extends SuperActivity
        implements OnMapReadyCallback, PostArrayAdapter.OnPostCheckedListener {

    /* Additional Arguments */
    public static final String KEY_WRITE_OR_EDIT = "write_or_edit";
    /**
     * The extra holds the SooP as JSON text. If the key is missing or the JSON does not parse,
     * onCreate keeps the default SoopDetail and backupSoopOpen stays -1.
     */
    public static final String KEY_SOOP = "soop";

    /* Class variables */
    private GpsInfo m_gpsInfo;
    /**
     * Null until onMapReady runs. uploadClicked, moveMap, createMarker and onActivityResult all
     * dereference it, so they rely on the map having loaded first.
     */
    private GoogleMap googleMap;
    MainApplication app;
    MaskLayout lytMask;
    NaviBarLayout lytNaviBar;
    EditText txtTitle;
    Spinner spinnerShow;
    HListView hsvTag;
    CustomButton btnSelPost;
    HListView hsvPost;
    MapListView map1;
    RelativeLayout rlMessage;
    AdvertiseLayout lytAdvertise;
    PostArrayAdapter postArrayAdapter;
    SpinnerArrayAdapter spinnerArrayAdapter;
    TagKeyAdapter tagAdapter = null;
    ArrayList<String> tags = new ArrayList<>();
    ArrayList<Post> posts = new ArrayList<>();
    BabushkaText lblMsg;
    AdvertiseDialog dlgAdvertise;
    SoopDetail soop = new SoopDetail();
    /**
     * True means a new SooP is written (button "등록"); false means an existing one is updated.
     * soopWriteResult sets it to false so a second save updates the SooP just created.
     */
    boolean isWriteOrEdit = true;
    /**
     * An adver_id of -1 or a null value means no popup advert; every success path then closes the
     * screen instead of showing the dialog.
     */
    Advertise popupAdvertise = new Advertise();
    /**
     * Number of post-location writes sent after a successful write or update. It is compared with
     * writeServerSooPPostCount, which counts only successful replies.
     */
    private int writeSooPPostCount = 0;
    private int writeServerSooPPostCount = 0;
    /**
     * Scope read from the intent, or -1 when there is none. update() copies it back into
     * soop.open_scope because the spinner listener overwrites that field on every selection.
     */
    private int backupSoopOpen = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isWriteOrEdit = extras.getBoolean(KEY_WRITE_OR_EDIT, true);

            try {
                // A JSONException here leaves soop as the default SoopDetail, so later code still
                // works on a non-null object in write or edit mode.
                soop = SoopDetail.decodeFromJSON(new JSONObject(
                        extras.getString(KEY_SOOP, "")));

                // Saved separately because attaching the spinner adapter can report a selection
                // and overwrite soop.open_scope before the server data arrives.
                backupSoopOpen = soop.open_scope;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        app = (MainApplication) getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_soop_edit);

        m_gpsInfo = new GpsInfo(this);

        if (soop != null) {

            // A type of 1 marks a plan SooP, which only changes the title; any other type shows
            // plain "SooP".
            if (soop.type == 1) {
                lytNaviBar.setTitle("Plan SooP");
            } else {
                lytNaviBar.setTitle("SooP");
            }
        }

        // Google Map
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The map loads asynchronously; onMapReady receives it and stores it in googleMap.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void initializeActivity() {

        setup();
        // Edit mode shows the mask and fetches adverts only after soopInfoResult succeeds. Write
        // mode has nothing to load, so it drops the mask and requests adverts right away.
        if (!isWriteOrEdit) {
            updateView();
        } else {
            lytMask.hide();
            getAdvertises();
            if (posts.isEmpty()) {
                hsvPost.setVisibility(View.GONE);
            } else {
                hsvPost.setVisibility(View.VISIBLE);
            }
        }
    }

    /******************************************************
     * Requests from Server
     *******************************************************/
    CommDelegate delegate = new CommDelegate() {
        // On success it refills tags and posts with clear/addAll rather than replacing the lists,
        // because tagAdapter reads the tags field and postArrayAdapter was built on the same posts
        // list. It then rebuilds the map list and requests adverts. update() runs on both paths,
        // so the form is redrawn even after the lists are cleared.
        @Override
        public void soopInfoResult(int result, String msg,
                                   ArrayList<String> tags,
                                   ArrayList<Post> posts) {
            super.soopInfoResult(result, msg, tags, posts);
            stopProgress();
            // Any failure clears the lists and sends the user to the logo screen.
            if (result == CommErrMgr.ERRCODE_NONE) {

                lytMask.hide();
                SoopEditActivity.this.tags.clear();
                SoopEditActivity.this.tags.addAll(tags);
                SoopEditActivity.this.posts.clear();
                SoopEditActivity.this.posts.addAll(posts);
                map1.init(SoopEditActivity.this, SoopEditActivity.this.posts);

                getAdvertises();
            } else {

                SoopEditActivity.this.posts.clear();
                SoopEditActivity.this.tags.clear();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(SoopEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
            update();
        }

        // Re-enables the save button on every reply. On success it closes the screen, or shows the
        // popup advert, whose dismissal then closes the screen.
        @Override
        public void operateResult(int result, String msg) {
            super.operateResult(result, msg);
            lytNaviBar.setRightBtnEnabled(true);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                Toast.makeText(app, "성공하였습니다.", Toast.LENGTH_SHORT).show();
                if (popupAdvertise == null || popupAdvertise.adver_id == -1) {

                    popOverCurActivityAnimated();
                } else {

                    dlgAdvertise.setData(SoopEditActivity.this, popupAdvertise);
                    dlgAdvertise.show();
                }
            } else {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void soopWriteResult(int result, String msg, int soop_id) {
            // Saves the new soop_id before sending location writes so they and later updates
            // target it. For example, with three posts of which two have an empty pos_name, two
            // writes go out with writeSooPPostCount at 2, and setSooPPostLoc finishes after the
            // second success.
            super.operateResult(result, msg);
            lytNaviBar.setRightBtnEnabled(true);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {

                // The SooP now exists, so a later save (after a failed location write) updates it
                // instead of writing a second one.
                soop.soop_id = soop_id;
                isWriteOrEdit = false;
                writeServerSooPPostCount = 0;
                writeSooPPostCount = 0;
                for (int i = 0; i < posts.size(); i++) {

                    Post post = posts.get(i);
                    if (post.pos_name.equals("")) {

                        writeSooPPostCount++;
                        CommManager.writeSoopPost(setSooPPostLoc, soop_id, post);
                    }
                }
                // No post needed a location write, so no setSooPPostLoc reply will come and the
                // screen has to finish here.
                if (writeSooPPostCount == 0) {
                    Toast.makeText(app, "성공하였습니다.", Toast.LENGTH_SHORT).show();
                    if (popupAdvertise == null || popupAdvertise.adver_id == -1) {

                        popOverCurActivityAnimated();
                    } else {

                        dlgAdvertise.setData(SoopEditActivity.this, popupAdvertise);
                        dlgAdvertise.show();
                    }
                }
            } else {

                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        }

        // Same flow as soopWriteResult, but the SooP id and the mode are already set, so only the
        // counters are reset before the location writes.
        @Override
        public void soopUpdateResult(int result, String msg, int soop_id) {
            super.operateResult(result, msg);
            lytNaviBar.setRightBtnEnabled(true);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {

                writeServerSooPPostCount = 0;
                writeSooPPostCount = 0;
                for (int i = 0; i < posts.size(); i++) {

                    Post post = posts.get(i);
                    if (post.pos_name.equals("")) {

                        writeSooPPostCount++;
                        CommManager.writeSoopPost(setSooPPostLoc, soop_id, post);
                    }
                }
                if (writeSooPPostCount == 0) {

                    Toast.makeText(app, "성공하였습니다.", Toast.LENGTH_SHORT).show();
                    if (popupAdvertise == null || popupAdvertise.adver_id == -1) {

                        popOverCurActivityAnimated();
                    } else {

                        dlgAdvertise.setData(SoopEditActivity.this, popupAdvertise);
                        dlgAdvertise.show();
                    }
                }
            } else {

                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shows the banner only when the server returns at least one advert. Whatever the result, it
     * then requests the popup advert (type 1), so the two requests always run in this order.
     */
    CommDelegate bannerAdvertiseDelegate = new CommDelegate() {
        @Override
        public void advertiseResult(int result, String msg, ArrayList<Advertise> advertises) {
            super.advertiseResult(result, msg, advertises);

            if (result == CommErrMgr.ERRCODE_NONE) {
                if (!advertises.isEmpty()) {

                    lytAdvertise.updateContent(advertises);
                    lytAdvertise.setVisibility(View.VISIBLE);
                } else
                    lytAdvertise.setVisibility(View.GONE);
            } else
                lytAdvertise.setVisibility(View.GONE);

            CommManager.getAdvertise(popupAdvertiseDelegate, 1, app.userInfo.userId, "SooPEdit");
        }
    };
    /**
     * Keeps only the first advert, and only when its adver_id is not -1. Otherwise popupAdvertise
     * keeps its previous value. The dialog is filled now so it is ready when a save succeeds.
     */
    CommDelegate popupAdvertiseDelegate = new CommDelegate() {
        @Override
        public void advertiseResult(int result, String msg, ArrayList<Advertise> advertises) {
            super.advertiseResult(result, msg, advertises);
            if (result == CommErrMgr.ERRCODE_NONE) {
                if (!advertises.isEmpty() && advertises.get(0).adver_id != -1) {

                    popupAdvertise = advertises.get(0);
                    dlgAdvertise.setData(SoopEditActivity.this, popupAdvertise);
                }
            }
        }

        // Also receives the reply to addAdvertiseHistory sent when the dialog closes; nothing
        // beyond the base handling is done with it.
        @Override
        public void operateResult(int result, String msg) {
            super.operateResult(result, msg);
        }
    };
    // Counts the stored post locations and finishes once all of them are written
    CommDelegate setSooPPostLoc = new CommDelegate() {
        @Override
        public void operateResult(int result, String msg) {
            super.operateResult(result, msg);
            if (result == CommErrMgr.ERRCODE_NONE) {

                writeServerSooPPostCount++;
                // Finishes only when every location write has succeeded. A failed write is never
                // counted, so the screen stays open, and its message is shown.
                if (writeServerSooPPostCount == writeSooPPostCount) {

                    Toast.makeText(app, "성공하였습니다.", Toast.LENGTH_SHORT).show();
                    if (popupAdvertise == null || popupAdvertise.adver_id == -1) {

                        popOverCurActivityAnimated();
                    } else {

                        dlgAdvertise.setData(SoopEditActivity.this, popupAdvertise);
                        dlgAdvertise.show();
                    }
                }
            } else {

                // A failed location write only shows its message. The counts never become equal,
                // so the screen stays open and the save button, already re-enabled by the write or
                // update reply, allows another attempt.
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void getAdvertises() {
        // Type 0 requests the banner adverts; bannerAdvertiseDelegate then chains the popup
        // request.
        CommManager.getAdvertise(bannerAdvertiseDelegate, 0, app.userInfo.userId, "SooPEdit");
    }

    /******************************************************
     * Initialization
     *******************************************************/
    private void setup() {

        // Every view has to be found before the setup helpers run, since each of them uses these
        // fields.
        map1 = (MapListView) findViewById(R.id.map_1);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        txtTitle = (EditText) findViewById(R.id.txt_title);
        spinnerShow = (Spinner) findViewById(R.id.spinner_show);
        hsvTag = (HListView) findViewById(R.id.hsv_tag);
        btnSelPost = (CustomButton) findViewById(R.id.btn_sel_post);
        rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
        lblMsg = (BabushkaText) findViewById(R.id.lbl_msg);
        lytAdvertise = (AdvertiseLayout) findViewById(R.id.lyt_advertise);
        hsvPost = (HListView) findViewById(R.id.hsv_post);

        setupNaviBar();
        setupSpinner();
        setupTag();
        // With posts still empty, as before any server reply or post selection, updateMsg shows
        // the prompt text and never calls moveMap, so it does not depend on the map having loaded.
        updateMsg();
        setupPost();
        setupBtn();
        setupMap();
        setupAdvertisePopup();
    }

    /**
     * Tapping a post in the map list opens its detail screen with request code 7. onActivityResult
     * handles only code 3, so that screen's result is ignored.
     */
    void setupMap() {

        map1.setListener(new MapListView.OnPostClickedListener() {
            @Override
            public void OnPostClicked(Post post) {

                Bundle bundle = new Bundle();
                bundle.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
                pushNewActivityAnimated(PostDetailActivity.class, bundle, 7);
            }
        });
    }

    /**
     * On dismissal it records the advert outcome: action 2 if accepted, else 1, with the rating
     * truncated and capped at 5 (4.7 gives 4, 6.0 gives 5). It then closes the screen, because the
     * dialog is only shown after a successful save.
     */
    void setupAdvertisePopup() {

        dlgAdvertise = new AdvertiseDialog(this);
        dlgAdvertise.setOnClosedListener(new AdvertiseDialog.OnClosedListener() {
            @Override
            public void onDismissed(double rating, boolean accepted) {
                CommManager.addAdvertiseHistory(popupAdvertiseDelegate,
                        dlgAdvertise.advertiseId(),
                        accepted ? 2 : 1,
                        app.userInfo.userId,
                        rating > 5.0 ? 5 : (int) rating);
                popOverCurActivityAnimated();
            }
        });
    }

    /**
     * Blocks the form with an empty mask and a progress indicator until soopInfoResult arrives.
     */
    void updateView() {
        lytMask.show("");
        startProgress();
        CommManager.getSoopInfo(delegate, soop.soop_id, app.userInfo.userId);
    }

    /**
     * tagAdapter reads the shared tags list directly, so a notify is enough to redraw the tag
     * rows.
     */
    void updateTag() {
        tagAdapter.notifyDataSetChanged();
    }

    void update() {

        if (posts.isEmpty()) {
            hsvPost.setVisibility(View.GONE);
        } else {
            hsvPost.setVisibility(View.VISIBLE);
        }

        txtTitle.setText(soop.title);
        // Restores the scope from the intent, which undoes any change the spinner listener made.
        // When it is -1 the spinner keeps its current position.
        soop.open_scope = backupSoopOpen;
        if (soop.open_scope != -1)
            spinnerShow.setSelection(soop.open_scope);

        updateTag();
        updateMsg();

        postArrayAdapter.notifyDataSetChanged();
    }

    /**
     * The label follows the mode only at setup time; it does not change when a successful write
     * switches isWriteOrEdit to false.
     */
    void setupNaviBar() {

        if (isWriteOrEdit) {
            lytNaviBar.setRightBtnText("등록");
        } else {
            lytNaviBar.setRightBtnText("저장");
        }

        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {

                uploadClicked();
            }
        });
    }

    /**
     * The button is disabled and progress is started before the asynchronous snapshot. Each later
     * path re-enables the button or closes the screen: no bitmap, a file error, or a server reply.
     * The map zoom is read from googleMap, so the map must have loaded.
     */
    void uploadClicked() {

        if (!checkInput())
            return;
        lytNaviBar.setRightBtnEnabled(false);
        startProgress();

        soop.open_scope = spinnerShow.getSelectedItemPosition();
        soop.title = txtTitle.getText().toString();
        soop.tags = getTagString();
        soop.post_ids = getPostIdsString();
        soop.map_zoom = googleMap.getCameraPosition().zoom;

        // Write map to file (with tag markers)
        saveMapToFile();
    }

    /**
     * Joins the tags with commas and drops the trailing comma, so ["a","b"] gives "a,b" and an
     * empty list gives "". Tags cannot hold a comma because the input is split on commas.
     */
    String getTagString() {

        String ret = "";
        for (int i = 0; i < tags.size(); i++) {

            ret += tags.get(i) + ",";
        }
        if (!ret.isEmpty() && ret.lastIndexOf(',') == ret.length() - 1) {

            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Only emptiness is checked, so a title made of spaces passes. At least one post must be
     * selected.
     */
    boolean checkInput() {

        if (txtTitle.getText().toString().isEmpty()) {

            Toast.makeText(app, "제목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (posts == null || posts.size() == 0) {

            Toast.makeText(app, "포스트를 선택해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /******************************************************
     * Show spinner
     *******************************************************/
    void setupSpinner() {

        // Spinner positions follow the order of ConstManager.showStrs, and the listener below
        // stores the position itself as the open scope.
        ArrayList<String> spinTextArry = new ArrayList<>();
        for (int i = 0; i < ConstManager.showStrs.length; i++)
            spinTextArry.add(ConstManager.showStrs[i]);
        spinnerArrayAdapter = new SpinnerArrayAdapter(this, spinTextArry, SpinnerArrayAdapter.TYPE_SHOW);
        spinnerShow.setAdapter(spinnerArrayAdapter);
        spinnerShow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every selection, including the one reported when the adapter is first
                // attached.
                soop.open_scope = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /******************************************************
     * Tag group process
     *******************************************************/
    void setupTag() {

        // The adapter is created empty; its row count and items come from the outer tags list
        // through its overrides.
        tagAdapter = new TagKeyAdapter(this);
        hsvTag.setAdapter(tagAdapter);
    }

    /**
     * Shows one row per tag plus a trailing input row while there are fewer than five tags. It
     * reads the activity's tags list instead of the ArrayAdapter's own storage.
     */
    class TagKeyAdapter extends ArrayAdapter<String> {

        LayoutInflater mInflater;
        Context mainCon;

        public TagKeyAdapter(Context con) {
            super(con, 0);
            mainCon = con;
            mInflater = LayoutInflater.from(con);
        }

        /**
         * For example, three tags give four rows with the input row last; five tags give exactly
         * five rows and no input row.
         */
        public int getCount() {
            if (tags.size() == 5) return tags.size();
            return tags.size() + 1;
        }

        /**
         * Valid only for tag rows. The input row sits at position tags.size(), which has no item.
         */
        public String getItem(int position) {
            return tags.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and ignores convertView. The row type is chosen by
         * position: tags.size() is the input row, and lower positions are tag rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (position == tags.size()) {

                convertView = mInflater.inflate(R.layout.item_tag_insert, parent, false);
                Point point = ResolutionUtility.getScreenSize(mainCon);
                ResolutionUtility.instance.iterateChild(convertView, point.x, point.y);

                final BaseEditText txtTag = (BaseEditText) convertView.findViewById(R.id.txt_tag);
                // Leaving the field commits whatever was typed, so text without a trailing
                // separator still becomes tags.
                txtTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {

                        if (tags.size() == 5) return;
                        if (!b) {

                            String text = txtTag.getText().toString();
                            if (!text.isEmpty()) {
                                // Text is split on commas. Empty pieces and pieces that are a
                                // single space are dropped, so "a,,b" adds "a" and "b". Pieces
                                // past the fifth tag are dropped too.
                                String[] splited = text.split(",");

                                for (int i = 0; i < splited.length && tags.size() < 5; i++) {
                                    if (!splited[i].isEmpty() && !splited[i].equals(" ")) {

                                        tags.add(splited[i]);
                                    }
                                }

                                // Update tag list
                                tagAdapter.notifyDataSetChanged();
                                txtTag.setText("");
                            }
                        }
                    }
                });

                // Commits tags while the user types, instead of waiting for focus to leave the
                // field.
                txtTag.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (tags.size() == 5) return;
                        String text = txtTag.getText().toString();
                        if (text.isEmpty()) return;
                        // Only the last character is checked. Typing "fun," splits into ["fun"]
                        // and adds "fun"; typing "fun " adds "fun " with its space, because the
                        // split is on commas only.
                        String lastChar = text.substring(text.length() - 1);
                        if (lastChar.equals(" ") || lastChar.equals(",") || lastChar.equals("#")) {
                            String[] splited = text.split(",");

                            for (int i = 0; i < splited.length && tags.size() < 5; i++) {
                                if (!splited[i].isEmpty() && !splited[i].equals(" ")) {

                                    tags.add(splited[i]);
                                }
                            }

                            // Update tag list
                            tagAdapter.notifyDataSetChanged();
                            // Clearing the field triggers onTextChanged again, but the empty-text
                            // check stops that call before it adds anything.
                            txtTag.setText("");
                        }
                    }
                });
            } else {
                convertView = mInflater.inflate(R.layout.item_tag, parent, false);
                Point point = ResolutionUtility.getScreenSize(mainCon);
                ResolutionUtility.instance.iterateChild(convertView, point.x, point.y);

                // Show the tag text
                String item = tags.get(position);
                TextView lblTag = (TextView) convertView.findViewById(R.id.lbl_tag);

                lblTag.setText(item);

                // Remove button is clicked
                CustomButton btnRemoveTag = (CustomButton) convertView.findViewById(R.id.btn_remove_tag);
                btnRemoveTag.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Uses the position captured when the row was built. The notify rebuilds
                        // every row, so the remaining rows get fresh positions.
                        tags.remove(position);
                        tagAdapter.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }

    /******************************************************
     * Message
     *******************************************************/
    void updateMsg() {

        // Centres the map on the first post that hasNavPt. It then shows the notice if any post
        // still lacks a location. With no posts it shows the prompt text and leaves the button
        // state alone.
        if (!posts.isEmpty()) {

            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).hasNavPt()) {

                    moveMap(posts.get(i).pos_x, posts.get(i).pos_y);
                    break;
                }
            }

            boolean isMessageShow = false;
            for (int i = 0; i < posts.size(); i++) {

                if (!posts.get(i).hasNavPt()) {

                    isMessageShow = true;

                    break;
                }
            }

            if (isMessageShow) {

                rlMessage.setVisibility(View.VISIBLE);

                lblMsg.reset();

                // Each piece uses the base size 30 scaled by ResolutionUtility's factor. Only the
                // "터치" piece uses the cyan highlight colour.
                lblMsg.addPiece(new BabushkaText.Piece.Builder("위치가 지정되지 않은 포스트")
                        .textColor(Color.parseColor("#FFFFFF"))
                        .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                        .underline()
                        .build());

                lblMsg.addPiece(new BabushkaText.Piece.Builder("가 있습니다.\n")
                        .textColor(Color.parseColor("#FFFFFF"))
                        .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                        .underline()
                        .build());

                lblMsg.addPiece(new BabushkaText.Piece.Builder("각 포스트를 선택하고 위치가 지정된 마커를 ")
                        .textColor(Color.parseColor("#FFFFFF"))
                        .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                        .underline()
                        .build());

                lblMsg.addPiece(new BabushkaText.Piece.Builder("터치")
                        .textColor(Color.parseColor("#00fff0"))
                        .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                        .underline()
                        .build());

                lblMsg.addPiece(new BabushkaText.Piece.Builder("하십시오.")
                        .textColor(Color.parseColor("#FFFFFF"))
                        .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                        .underline()
                        .build());

                lblMsg.display();

            } else {
                rlMessage.setVisibility(View.GONE);
            }

            // Saving is only allowed once every post has a location
            lytNaviBar.setRightBtnEnabled(!isMessageShow);
        } else {

            rlMessage.setVisibility(View.VISIBLE);
            lblMsg.reset();
            lblMsg.addPiece(new BabushkaText.Piece.Builder("포스트를 선택하여 나만의 SooP을 만들어 보세요.")
                    .textColor(Color.parseColor("#FFFFFF"))
                    .textSize((int) (30 * ResolutionUtility.instance.getPro()))
                    .build());

            lblMsg.display();
        }
    }

    /******************************************************
     * Post Process
     *******************************************************/
    void setupPost() {

        // Built on the same posts list the activity mutates, so notifyDataSetChanged is enough
        // after any change to that list.
        postArrayAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_SOOP_CREATE_CARD, posts);
        hsvPost.setAdapter(postArrayAdapter);
        postArrayAdapter.setOnPostCheckedListener(this);
    }

    void setupBtn() {

        btnSelPost.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Passes the current selection as comma-joined ids so the picker can pre-select
                // it. A type of 0 is sent as a boolean flag. Request code 3 is the only code
                // onActivityResult handles.
                bundle.putString(PostSelectActivity.KEY_POST_IDS, getPostIdsString());
                bundle.putBoolean(PostSelectActivity.KEY_SOOP_OR_PSOOP, soop.type == 0);
                pushNewActivityAnimated(PostSelectActivity.class, bundle, 3);
            }
        });
    }

    /**
     * Joins the post ids with commas without a trailing comma, so ids 12 and 7 give "12,7" and no
     * posts give "".
     */
    String getPostIdsString() {

        String ret = "";
        for (int i = 0; i < posts.size(); i++) {

            ret += posts.get(i).post_id + ",";
        }
        if (!ret.isEmpty() && ret.lastIndexOf(',') == ret.length() - 1) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    private void saveMapToFile() {

        // The snapshot arrives asynchronously. The rest of the save, including the server call,
        // runs only inside this callback.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(android.graphics.Bitmap bitmap) {

                // With no bitmap, nothing is written or uploaded, and the save can be tried again.
                if (bitmap == null) {

                    Toast.makeText(SoopEditActivity.this, "지도사진을 얻지 못했습니다.", Toast.LENGTH_SHORT).show();
                    lytNaviBar.setRightBtnEnabled(true);
                    stopProgress();
                } else {

                    // A fixed path, so each save overwrites the previous snapshot before it is
                    // uploaded.
                    File file = new File("/sdcard/soop/snapshot.png");

                    File folder = new File("/sdcard/soop/");
                    if (!folder.exists())
                        folder.mkdirs();
                    OutputStream fout = null;
                    try {
                        file.createNewFile();
                        fout = new FileOutputStream(file);
                        // Compresses as JPEG at quality 30. A false return is turned into an
                        // exception so that it takes the same failure path as an I/O error.
                        if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 30, fout))
                            throw new IOException("snapshot not written");
                    } catch (Exception e) {
                        // A snapshot that is not fully written is not uploaded; the save can be
                        // tried again.
                        e.printStackTrace();
                        Toast.makeText(SoopEditActivity.this, "지도사진을 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
                        lytNaviBar.setRightBtnEnabled(true);
                        stopProgress();
                        return;
                    } finally {
                        try {
                            if (fout != null) fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // After a successful write, isWriteOrEdit is false, so a retry goes to
                    // updateSoop with the soop_id stored in soopWriteResult.
                    if (isWriteOrEdit) {
                        CommManager.writeSoop(delegate, app.userInfo.userId, soop, file.getPath());
                    } else {
                        CommManager.updateSoop(delegate, soop.soop_id, soop, file.getPath());
                    }
                }
            }
        });
    }

    /******************************************************
     * Handle other activity requests
     *******************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 3 from PostSelectActivity is handled, and only with result code 0 and
        // non-null data.
        switch (requestCode) {

            case 3:
                // PostSelect Activity result
                if (resultCode == 0) {

                    if (data != null) {
                        // Each entry is one post as JSON text. Entries that do not parse are
                        // skipped, so the new selection can be shorter than the list returned.
                        ArrayList<String> result = data.getStringArrayListExtra(PostSelectActivity.KEY_POST_RET);

                        ArrayList<Post> posts = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            try {
                                posts.add(Post.decodeFromJSON(new JSONObject(result.get(i))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is replaced in place so the adapter and map list, which share
                        // it, see the new posts.
                        this.posts.clear();
                        this.posts.addAll(posts);
                        map1.init(this, this.posts);

                        updateMsg();

                        postArrayAdapter.notifyDataSetChanged();

                        if (posts.isEmpty()) {
                            hsvPost.setVisibility(View.GONE);
                        } else {
                            hsvPost.setVisibility(View.VISIBLE);
                        }
                        // Display markers; those of the previous selection are removed first
                        if (!this.posts.isEmpty()) {

                            googleMap.clear();

                            for (int i = 0; i < this.posts.size(); i++) {

                                // A coordinate of -1 or 0 counts as unset. Such posts get no
                                // marker and keep their earlier postTag.
                                if (this.posts.get(i).pos_x == -1 || this.posts.get(i).pos_y == -1
                                        || this.posts.get(i).pos_x == 0 || this.posts.get(i).pos_y == 0)
                                    continue;

                                // Get the number on the post.
                                int tagPost = Util.getMapIndex(posts, i);
                                this.posts.get(i).postTag = tagPost;

                                // Create post image to act as marker
                                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = mInflater.inflate(R.layout.item_soop_edit_marker, null);
                                TextView tvNum = (TextView) view.findViewById(R.id.tv_soop_post_num);
                                tvNum.setText("" + tagPost);

                                // Renders the marker layout off screen: it measures with no
                                // constraints, lays out at the measured size and builds the
                                // drawing cache. The cache is copied with createBitmap because
                                // disabling it right after releases the cached bitmap.
                                view.setDrawingCacheEnabled(true);
                                view.measure(
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                view.buildDrawingCache(true);
                                android.graphics.Bitmap marker = android.graphics.Bitmap.createBitmap(view.getDrawingCache());
                                view.setDrawingCacheEnabled(false);

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                marker.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, stream);

                                // Add marker to the map
                                createMarker(this.posts.get(i).pos_x, this.posts.get(i).pos_y,
                                        "" + tagPost, this.posts.get(i).content, tagPost, marker);
                            }
                        }
                    }
                }

                break;
        }
    }

    /******************************************************
     * GoogleMap handler
     *******************************************************/
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Starts the camera at the GPS position at zoom 13. updateMsg and onSelectedPost move it
        // later without changing the zoom.
        this.googleMap = googleMap;

        this.googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(
                        m_gpsInfo.getLatitude(),
                        m_gpsInfo.getLongitude()), 13));

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the postTag set in createMarker. The first located post with that tag
                // is taken as the marker's post.
                int tag = (int) marker.getTag();

                // Find the selected marker
                Post markerPost = null;
                for (int i = 0; i < posts.size(); i++) {
                    Post post = posts.get(i);
                    if (post.pos_x != -1 && post.pos_y != -1
                            && post.pos_x != 0 && post.pos_y != 0
                            && post.postTag == tag) {
                        markerPost = post;
                        break;
                    }
                }

                // Find the preselected post
                Post selectedPost = null;
                // Only the first checked post receives the position. Selection state comes from
                // PostArrayAdapter through is_checked.
                for (int i = 0; i < posts.size(); i++) {

                    Post post = posts.get(i);
                    if (post.is_checked) {
                        selectedPost = post;
                        break;
                    }
                }
                // Copies the marker's position and tag onto the checked post. For example, a post
                // with no location checked in the card list, followed by a tap on marker 2, takes
                // marker 2's coordinates. updateMsg then hides the notice once every post has a
                // location.
                if (selectedPost != null && markerPost != null) {
                    selectedPost.pos_x = markerPost.pos_x;
                    selectedPost.pos_y = markerPost.pos_y;
                    selectedPost.postTag = tag;

                    postArrayAdapter.notifyDataSetChanged();
                    updateMsg();
                }
                // Returning false lets the map run its default marker behaviour, which centres the
                // camera and opens the info window.
                return false;
            }
        });

        // Disable 3d building
        this.googleMap.setBuildingsEnabled(false);
    }

    /**
     * Builds the icon from the rendered bitmap and stores postTag as the marker tag, which
     * onMarkerClick reads back as an int.
     */
    private Marker createMarker(double latitude, double longitude, String title, String snippet, int postTag, android.graphics.Bitmap bitmap) {

        Marker marker = this.googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        marker.setTag(postTag);
        return marker;
    }

    private void moveMap(double posX, double posY) {

        // pos_x is passed as the latitude and pos_y as the longitude. Only the camera target
        // changes; the zoom stays as it is.
        LatLng latLng = new LatLng(posX, posY);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /******************************************************
     * PostArray adapter handler
     *******************************************************/
    @Override
    public void onChecked(Post post) {

    }

    @Override
    public void onSelectedPost(Post post) {

        // A coordinate of 0 counts as no position here, so selecting such a post leaves the camera
        // where it is.
        if (post.pos_x != 0 && post.pos_y != 0) {

            moveMap(post.pos_x, post.pos_y);
        }
    }
}
