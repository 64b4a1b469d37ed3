/*
 * Shows a user's profile header and tabbed content, loading the data through a chain of server
 * calls. updateView starts getMyInfo, whose delegate stores the UserInfo and asks whether the
 * viewer follows that user. That delegate stores isFollow and asks for the block state, and the
 * last delegate fills the header and refreshes the current tab. The delegates share userInfo,
 * isFollow and isForbidden, and a user_profile_id of -1 in the application means the signed-in
 * user's own profile. setupCom must run after construction and before any load, because the
 * delegates read the pager and buttons it prepares.
 */
package com.zenvora.soop.controls.CustomLayout.Profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.HomeTab.SoopSlidingPagerAdapter;
import com.zenvora.soop.activities.HomeTab.SoopSlidingTab;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.Follow.FollowActivity;
import com.zenvora.soop.activities.Other.TipDetailActivity;
import com.zenvora.soop.activities.SlidingTabListener;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.UserProfileSelLayout;
import com.zenvora.soop.controls.PagerSlidingTab.PagerSlidingTabStrip;
import com.zenvora.soop.dialogs.MenuDialog;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

/**
 * 프로필 레이아웃.
 */
public class ProfileLayout extends RelativeLayout {

	/**
	 * Application-wide state: userInfo holds the signed-in user, and user_profile_id holds the
	 * profile being shown, with -1 meaning the user's own.
	 */
	MainApplication app;

	// Tabs
    SoopSlidingPagerAdapter adapter;
    PagerSlidingTabStrip tabs;
    ViewPager pager;

	UserProfileSelLayout lytUserProfile;
	RelativeLayout lytUserType;
	TextView lblUser, lblUserType, lblIntro;
	CustomButton btnFollowUnfollow, btnFollow;

	Context context;

	MenuDialog menuDlg;

	RelativeLayout lytBtnTip, lytBtnMenu;
	TextView lblFollower, lblFollowing;
	CustomButton  btnTip, btnMenu;
	MaskLayout lytMask, lytSoopMask;
	
	/**
	 * Both flags start false and are overwritten by the server replies in the load chain; the
	 * follow and block buttons send the negation of the current value.
	 */
	boolean isForbidden = false, isFollow = false;
	/**
	 * Profile being displayed; it stays null until getMyInfo succeeds, and updateUserProfile
	 * returns early while it is null.
	 */
	UserInfo userInfo;
	ImageView imgDot;
	
	// 부모 액티비티
	SuperActivity superActivity;

