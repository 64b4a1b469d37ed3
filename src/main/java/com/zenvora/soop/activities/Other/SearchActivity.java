/*
 * Runs a keyword search and shows the matching users, posts and soops in three sections. search()
 * stores the typed text, starts progress and sends the request with the stored search settings and
 * the current user id. The delegate's searchResult refills the three lists, keeping only posts
 * whose decoded text contains the searched string, and then updateView shows or hides each section
 * and the mask. The three lists are created once, handed to the adapters in setup, and afterwards
 * only cleared and refilled. A failed search shows a network error on the mask and starts the logo
 * activity.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.adapters.SoopArrayAdapter;
import com.zenvora.soop.adapters.UserSearchArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.ListView.HListView;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class SearchActivity extends SuperActivity {


    // member for layout
    NaviBarLayout lytNaviBar;
    MaskLayout lytMask;

    EditText txtSearch;
    CustomButton btnSearch;

    RelativeLayout lytUser;
    CustomButton btnUserAll;
    HListView hsvUser;

    RelativeLayout lytPost;
    CustomButton btnPostAll;
    HListView hsvPost;

    RelativeLayout lytSoop;
    CustomButton btnSoopAll;
    ListView lstSoop;

    UserSearchArrayAdapter userAdapter;
    PostArrayAdapter postAdapter;
    SoopArrayAdapter soopAdapter;

    /**
     * searchResult clears and refills each list in place and never reassigns it, so it stays the
     * same object that setup passed to its adapter.
     */
    ArrayList<UserInfo> users = new ArrayList<>();
    ArrayList<Post> posts = new ArrayList<>();
    ArrayList<Soop> soops = new ArrayList<>();
    // the text of the last search sent
    String searchedString = "";

    // for communication
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void searchResult(int result, String msg, ArrayList<UserInfo> users, ArrayList<Post> posts, ArrayList<Soop> soops) {
            super.searchResult(result, msg, users, posts, soops);
            stopProgress();

            // On success all three lists are emptied first, so results from an earlier search
            // never mix with the new ones.
            if (result == CommErrMgr.ERRCODE_NONE) {
                SearchActivity.this.users.clear();
                SearchActivity.this.posts.clear();
                SearchActivity.this.soops.clear();

                if (users != null && !users.isEmpty()) {
                    SearchActivity.this.users.addAll(users);
                }

                // Only posts are filtered against the searched text; users and soops from the
                // reply are kept as they came.
                if (posts != null && !posts.isEmpty()) {
                    for (int i = 0; i < posts.size(); i++) {
                        // A post is kept if any one of its text parts matches; later parts are
                        // still decoded but cannot undo a match.
                        Boolean satisfied = false;
                        // Post content is items joined by "&&&", each "<image link>;;;<Base64
                        // text>", so it is split on both to reach every text part.
                        String contents[] = posts.get(i).content.split(";;;|&&&");
                        // For content "A;;;B&&&C;;;D" the split gives A, B, C and D; the image
                        // link parts are skipped below and the rest are Base64 decoded.
                        for (int j = 0; j < contents.length; j++) {
                            // skip image links, only text parts are matched
                            if (contents[j].contains("content-host.example")) {
                                continue;
                            }
                            String content = Util.getStringFromBase64(contents[j]);

                            // This compares against the string that was sent, so editing the box
                            // before the reply arrives does not change which posts are kept.
                            if (content.contains(searchedString)) {
                                // With an empty search string, contains is true for every decoded
                                // part, so every post that has a text part is kept.
                                satisfied = true;
                            }
                        }

                        if (satisfied) {
                            SearchActivity.this.posts.add(posts.get(i));
                        }
                    }
                }

                if (soops != null && !soops.isEmpty()) {
                    SearchActivity.this.soops.addAll(soops);
                }

                updateView();
            } else {
                // Any non-success code puts a network error on the mask and moves to the logo
                // activity; the lists keep their previous contents.
                lytMask.show(getString(R.string.network_conn_error));
                startLogoActivity();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search);
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);

        txtSearch = (EditText) findViewById(R.id.txt_search);
        btnSearch = (CustomButton) findViewById(R.id.btn_search);

        lytUser = (RelativeLayout) findViewById(R.id.lyt_user);
        btnUserAll = (CustomButton) findViewById(R.id.btn_user_all);
        hsvUser = (HListView) findViewById(R.id.hsv_user);

        lytPost = (RelativeLayout) findViewById(R.id.lyt_post);
        btnPostAll = (CustomButton) findViewById(R.id.btn_post_all);
        hsvPost = (HListView) findViewById(R.id.hsv_post);

        lytSoop = (RelativeLayout) findViewById(R.id.lyt_soop);
        btnSoopAll = (CustomButton) findViewById(R.id.btn_soop_all);
        lstSoop = (ListView) findViewById(R.id.lst_soop);

        setupNaviBar();
        setupUser();
        setupPost();
        setupSoop();
        setupSearchBar();

        // Until the first reply arrives, the mask is shown with an empty message over the
        // still-empty sections.
        lytMask.show("");
    }

    void setupNaviBar() {
        lytNaviBar.setRightBtnText("고급검색");

        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(SearchOptionActivity.class);
            }
        });
    }

    void setupUser() {
        userAdapter = new UserSearchArrayAdapter(this, users);
        hsvUser.setAdapter(userAdapter);
    }

    void setupPost() {
        postAdapter = new PostArrayAdapter(this, PostArrayAdapter.TYPE_SEARCH_CARD, posts);
        hsvPost.setAdapter(postAdapter);
    }

    void setupSoop() {
        soopAdapter = new SoopArrayAdapter(this, SoopArrayAdapter.TYPE_SOOP, -1, soops);
        lstSoop.setAdapter(soopAdapter);
        // The height is computed here for the empty list and again in updateView after each
        // refill.
        Util.setListViewHeightBasedOnChildren(this, lstSoop, 0);
    }

    void setupSearchBar() {
        btnSearch.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a search on key down and the key is consumed; key up also comes
                // here and is only consumed, so one press sends one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        SearchActivity.this.search();
                    return true;
                }
                // Other keys return false, so the EditText still handles ordinary typing.
                return false;
            }
        });
    }

    void search() {
        // The text is stored in searchedString before the request goes out; searchResult filters
        // posts and builds the no-results message from this stored copy.
        String searchString = txtSearch.getText().toString();
        searchedString = searchString;
        MainApplication app = (MainApplication) getApplication();

        startProgress();
        // srchSetting is read when the call is made, so choices written by SearchOptionActivity
        // apply to the next search.
        CommManager.search(delegate, searchString, Util.getMainApplication(SearchActivity.this).setting.srchSetting, app.userInfo.userId);
    }

    void updateView() {
        // updating user layout
        if (users.isEmpty()) {
            lytUser.setVisibility(View.GONE);
        } else {
            lytUser.setVisibility(View.VISIBLE);
        }

        // updating post layout
        if (posts.isEmpty()) {
            lytPost.setVisibility(View.GONE);
        } else {
            lytPost.setVisibility(View.VISIBLE);
        }

        // updating soop layout
        if (soops.isEmpty()) {
            lytSoop.setVisibility(View.GONE);
        } else {
            lytSoop.setVisibility(View.VISIBLE);
        }

        // With all three sections empty, the mask shows a no-results message that includes the
        // text that was searched.
        if (users.isEmpty() && posts.isEmpty() && soops.isEmpty()) {
            lytMask.show("‘" + searchedString + "’" + "에 대한 검색은 아직 없습니다. 다른 키워드로 검색하세요.\n");
        } else {
            lytMask.hide();
        }

        // The adapters are notified only after the visibility is set; the list height is then
        // recomputed so the soop list fits its new row count.
        userAdapter.notifyDataSetChanged();
        postAdapter.notifyDataSetChanged();
        soopAdapter.notifyDataSetChanged();

        Util.setListViewHeightBasedOnChildren(this, lstSoop, 0);
    }


}
