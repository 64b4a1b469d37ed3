/*
 * Hosts the four main tabs (home, post, nearby, profile) and a floating action menu for creating
 * content. After onCreate scales the tab layout to the screen, initializeActivity builds one
 * single-fragment page list per tab and hands them to initTabContent. It then wires each tab
 * button to onTabSelected, highlights the home tab and builds the menu. onTabSelected repaints the
 * tab bar and forwards the index to the inherited selectedTabListener. Menu items open the post
 * editor, its offline variant or the soop editor, and any activity result makes the current tab
 * frame run its start hook again.
 */
package com.zenvora.soop.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.HomeTab.HomeTabMainFrame;
import com.zenvora.soop.activities.NearbyTab.NearbyTabMainFrame;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.PostOfflineActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.activities.PostTab.PostTabMainFrame;
import com.zenvora.soop.activities.ProfileTab.ProfileTabMainFrame;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.utils.ResolutionUtility;

import java.util.ArrayList;

public class MainTabActivity extends SuperTabActivity {

    /**
     * Set to the activity each time onCreate runs, so it refers to the most recently created
     * instance.
     */
    public static MainTabActivity instance;
    MainApplication app = (MainApplication) getApplication();
    FloatingActionMenu rightLowerMenu;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass gets the layout without its own resolution step; scaling is done right
        // after, on lyt_tab only, using the current screen width and height.
        super.onCreateNoResolution(savedInstanceState, R.layout.activity_main);
        View lyt = findViewById(R.id.lyt_tab);
        Point screenSize = ResolutionUtility.getScreenSize(this);
        ResolutionUtility.instance.iterateChild(lyt, screenSize.x, screenSize.y);
        // Takes the application object now that the activity exists; the click handlers below read
        // app.setting and app.user_profile_id through it at click time.
        app = (MainApplication) getApplication();
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initializeActivity() {

        imgBack = (ImageView) findViewById(R.id.img_back);

        //create tab frames and push into pages and added to fragment.
        ArrayList<ArrayList<Fragment>> fragment_pages = new ArrayList<ArrayList<Fragment>>();
        HomeTabMainFrame homeTabMainFrame = new HomeTabMainFrame();
        PostTabMainFrame postTabMainFrame = new PostTabMainFrame();
        NearbyTabMainFrame nearbyTabMainFrame = new NearbyTabMainFrame();
        ProfileTabMainFrame profileTabMainFrame = new ProfileTabMainFrame();

        //add frames into 2 dimension array.
        ArrayList<Fragment> fragmentsOneDepth = new ArrayList<Fragment>();
        ArrayList<Fragment> fragmentsTwoDepth = new ArrayList<Fragment>();
        ArrayList<Fragment> fragmentsThreeDepth = new ArrayList<Fragment>();
        ArrayList<Fragment> fragmentsFourDepth = new ArrayList<Fragment>();

        fragmentsOneDepth.add(homeTabMainFrame);
        fragmentsTwoDepth.add(postTabMainFrame);
        fragmentsThreeDepth.add(nearbyTabMainFrame);
        fragmentsFourDepth.add(profileTabMainFrame);

        // The outer list index is the tab index used by onTabSelected: 0 home, 1 post, 2 nearby, 3
        // profile, and each inner list starts with just that tab's root frame.
        fragment_pages.add(fragmentsOneDepth);
        fragment_pages.add(fragmentsTwoDepth);
        fragment_pages.add(fragmentsThreeDepth);
        fragment_pages.add(fragmentsFourDepth);

        //when tab button clicked, set selected state and call onTabSelected method.
        CustomButton tab_home = (CustomButton)findViewById(R.id.btn_tab_home);
        tab_home.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(0);
            }
        });

        CustomButton tab_post = (CustomButton)findViewById(R.id.btn_tab_post);
        tab_post.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(1);
            }
        });

        CustomButton tab_nearby = (CustomButton)findViewById(R.id.btn_tab_nearby);
        tab_nearby.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(2);
            }
        });

        CustomButton tab_profile = (CustomButton)findViewById(R.id.btn_tab_profile);
        tab_profile.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared profile id to -1, the value MainApplication starts with,
                // before tab 3 is shown.
                app.user_profile_id = -1;
                onTabSelected(3);
            }
        });

        // If initTabContent throws, the trace is printed and setup still goes on to highlight the
        // home tab and build the floating menu.
        try {

            initTabContent(R.id.lyt_frame, fragment_pages);
        }
        catch(Exception ex) {

            ex.printStackTrace();
        }

        // Only the tab bar images and labels are set for index 0 here; selectedTabListener is not
        // called.
        setTabImageAsSelectedState(0);

        setupFab();
    }

    /**
     * Puts all four tabs back to their normal icon and TAB_NORMAL_TEXT_COLOR label;
     * setTabImageAsSelectedState calls it first so at most one tab stays highlighted.
     */
    public void clearSelectedEffects() {

        ImageView img = (ImageView) findViewById(R.id.img_home);
        TextView txt = (TextView) findViewById(R.id.lbl_home);
        img.setImageResource(R.drawable.home);
        txt.setTextColor(getResources().getColor(R.color.TAB_NORMAL_TEXT_COLOR));

        img = (ImageView) findViewById(R.id.img_post);
        txt = (TextView) findViewById(R.id.lbl_post);
        img.setImageResource(R.drawable.post);
        txt.setTextColor(getResources().getColor(R.color.TAB_NORMAL_TEXT_COLOR));

        img = (ImageView) findViewById(R.id.img_nearby);
        txt = (TextView) findViewById(R.id.lbl_nearby);
        img.setImageResource(R.drawable.nearby);
        txt.setTextColor(getResources().getColor(R.color.TAB_NORMAL_TEXT_COLOR));

        img = (ImageView) findViewById(R.id.img_profile);
        txt = (TextView) findViewById(R.id.lbl_profile);
        img.setImageResource(R.drawable.profile);
        txt.setTextColor(getResources().getColor(R.color.TAB_NORMAL_TEXT_COLOR));

    }

    /**
     * Highlights one tab with its high_ icon and APP_MAIN_COLOR label after clearing all of them;
     * an index outside 0 to 3 leaves every tab in the normal state.
     */
    private void setTabImageAsSelectedState(int index) {

        clearSelectedEffects();

        if (index == 0) {

            ImageView img = (ImageView) findViewById(R.id.img_home);
            TextView txt = (TextView) findViewById(R.id.lbl_home);
            img.setImageResource(R.drawable.high_home);
            txt.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        } else if (index == 1){

            ImageView img = (ImageView) findViewById(R.id.img_post);
            TextView txt = (TextView) findViewById(R.id.lbl_post);
            img.setImageResource(R.drawable.high_post);
            txt.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        } else if (index == 2) {

            ImageView img = (ImageView) findViewById(R.id.img_nearby);
            TextView txt = (TextView) findViewById(R.id.lbl_nearby);
            img.setImageResource(R.drawable.high_nearby);
            txt.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        } else if (index == 3) {

            ImageView img = (ImageView) findViewById(R.id.img_profile);
            TextView txt = (TextView) findViewById(R.id.lbl_profile);
            img.setImageResource(R.drawable.high_profile);
            txt.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        }
    }

    /**
     * Repaints the tab bar first, then passes the same index to the inherited selectedTabListener.
     */
    public void onTabSelected(int tab_button_number) {

        setTabImageAsSelectedState(tab_button_number);

        selectedTabListener.onSelectedTab(tab_button_number);
    }

    /**
     * Builds a plus-icon action button anchored bottom right and a circular menu of three sub
     * buttons (post, soop, plan) around it, with imgBack shown as a backdrop while the menu is
     * open.
     */
    public void setupFab() {

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_white_plus));

        Integer actionSize = getResources().getDimensionPixelSize(R.dimen.action_button_size);
        FrameLayout.LayoutParams params =
                new FloatingActionButton.LayoutParams(actionSize, actionSize, Gravity.BOTTOM|Gravity.RIGHT);
                // Margins are scaled by the ResolutionUtility getPro() factor, and the bottom
                // margin adds the tab bar height so the button sits above the tab bar. Example:
                // margin 16, tab bar 50, factor 1.5 gives right 24 and bottom (16 + 50) * 1.5 = 99
                // pixels, with the int cast dropping any fraction.
                params.setMargins(0, 0,
                (int)(getResources().getDimensionPixelSize(R.dimen.action_button_margin) * ResolutionUtility.instance.getPro()),
                (int)((getResources().getDimensionPixelSize(R.dimen.action_button_margin) +
                getResources().getDimensionPixelSize(R.dimen.tabbar_height)) * ResolutionUtility.instance.getPro()));
        // The cast succeeds because params was built as a FloatingActionButton.LayoutParams.
        FloatingActionButton fab = new FloatingActionButton.Builder(this).setContentView(icon).setLayoutParams((FloatingActionButton.LayoutParams) params).build();
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);

        View view1 = getLayoutInflater().inflate(R.layout.item_fab_post, null);
        View view2 = getLayoutInflater().inflate(R.layout.item_fab_soop, null);
        View view3= getLayoutInflater().inflate(R.layout.item_fab_plan, null);

        // The aspect-ratio tag is set before iterateChild scales each inflated item view.
        view1.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        view2.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        view3.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        Point size = ResolutionUtility.getScreenSize(MainTabActivity.this);

        ResolutionUtility.instance.iterateChild(view1, size.x, size.y);
        ResolutionUtility.instance.iterateChild(view2, size.x, size.y);
        ResolutionUtility.instance.iterateChild(view3, size.x, size.y);

        int fab_width = (int) (getResources().getDimensionPixelSize(R.dimen.floatingbtn_width) * ResolutionUtility.instance.getPro());
        int fab_height = (int) (getResources().getDimensionPixelSize(R.dimen.floatingbtn_height) * ResolutionUtility.instance.getPro());
        // One params object of the scaled floatingbtn size is shared by all three sub buttons.
        params = new FrameLayout.LayoutParams(fab_width, fab_height, Gravity.TOP|Gravity.LEFT);


        // The single itemBuilder is reused; each build takes the content view set just before it,
        // centered in the button.
        SubActionButton btn1 = itemBuilder.setContentView(view1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)).setLayoutParams(params).build();
        SubActionButton btn2 = itemBuilder.setContentView(view2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)).setLayoutParams(params).build();
        SubActionButton btn3 = itemBuilder.setContentView(view3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)).setLayoutParams(params).build();

        rightLowerMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(btn1)
                .addSubActionView(btn2)
                .addSubActionView(btn3)
                .attachTo(fab)
                .build();

        // Opening turns the plus icon from 0 to 45 degrees and shows imgBack; closing turns it
        // back from 45 to 0 and hides it. Each handler sets the start angle first so the animation
        // begins from a known rotation.
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {

                View view = icon;
                view.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view, pvhR);
                animation.start();
                imgBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {

                View view = icon;
                view.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view, pvhR);
                animation.start();
                imgBack.setVisibility(View.GONE);
            }
        });

        // Each sub button closes the menu before starting its screen: btn1 opens a post, btn2
        // (soop item) writes soop type 0 and btn3 (plan item) writes type 1.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                writePostClicked();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                writeSoopClicked(1);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
                writeSoopClicked(0);
            }
        });

        // imgBack starts hidden, and while it is visible any tap on it closes the menu.
        imgBack.setVisibility(View.GONE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    /**
     * Hides imgBack at once rather than waiting for the close callback, then closes the menu with
     * animation.
     */
    void closeMenu() {

        imgBack.setVisibility(View.GONE);
        rightLowerMenu.close(true);
    }

    void writePostClicked() {

        // The SWCH_OFFLINE bit of switch_state chooses the offline post screen over the regular
        // editor.
        if ((app.setting.switch_state & Setting.SWCH_OFFLINE) != 0) {

            pushNewActivityAnimated(PostOfflineActivity.class);
        }
        else {

            // The regular editor gets KEY_WRITE_EDIT set to true.
            Bundle b = new Bundle();
            b.putBoolean(PostEditActivity.KEY_WRITE_EDIT, true);
            pushNewActivityAnimated(PostEditActivity.class, b, 8);
        }
    }

    /**
     * Starts the soop editor in write mode with a fresh SoopDetail of the given type, passed as
     * its JSON string under KEY_SOOP; 0 comes from the soop item and 1 from the plan item.
     */
    void writeSoopClicked(int type) {

        SoopDetail soop = new SoopDetail();
        soop.type = type;

        Bundle b = new Bundle();
        b.putBoolean(SoopEditActivity.KEY_WRITE_OR_EDIT, true);
        b.putString(SoopEditActivity.KEY_SOOP, soop.encodeToJSON().toString());
        pushNewActivityAnimated(SoopEditActivity.class, b, 6);
    }

    /**
     * Request code, result code and data are all ignored: after any returned activity, the current
     * tab fragment, if it is a SuperTabFrame, has onFragmentStart called again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (tabAdapter.getCurrentFragment() instanceof SuperTabFrame)
            ((SuperTabFrame)tabAdapter.getCurrentFragment()).onFragmentStart();
    }
}