	public ProfileLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ProfileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProfileLayout(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {

		this.context = context;
		
		// superActivity stays null for other contexts, so every progress, navigation and error
		// call below checks it first.
		if(context instanceof SuperActivity) {
			superActivity = (SuperActivity) context;
		}

		// Children must be inflated before setup looks them up, and scaling by screen size runs
		// last so it reaches every inflated view.
		inflate(context, R.layout.com_profile_content, this);
		setup();
		Point point = ResolutionUtility.getScreenSize(context);
		ResolutionUtility.instance.iterateChild(this, point.x, point.y);
	}

	private void setup() {
		app = Util.getMainApplication(context);

		lytMask = (MaskLayout) findViewById(R.id.lyt_mask);
		lytSoopMask = (MaskLayout) findViewById(R.id.lyt_soop_mask);

		lytUserProfile = (UserProfileSelLayout) findViewById(R.id.lyt_user_profile);
		lblUser = (TextView) findViewById(R.id.lbl_user);

		imgDot = (ImageView) findViewById(R.id.img_dot);
		lytUserType = (RelativeLayout) findViewById(R.id.lyt_user_type);
		lblUserType = (TextView) findViewById(R.id.lbl_user_type);

		btnFollowUnfollow = (CustomButton) findViewById(R.id.btn_follow_unfollow);

		lblIntro = (TextView) findViewById(R.id.lbl_intro);
		btnFollow = (CustomButton) findViewById(R.id.btn_follow);
		lblFollower = (TextView) findViewById(R.id.lbl_follower);
		lblFollowing = (TextView) findViewById(R.id.lbl_following);

		lytBtnTip = (RelativeLayout) findViewById(R.id.lyt_btn_tip);
		btnTip = (CustomButton) findViewById(R.id.btn_tip);

		lytBtnMenu = (RelativeLayout) findViewById(R.id.lyt_btn_menu);
		btnMenu = (CustomButton) findViewById(R.id.btn_menu);

        // The context is cast here without a check, so this layout has to be created by a
        // SuperActivity.
        adapter = new SoopSlidingPagerAdapter((SuperActivity) context, SoopSlidingPagerAdapter.TYPE_PROFILE);

	}
	/**
	 * Tabs must be initialised before updateView, because the load chain ends in
	 * updatePage(pager.getCurrentItem()). Only inside MainTabActivity does the load start here;
	 * other hosts call updateView themselves.
	 */
	public void setupCom()
	{
		initSlidingTab();
		setupMenu();
		setupBtn();
		if (context instanceof MainTabActivity)
			updateView();

	}

	/**
	 * Both masks cover the view while loading; lytMask is lifted by isForbidden_delegate and
	 * lytSoopMask by the tab listener in updatePage.
	 */
	public void updateView(){

		lytMask.show("");
		lytSoopMask.show("");
		// A profile id of -1 loads the signed-in user's own record; otherwise it loads the
		// selected profile.
		if (app.user_profile_id == -1)
		{
			if(superActivity != null) {
				superActivity.startProgress();
			}
			CommManager.getMyInfo(delegate, app.userInfo.userId);
		} else {
			if(superActivity != null) {
				superActivity.startProgress();
			}
			CommManager.getMyInfo(delegate, app.user_profile_id);
		}

	}

    public void updateUserProfile(){

    	if(userInfo == null) {
            return;
        }

        lytUserProfile.setImgUserProfile(userInfo.profileUrl);
        lblUser.setText(userInfo.nick);
        // An empty description hides the intro label, so the placeholder text set next is never
        // seen.
        if (userInfo.desc.isEmpty())
			lblIntro.setVisibility(INVISIBLE);
		else
			lblIntro.setVisibility(VISIBLE);
        lblIntro.setText(userInfo.desc.isEmpty() ? "자기소개 글을 입력하세요." : userInfo.desc);
        lblFollower.setText("팔로워 " + userInfo.follower_cnt);
        lblFollowing.setText("팔로우 " + userInfo.following_cnt);

		// The dot, user type, menu and tip controls apply only to another user's profile, so they
		// are hidden on one's own.
		if (app.user_profile_id == -1){
			imgDot.setVisibility(GONE);
			lytUserType.setVisibility(GONE);
			lytBtnMenu.setVisibility(GONE);
			lytBtnTip.setVisibility(GONE);
		} else {
			imgDot.setVisibility(VISIBLE);
			lytUserType.setVisibility(VISIBLE);
			lytBtnMenu.setVisibility(VISIBLE);
			lytBtnTip.setVisibility(VISIBLE);
		}

        // The label shows the action a tap would take: the unfollow text while following, the
        // follow text otherwise.
        lblUserType.setText(isFollow ? "언팔로우" : "팔로우");
    }


	private void initSlidingTab() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.vp_tabs);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // Converts 4 dp to pixels with the screen density, so a density of 2.0 gives an 8 px gap
        // between pages.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setCurrentItem(0);

        tabs.setTextColor(Color.BLACK);
        // ARGB value: black text at alpha 0x9f for the tabs that are not selected.
        tabs.setUnselectTextColor(0x9f000000);
        tabs.setIndicatorColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        tabs.setUnderlineColor(Color.BLACK);
        tabs.setIndicatorHeight(Util.getDipToPx(context, 2));

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
            public void onPageSelected(int arg0) {

                if(superActivity != null){
                	superActivity.startProgress();
                }

				// Each page change reloads that tab and starts progress; the tab listener in
				// updatePage stops it.
				updatePage(pager.getCurrentItem());
			}
		});
	}

	void setupBtn() {
		lytUserProfile.setCameraBtnVisibility(View.GONE);
		btnFollow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				followClicked();
			}
		});
		btnTip.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipClicked();
			}
		});
		btnMenu.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuClicked();
			}
		});
		
		// The menu is hidden on one's own profile; updateUserProfile sets this visibility again
		// after each load.
		if (app.user_profile_id == -1){
			lytBtnMenu.setVisibility(GONE);
		}
		
		btnFollowUnfollow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until follow_delegate replies, which prevents a second
				// request while one is pending.
				btnFollowUnfollow.setEnabled(false);
				CommManager.follow(follow_delegate, app.userInfo.userId, app.user_profile_id, !isFollow);
			}
		});
	}

	void setupMenu() {

		menuDlg = new MenuDialog(context);

		menuDlg.setOnItemClickListener(new MenuDialog.OnMenuItemClickListener() {
			@Override
			public void onClicked(int menuId) {
				menuDlg.dismiss();

				if (menuId == MenuDialog.MENU_BLOCK) {
					blockClicked();
				}
			}

		});

	}
	
	/**
	 * Only on one's own profile does the follow counter open FollowActivity, with request code 9;
	 * on other profiles a tap does nothing.
	 */
	void followClicked() {
		if (app.user_profile_id == -1){
			if(superActivity != null) {
            	superActivity.pushNewActivityAnimatedWithReqCode(FollowActivity.class, 9);
            }
		}
	}
	
	/**
	 * Tipping is only offered on another user's profile, and it passes that user's nick and id to
	 * TipDetailActivity.
	 */
	void tipClicked() {

		if (app.user_profile_id == -1){
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString(TipDetailActivity.KEY_SENDER_NAME, userInfo.nick);
		bundle.putInt(TipDetailActivity.KEY_SENDER_ID,  app.user_profile_id);

		if(superActivity != null) {
			superActivity.pushNewActivityAnimated(TipDetailActivity.class, bundle, 10);
		}

	}
	
	void menuClicked() {
		
		// The dialog is created in setupMenu, so the menu does nothing until setupCom has run.
		if (menuDlg == null)
			return;
		
		if (app.userInfo != null){
			// On your own profile the menu is built without the block item (0). Otherwise
			// MENU_BLOCK adds a block item whose label reflects the current block state.
			if (app.userInfo.userId == app.user_profile_id)
				menuDlg.setData(superActivity, 0);
			else{
				menuDlg.setData(superActivity, MenuDialog.MENU_BLOCK);
				if (isForbidden)
					menuDlg.setBlockString("차단해제");
				else
					menuDlg.setBlockString("차단하기");
			}
			menuDlg.show();
		}
	}

	void blockClicked() {
		// Asks the server to set the opposite of the current block state; forbid_delegate flips
		// the local flag only on success.
		CommManager.forbid(forbid_delegate, app.userInfo.userId, app.user_profile_id, !isForbidden);
	}

	/**
	 * Tabs missing from the adapter's list at this position are skipped. The listener is attached
	 * before update() so the tab's completion result can reach it, and the current isFollow is
	 * copied into the tab before reloading.
	 */
	public void updatePage(int position){
		if (adapter.slidingTabs.get(position) != null){
			lytSoopMask.show("");
			adapter.slidingTabs.get(position).setListener(new SlidingTabListener() {
				@Override
				public void updatingViewFinished(int result) {
					// ERRCODE_NONE means the tab finished loading. Any other result shows the
					// connection error and leaves the app through the logo activity.
					if (result == CommErrMgr.ERRCODE_NONE){
						lytSoopMask.hide();
						getFollowState();
					}
					else{
						if(superActivity != null) {
			            	lytSoopMask.show(superActivity.getString(R.string.network_conn_error));
							superActivity.startLogoActivity();
						}
						else
							lytSoopMask.show("");
					}
                    if(superActivity != null){
                    	superActivity.stopProgress();
                    }
				}
			});
			((SoopSlidingTab)adapter.slidingTabs.get(position)).isFollow = isFollow;
			adapter.slidingTabs.get(position).update();
		}
	}

	/**
	 * First step of the load chain. On success it keeps the profile and asks whether the signed-in
	 * user follows it; on failure it stops progress and shows the connection error.
	 */
	CommDelegate delegate = new CommDelegate() {
		@Override
		public void logInResult(int errorCode, String message,
								UserInfo uInfo) {
			super.logInResult(errorCode, message, uInfo);
			if (errorCode == CommErrMgr.ERRCODE_NONE) {

				userInfo = uInfo;
				CommManager.isFollow(isfollow_delegate, app.userInfo.userId, userInfo.userId);

			} else {
                if(superActivity != null){
					superActivity.stopProgress();
				}
				if(superActivity != null) {
	            	lytMask.show(superActivity.getString(R.string.network_conn_error));
					superActivity.startLogoActivity();
				}
				else
                    lytMask.show("");
			}
		}
	};

	/**
	 * Last step of the load chain: it lifts the main mask, stores the block state, fills the
	 * header and reloads the current tab.
	 */
	CommDelegate isForbidden_delegate = new CommDelegate() {
		@Override
		public void forbiddenStateResult(int errorCode, String message, boolean isForbid) {
			super.forbiddenStateResult(errorCode, message, isForbid);
            if(superActivity != null){
            	superActivity.stopProgress();
            }
			if (errorCode == CommErrMgr.ERRCODE_NONE){
				lytMask.hide();
				isForbidden = isForbid;
				updateUserProfile();
				updatePage(pager.getCurrentItem());
			}
			else{
                if(superActivity != null) {
                	lytMask.show(superActivity.getString(R.string.network_conn_error));
                    superActivity.startLogoActivity();
                }
                else
                    lytMask.show("");
				Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Only the local flag and a toast change here; the menu reads isForbidden when it is next
	 * opened.
	 */
	CommDelegate forbid_delegate = new CommDelegate() {
		public void operateResult(int errorCode, String message) {
			super.operateResult(errorCode, message);
	        if (errorCode == CommErrMgr.ERRCODE_NONE) {
	        	isForbidden = !isForbidden;
	        	Toast.makeText(app, isForbidden ? "차단되었습니다." : "차단해제되었습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
			}
	    };
	};

	public void getFollowState()
    {
    }

	/**
	 * On success it toggles isFollow locally and changes follower_cnt by one instead of reloading
	 * the profile, then refreshes the header and the current tab. For example, 10 followers become
	 * 11 after a follow.
	 */
	CommDelegate follow_delegate = new CommDelegate() {
		public void operateResult(int errorCode, String message) {
			super.operateResult(errorCode, message);
	        // The button is enabled again whatever the result, so a failed request can be retried.
	        btnFollowUnfollow.setEnabled(true);
	        if (errorCode == CommErrMgr.ERRCODE_NONE) {
	        	isFollow = !isFollow;
	        	if (isFollow)
	        		userInfo.follower_cnt++;
	        	else
	        		userInfo.follower_cnt--;
	        	
	        	updateUserProfile();
                if(superActivity != null){
                    superActivity.startProgress();
                }
	        	updatePage(pager.getCurrentItem());
			} else {
				Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
			}
	    };
	};

	/**
	 * Second step of the load chain: it reads the follow flag and then asks for the block state.
	 */
	CommDelegate isfollow_delegate = new CommDelegate() {
		public void operateResult(int errorCode, String message) {
			super.operateResult(errorCode, message);
	        if (errorCode == CommErrMgr.ERRCODE_NONE) {
	        	// The reply message must hold an integer: any nonzero value means following, and 0
	        	// means not following. Text that is not a number makes the Integer constructor
	        	// throw.
	        	isFollow = new Integer(message) != 0 ? true : false;
	        	CommManager.isForbidden(isForbidden_delegate, app.userInfo.userId, app.user_profile_id);
			} else {
                if(superActivity != null){
                	superActivity.stopProgress();
                }
				if(superActivity != null) {
	            	lytMask.show(superActivity.getString(R.string.network_conn_error));
					superActivity.startLogoActivity();
				}
				else
                    lytMask.show("");
				Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
			}
	    };
	};
}
