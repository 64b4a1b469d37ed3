/*
 * A list card built on RelativeLayout that inflates item_soop_card, fills it from a Soop, and
 * turns taps into screen changes or server requests through CommManager. Construction inflates the
 * layout, looks up child views and wires listeners. Until updateContent(Soop) runs, the card holds
 * an empty Soop and the default type. The fields soop, type and isFollow are shared by the click
 * handlers and the CommDelegate callbacks. Those callbacks re-enable their buttons on any result,
 * change favourite or follow state only on ERRCODE_NONE, and report deletes and follow changes to
 * the OnSooPListener.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Soop;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.CommentActivity;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.Other.ReportActivity;
import com.zenvora.soop.activities.Other.SearchActivity;
import com.zenvora.soop.activities.Other.SoopEdit.SoopEditActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.InviteActivity;
import com.zenvora.soop.adapters.SoopArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Card.CardBtnGroupLayout;
import com.zenvora.soop.controls.CustomLayout.Card.CardTxtDetailLayout;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.dialogs.MenuDialog;
import com.zenvora.soop.dialogs.ShareDialog;
import com.zenvora.soop.misc.ConstManager;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

/**
 * Can be built by the layout inflater through the constructors or in code through Builder; either
 * way, content only appears after updateContent.
 */
public class SoopCard extends RelativeLayout {

	// constructors
	public SoopCard(Context context) {
		super(context);
		// A null AttributeSet makes init skip initAttributes.
		this.init(context, null);
	}

	public SoopCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public SoopCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	// delegates, listeners, classes, enums
	public interface OnSooPListener
	{
		/**
		 * Called after a successful follow toggle, with soop.is_follow already set to the new
		 * state.
		 */
		public void onFollow(Soop soop);
		/**
		 * Called only after the server confirms the delete; removing the card from its list is
		 * left to the listener.
		 */
		public void onDeleted(Soop soop);
	}
	OnSooPListener soopListener;
	/**
	 * One listener receives both callbacks despite the method name; a new call replaces the old
	 * one, and null turns notifications off.
	 */
	public void setOnDelListener(OnSooPListener listener){
		soopListener = listener;
	}

	// vars
	Context context;
	ImageView imgMap;
	CustomButton btnShow;
	TextView lblTitle;
	RelativeLayout lytBtnMenu;
	CustomButton btnMenu;
	RoundedImageView imgUser;
	CustomButton btnUser;
	TextView lblUserName;
	ImageView imgDot;
	RelativeLayout lytUserType;
	TextView lblUserType;
	CustomButton btnFollow;
	TextView lblTimeUntil;
	RelativeLayout lytShareType;
	CustomButton btnShareType;
	CardTxtDetailLayout lytCardTxtDetail;
	RelativeLayout lytBtnChat;
	CustomButton btnChat;
	TextView lblAccom;
	RelativeLayout lytCardImgGroup;
	/**
	 * The card has five fixed thumbnail slots, and updateContent works out its overflow count from
	 * this length.
	 */
	ThumbLayout[] thumbs = new ThumbLayout[5];
	CardBtnGroupLayout lytCardBtnGroup;

	/**
	 * Created once in setupMenu and reused; menuClicked resets its items on every open.
	 */
	MenuDialog menuDlg;

	public static class Builder
	{
		/**
		 * Matches the card's own default, so a Builder with no setType call yields a TYPE_SOOP
		 * card.
		 */
		int type = SoopArrayAdapter.TYPE_SOOP;
		int type_home_profile = 0;
		Soop soop = new Soop();
		/**
		 * Becomes the card's Context, which lets the card's SuperActivity checks and casts
		 * succeed.
		 */
		SuperActivity contextActivity;

		public Builder(SuperActivity activity)
		{
			contextActivity = activity;
		}

		public SoopCard create()
		{
			// The constructor inflates and runs setup at once, so setup sees the default type
			// rather than the value set next.
			SoopCard card = new SoopCard(contextActivity);
			// create copies only type and type_home_profile; data reaches the card later through
			// updateContent.
			card.type = type;
			card.type_home_profile = type_home_profile;
			return card;
		}

		public Builder setSoop(Soop soop){
			// A null argument is ignored, so the previous Soop (a fresh one by default) stays.
			if(soop == null)
				return this;
			this.soop = soop;
			return this;
		}

		public Builder setType(int type){
			// Values other than TYPE_SOOP and TYPE_PSOOP are ignored, so the type keeps its
			// previous value (TYPE_SOOP by default).
			if(type != SoopArrayAdapter.TYPE_SOOP && type != SoopArrayAdapter.TYPE_PSOOP){
				return this;
			}
			this.type = type;
			return this;
		}

		public Builder setTypeHomeProfile(int type_home_profile){
			// Stored without any check and copied onto the card in create.
			this.type_home_profile = type_home_profile;
			return this;
		}
	}

	// methods
	void followClicked()
	{

	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;

		if (attrs != null) {
			this.initAttributes(context, attrs);
		}

		this.initContent(this);
	}

	private void initAttributes(Context context, AttributeSet attrs) {

	}

	private void initContent(ViewGroup parent) {
		if (parent == null) {
			return;
		}

		// Clears any children first so the inflated layout is the card's only content.
		parent.removeAllViewsInLayout();

		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflating with this card as the parent attaches the layout's views to the card, which
		// findViewById in setup depends on.
		inflater.inflate(R.layout.item_soop_card, parent);

		// Must run after inflation, because every lookup in setup searches the inflated children.
		this.setup();
	}

	/**
	 * This runs from the constructor, after field initializers but before any Builder values are
	 * applied. So this.soop is still a fresh Soop here, and type is still TYPE_SOOP.
	 */
	private void setup() {

		// app is assigned only here; updateContent and the follow callbacks read app.userInfo, so
		// they depend on setup having run.
		app = Util.getMainApplication(context);

		imgMap = (ImageView) this.findViewById(R.id.img_map);
		btnShow = (CustomButton) this.findViewById(R.id.btn_show);
		lblTitle = (TextView) this.findViewById(R.id.lbl_title);
		lytBtnMenu = (RelativeLayout) this.findViewById(R.id.lyt_btn_menu);
		btnMenu = (CustomButton) this.findViewById(R.id.btn_menu);
		imgUser = (RoundedImageView) this.findViewById(R.id.img_user);
		btnUser = (CustomButton) this.findViewById(R.id.btn_user);
		lblUserName = (TextView) this.findViewById(R.id.lbl_user_name);
		imgDot = (ImageView) this.findViewById(R.id.img_dot);
		lytUserType = (RelativeLayout) this.findViewById(R.id.lyt_user_type);
		lblUserType = (TextView) this.findViewById(R.id.lbl_user_type);
		btnFollow = (CustomButton) this.findViewById(R.id.btn_follow);
		lblTimeUntil = (TextView) this.findViewById(R.id.lbl_time_until);
		lytShareType = (RelativeLayout) this.findViewById(R.id.lyt_share_type);
		btnShareType = (CustomButton) this.findViewById(R.id.btn_share_type);
		lytCardTxtDetail = (CardTxtDetailLayout) this.findViewById(R.id.lyt_card_txt_detail);
		lytBtnChat = (RelativeLayout) this.findViewById(R.id.lyt_btn_chat);
		btnChat = (CustomButton) this.findViewById(R.id.btn_chat);
		lblAccom = (TextView) this.findViewById(R.id.lbl_accom);
		lytCardImgGroup = (RelativeLayout) this.findViewById(R.id.lyt_card_img_group);
		thumbs[0] = (ThumbLayout) this.findViewById(R.id.thumb_1);
		thumbs[1] = (ThumbLayout) this.findViewById(R.id.thumb_2);
		thumbs[2] = (ThumbLayout) this.findViewById(R.id.thumb_3);
		thumbs[3] = (ThumbLayout) this.findViewById(R.id.thumb_4);
		thumbs[4] = (ThumbLayout) this.findViewById(R.id.thumb_5);
		lytCardBtnGroup = (CardBtnGroupLayout) this.findViewById(R.id.lyt_card_btn_group);

		// Both tags are set before Util.reviseLayout is called below.
		this.imgDot.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
		this.imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

		if (this.soop.open_scope != 0) {
			this.btnFollow.setVisibility(View.GONE);
			this.lblUserType.setVisibility(View.GONE);
			this.imgDot.setVisibility(View.GONE);
			this.lytShareType.setVisibility(View.GONE);
			this.btnShareType.setText("");
		} else {
			this.btnFollow.setVisibility(View.VISIBLE);
			this.lblUserType.setVisibility(View.VISIBLE);
			this.imgDot.setVisibility(View.VISIBLE);
			this.lytShareType.setVisibility(View.VISIBLE);
			// showStrs is indexed directly by open_scope, so the value must be a valid index into
			// that array.
			this.btnShareType.setText(ConstManager.showStrs[this.soop.open_scope]);
		}

		// Copies the follow flag so updateFollow can show the right label before any data arrives.
		this.isFollow = this.soop.is_follow;
		this.updateFollow();

		if (this.context instanceof SuperActivity) {
			Util.reviseLayout(this, (SuperActivity) this.context);
		}

		// The menu must exist before setupBtn wires btnMenu, since menuClicked returns early while
		// menuDlg is null.
		this.setupMenu();

		this.setupBtn();
	}

	void setupMenu()
	{
		this.menuDlg = new MenuDialog(this.context);
		this.menuDlg.setOnItemClickListener(new MenuDialog.OnMenuItemClickListener() {
			@Override
			public void onClicked(int id) {
				// The dialog closes before the action, so a screen or confirmation opened next is
				// not shown under it.
				SoopCard.this.menuDlg.dismiss();
				if(id == MenuDialog.MENU_EDIT)
				{
					SoopCard.this.editClicked();
				}
				else if(id == MenuDialog.MENU_DEL)
				{
					SoopCard.this.delClicked();
				}
				else if(id == MenuDialog.MENU_INVITE)
				{
					SoopCard.this.inviteClicked();
				}
				else if(id == MenuDialog.MENU_REPORT)
				{
					SoopCard.this.reportClicked();
				}
			}
		});
	}

	void setupBtn()
	{
		this.btnMenu.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.menuClicked();
			}
		});

		this.btnUser.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.userClicked();
			}
		});

		this.btnFollow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while the request is pending; follow_delegate
				// re-enables it on any result.
				SoopCard.this.btnFollow.setEnabled(false);
				// Sends the wanted new state: a card showing isFollow true sends false, which asks
				// the server to unfollow.
				CommManager.follow(follow_delegate, app.userInfo.userId, soop.user_id, !isFollow);
			}
		});

		this.btnChat.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.chatClicked();
			}
		});

		this.lytCardBtnGroup.setOnFavClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.favClicked();
			}
		});

		this.lytCardBtnGroup.setOnCommentClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.commentClicked();
			}
		});

		this.lytCardBtnGroup.setOnShareClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.shareClicked();
			}
		});

		this.btnShow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
			@Override
			public void onClick(View v) {
				SoopCard.this.showClicked();
			}
		});
	}

	void menuClicked()
	{
		if (this.menuDlg == null) {
			return;
		}

		UserInfo userInfo = null;
		// User info is read only through a SuperActivity context; in any other context nothing is
		// shown.
		if (this.context instanceof SuperActivity) {
			MainApplication app = (MainApplication) ((SuperActivity) this.context).getApplication();
			userInfo = app.userInfo;
		}

		if (userInfo != null) {
			// The menu set depends on ownership. An owner of a PSooP card with open_scope 2 gets
			// edit, delete and invite, any other owner gets edit and delete, and non-owners get
			// report. Nothing is shown when no user info can be read.
			if (userInfo.userId == this.soop.user_id) {
				if (this.type != SoopArrayAdapter.TYPE_SOOP) {
					if (this.soop.open_scope == 2) {
						this.menuDlg.setData((SuperActivity) this.context, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL | MenuDialog.MENU_INVITE);
					} else {
						this.menuDlg.setData((SuperActivity) this.context, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL);
					}
				} else {
					this.menuDlg.setData((SuperActivity) this.context, MenuDialog.MENU_EDIT | MenuDialog.MENU_DEL);
				}

			} else {
				this.menuDlg.setData((SuperActivity) this.context, MenuDialog.MENU_REPORT);
			}
			this.menuDlg.show();
		}
	}

	void userClicked()
	{
		if (this.context instanceof SuperActivity) {
			SuperActivity activity = (SuperActivity) this.context;
			MainApplication app = (MainApplication) activity.getApplication();
			// The target profile goes through the shared app object rather than through a Bundle.
			app.user_profile_id = this.soop.user_id;

			// own profile is addressed as -1
			if(app.user_profile_id == app.userInfo.userId)
			{
				app.user_profile_id = -1;
			}
			// Inside the tab screen it switches MainTabActivity's static instance to tab 3; from
			// search it opens ProfileActivity; in any other SuperActivity the id is set but
			// nothing opens.
			if (this.context instanceof MainTabActivity) {
				MainTabActivity.instance.onTabSelected(3);
			} else if (this.context instanceof SearchActivity){
				activity.pushNewActivityAnimated(ProfileActivity.class);
			}

		}
	}

	void chatClicked()
	{
		if (this.context instanceof SuperActivity) {
			MainApplication app = (MainApplication) ((SuperActivity) this.context).getApplication();
			// Nothing opens here; chat_enable_delegate opens the chat screen only after the server
			// allows it.
			CommManager.isChattingEnable(this.chat_enable_delegate, app.userInfo.userId, this.soop.soop_id);

		}
	}

	void showClicked()
	{
		if (this.context instanceof SuperActivity) {

			// Builds the same SoopDetail snapshot as editClicked and the chat callback, with tags
			// blank and type taken from the card.
			SoopDetail edit_soop = new SoopDetail();
			edit_soop.open_scope = this.soop.open_scope;
			edit_soop.tags = "";
			edit_soop.type = this.type;
			edit_soop.soop_id = this.soop.soop_id;
			edit_soop.title = this.soop.title;
			edit_soop.post_ids = this.soop.post_ids;
			edit_soop.map_zoom = this.soop.map_zoom;


			SuperActivity activity = (SuperActivity) this.context;
			Bundle bundle = new Bundle();
			// true opens the detail view; the chat callback sends false for the chat view of the
			// same activity.
			bundle.putBoolean(SoopDetailActivity.KEY_DETAIL_OR_CHATTING, true);
			bundle.putInt(SoopDetailActivity.KEY_SOOP_ID, this.soop.soop_id);
			bundle.putInt(SoopDetailActivity.KEY_USER_ID, this.soop.user_id);
			bundle.putString(SoopDetailActivity.KEY_SOOP, edit_soop.encodeToJSON().toString());
			activity.pushNewActivityAnimated(SoopDetailActivity.class, bundle, 5);

		}
	}

	void favClicked() {

		if (this.soop == null)
			return;

		// Disabled until the reply arrives; delegate re-enables it on any result.
		this.lytCardBtnGroup.setFavBtnEnabled(false);

		// The context is cast without a check, so this path requires the card to sit in a
		// SuperActivity.
		MainApplication app = (MainApplication) ((SuperActivity) this.context).getApplication();

		// Sends the flipped flag; the local flag and count change only in the success callback.
		CommManager.favourite(this.delegate, app.userInfo.userId, this.soop.soop_id, 0, !this.soop.is_favourite);
	}

	void commentClicked()
	{
		if(this.soop == null)
			return;

		// The Bundle is built first but only pushed when the context is a SuperActivity.
		Bundle bundle = new Bundle();
		bundle.putInt(CommentActivity.KEY_SOOP_OR_POST, 0);
		bundle.putInt(CommentActivity.KEY_ITEM_ID, this.soop.soop_id);

		if (this.context instanceof SuperActivity) {
			((SuperActivity) this.context).pushNewActivityAnimated(CommentActivity.class, bundle, 4);
		}
	}

	void shareClicked()
	{
		ShareDialog dlg = new ShareDialog(this.context);
		// Like favClicked, this casts without a check and needs a SuperActivity context.
		dlg.setData((SuperActivity) this.context);
		dlg.setInfo(this.soop);
		dlg.show();
	}

	void editClicked()
	{
		if (this.context instanceof SuperActivity) {

			SoopDetail edit_soop = new SoopDetail();
			edit_soop.open_scope = this.soop.open_scope;
			edit_soop.tags = "";
			edit_soop.type = this.type;
			edit_soop.soop_id = this.soop.soop_id;
			edit_soop.title = this.soop.title;
			edit_soop.post_ids = this.soop.post_ids;
			edit_soop.map_zoom = this.soop.map_zoom;


			SuperActivity activity = (SuperActivity) this.context;
			Bundle bundle = new Bundle();
			// false puts SoopEditActivity in edit mode for the encoded Soop.
			bundle.putBoolean(SoopEditActivity.KEY_WRITE_OR_EDIT, false);
			bundle.putString(SoopEditActivity.KEY_SOOP, edit_soop.encodeToJSON().toString());
			activity.pushNewActivityAnimated(SoopEditActivity.class, bundle, 6);

		}
	}

	void delClicked()
	{
		CustomAlertDialog dlg = new CustomAlertDialog(context);
		// The delete request is sent only from the positive button; the negative button does
		// nothing.
		dlg.setData((SuperActivity) this.context, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener(){
			@Override
			public void onPositiveClicked() {
				// soop is read when the user confirms, so it uses whichever Soop the card holds at
				// that moment.
				CommManager.deleteSoop(del_delegate, soop.soop_id, Util.getMainApplication(context).userInfo.userId);
			}

			@Override
			public void onNegativeClicked() {}

		});
		dlg.show();
	}

	void inviteClicked()
	{
		// Invite applies only to PSooP cards.
		if(this.type != SoopArrayAdapter.TYPE_PSOOP)
			return;

		if(this.context instanceof SuperActivity) {
			SuperActivity activity = (SuperActivity) this.context;
			Bundle bundle = new Bundle();
			bundle.putInt(InviteActivity.KEY_PSOOP_ID, this.soop.soop_id);
			activity.pushNewActivityAnimated(InviteActivity.class, bundle);
		}
	}

	void reportClicked()
	{
		if(this.context instanceof SuperActivity) {
			SuperActivity activity = (SuperActivity) this.context;
			Bundle bundle = new Bundle();
			// KEY_TYPE is sent as 0 next to the author and item ids.
			bundle.putInt(ReportActivity.KEY_REPORT_USER_ID, this.soop.user_id);
			bundle.putInt(ReportActivity.KEY_TYPE, 0);
			bundle.putInt(ReportActivity.KEY_ITEM_ID, this.soop.soop_id);
			activity.pushNewActivityAnimated(ReportActivity.class, bundle);
		}
	}

	/**
	 * Replaces the card's Soop and rebuilds every view from it; the card is assumed to be
	 * recycled, so each branch sets both the shown and the hidden state.
	 */
	public void updateContent(Soop soop) {

		this.soop = soop;

		BitmapUtility.loadAndIntoImageWithPicasso(this.context, soop.map_image, this.imgMap, R.drawable.placeholder, false);

		this.lblTitle.setText(soop.title);

		 BitmapUtility.loadAndIntoImageWithPicasso(this.context, soop.profile_image, this.imgUser, R.drawable.user_profile_placeholder);

		this.lblUserName.setText(soop.nick_name);

		// open_scope 0 and 1 show the scope label from showStrs; any other value hides it and
		// clears its text.
		if(soop.open_scope == 0)
		{
			this.lytShareType.setVisibility(View.VISIBLE);
			this.btnShareType.setText(ConstManager.showStrs[soop.open_scope]);
		}
		else if(soop.open_scope == 1)
		{
			this.lytShareType.setVisibility(View.VISIBLE);
			this.btnShareType.setText(ConstManager.showStrs[soop.open_scope]);
		}
		else
		{
			this.lytShareType.setVisibility(View.GONE);
			this.btnShareType.setText("");
		}

		try {
			// diffOfDate may throw; the exception is caught so the remaining views still update.
			this.lblTimeUntil.setText(Util.diffOfDate(soop.diff_time));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.lytCardTxtDetail.updateContent(soop);

		// The chat button and count appear only on PSooP cards.
		if (this.type != SoopArrayAdapter.TYPE_SOOP) {
			this.lytBtnChat.setVisibility(View.VISIBLE);
			this.lblAccom.setText(soop.chatting_count + "");

		} else {
			this.lytBtnChat.setVisibility(View.GONE);
		}

		// No thumbnail URLs hides the whole image group, so none of the five slots or the mask is
		// touched.
		if(soop.getPostThumbImgUrls().isEmpty() == true)
		{
			this.lytCardImgGroup.setVisibility(View.GONE);
		}
		else
		{
			this.lytCardImgGroup.setVisibility(View.VISIBLE);
			for(int i=0; i<this.thumbs.length; i++)
			{
				if(i < soop.getPostThumbImgUrls().size())
				{
					this.thumbs[i].setVisibility(View.VISIBLE);
					this.thumbs[i].showImg(soop.getPostThumbImgUrls().get(i));
				}
				else
				{
					// INVISIBLE rather than GONE keeps empty slots in place; with three URLs,
					// slots 0 to 2 show images and slots 3 and 4 keep their space.
					this.thumbs[i].setVisibility(View.INVISIBLE);
				}
			}

			// the last thumb shows how many images are not displayed
			if(soop.getPostThumbImgUrls().size() > this.thumbs.length)
			{
				// Seven URLs fill the five slots and mark the last with "+2", the seven minus five
				// images not shown.
				this.thumbs[this.thumbs.length - 1].showMask(true, "+" + (soop.getPostThumbImgUrls().size() - this.thumbs.length));
			}
			else
			{
				// With five or fewer URLs the mask is cleared, so a recycled card never keeps an
				// old count.
				this.thumbs[this.thumbs.length - 1].showMask(false, "");
			}

		}

		this.lytCardBtnGroup.updateContent(soop);

		// Runs after soop is set, because its checks read the new open_scope.
		this.setBtnEnableState();

		this.isFollow = soop.is_follow;

		// Follow controls show only when open_scope is 0.
		if(soop.open_scope != 0)
		{
			this.btnFollow.setVisibility(View.GONE);
			this.lblUserType.setVisibility(View.GONE);
			this.imgDot.setVisibility(View.GONE);
		}
		else
		{
			this.btnFollow.setVisibility(View.VISIBLE);
			this.lblUserType.setVisibility(View.VISIBLE);
			this.imgDot.setVisibility(View.VISIBLE);
		}

		// Runs after the scope check so the author's own card always hides follow controls,
		// whatever its scope.
		if(app.userInfo.userId == soop.user_id)
		{
			this.imgDot.setVisibility(View.GONE);
			this.btnFollow.setVisibility(View.GONE);
			this.lblUserType.setVisibility(View.GONE);
		}


		// Refreshes the label text; its visibility was settled above.
		this.updateFollow();
	}

	void setBtnEnableState()
	{
		// In search the menu area is hidden with INVISIBLE, which keeps its space; the other
		// buttons follow the same rules in both branches.
		if (this.context instanceof SearchActivity){

			this.lytBtnMenu.setVisibility(View.INVISIBLE );
			// open_scope 1 disables chat; every other value enables it.
			if(this.soop.open_scope == 1)
				this.btnChat.setEnabled(false);
			else
				this.btnChat.setEnabled(true);

			// Fav, comment and share are always re-enabled here, which also clears a fav button
			// left disabled by a reply pending for a previous Soop.
			this.lytCardBtnGroup.setFavBtnEnabled(true);
			this.lytCardBtnGroup.setCommentBtnEnabled(true);
			this.lytCardBtnGroup.setShareBtnEnabled(true);

		}
		else{
			this.lytBtnMenu.setVisibility(View.VISIBLE);

			if(this.soop.open_scope == 1)
				this.btnChat.setEnabled(false);
			else
				this.btnChat.setEnabled(true);

			this.lytCardBtnGroup.setFavBtnEnabled(true);
			this.lytCardBtnGroup.setCommentBtnEnabled(true);
			this.lytCardBtnGroup.setShareBtnEnabled(true);

		}
	}

	/**
	 * Sets only the label text from isFollow; whether it shows is decided in setup and
	 * updateContent.
	 */
	public void updateFollow() {

		this.lblUserType.setText(this.isFollow ? "언팔로우" : "팔로우");
	}




	// vars
	MainApplication app;
	/**
	 * Read by the menu, chat, invite and SoopDetail code; Builder.create may change it after
	 * construction.
	 */
	int type = SoopArrayAdapter.TYPE_SOOP;
	int type_home_profile = 0;
	/**
	 * Local follow state; the follow delegate flips it on success, and setup and updateContent
	 * reset it from soop.is_follow.
	 */
	boolean isFollow = false;
	/**
	 * Field initializers run before the constructor body, so setup always sees this non-null empty
	 * Soop.
	 */
	public Soop soop = new Soop();

	// delegates, listeners
	CommDelegate delegate = new CommDelegate(){

		// Handles the favourite request sent from favClicked.
		@Override
		public void operateResult(int nResult, String strMsg) {

			super.operateResult(nResult, strMsg);

			// Re-enabled before the result check, so a failed request leaves the button usable
			// again.
			SoopCard.this.lytCardBtnGroup.setFavBtnEnabled(true);
			if (nResult == CommErrMgr.ERRCODE_NONE) {

				// Applies the change locally without a refetch: a Soop not yet favourited with
				// count 3 becomes favourited with count 4, and undoing it brings the count back to
				// 3.
				SoopCard.this.soop.is_favourite = !SoopCard.this.soop.is_favourite;
				if (SoopCard.this.soop.is_favourite) {
					SoopCard.this.soop.favourite_count++;
				} else {
					SoopCard.this.soop.favourite_count--;
				}

				SoopCard.this.lytCardBtnGroup.updateContent(SoopCard.this.soop);
			}

		}};

		/**
		 * Handles the delete request sent from the confirmation dialog in delClicked.
		 */
		CommDelegate del_delegate = new CommDelegate(){

			@Override
			public void operateResult(int nResult, String strMsg) {

				super.operateResult(nResult, strMsg);
				if(nResult == CommErrMgr.ERRCODE_NONE)
				{
					Toast.makeText(Util.getMainApplication(context), "삭제가 성공하였습니다.", Toast.LENGTH_SHORT).show();
					if(SoopCard.this.soopListener != null)
					{
						// The listener receives the card's current Soop.
						SoopCard.this.soopListener.onDeleted(soop);
					}
				}
				else
				{
					Toast.makeText(Util.getMainApplication(context), strMsg, Toast.LENGTH_SHORT).show();
				}
			}

		};

		/**
		 * Handles the request sent by the follow button's click listener.
		 */
		CommDelegate follow_delegate = new CommDelegate(){

			@Override
			public void operateResult(int nResult, String strMsg) {

				super.operateResult(nResult, strMsg);
				// Re-enabled on every result so a failure does not leave the button stuck.
				btnFollow.setEnabled(true);

				if(nResult == CommErrMgr.ERRCODE_NONE)
				{
					// Flipped only on success, so the label and the stored flag stay in step with
					// the server.
					isFollow = !isFollow;
					updateFollow();

					// Written back into the Soop so a later updateContent with this same object
					// keeps the new state.
					soop.is_follow = isFollow;
					if(soopListener != null)
					{
						soopListener.onFollow(soop);
					}
				}
				else
				{
					Toast.makeText(app, strMsg, Toast.LENGTH_SHORT).show();
				}
			}

		};

		/**
		 * Reads a follow flag from the server message rather than changing follow state.
		 */
		CommDelegate isfollow_delegate = new CommDelegate(){

			@Override
			public void operateResult(int nResult, String strMsg) {

				super.operateResult(nResult, strMsg);

				if(nResult == CommErrMgr.ERRCODE_NONE)
				{
					// The message is parsed as an integer; 0 means not followed and any other
					// value means followed.
					int follow_flag = new Integer(strMsg).intValue();
					isFollow = (follow_flag == 0 ? false : true);
					updateFollow();
				}
				else
				{
					Toast.makeText(app, strMsg, Toast.LENGTH_SHORT).show();
				}
			}

		};

		/**
		 * Handles the reply to chatClicked's isChattingEnable request.
		 */
		CommDelegate chat_enable_delegate = new CommDelegate(){

			@Override
			public void operateResult(int nResult, String strMsg) {

				super.operateResult(nResult, strMsg);
				if(nResult == CommErrMgr.ERRCODE_NONE)
				{
					if (SoopCard.this.context instanceof SuperActivity) {
						SuperActivity activity = (SuperActivity) SoopCard.this.context;
						Bundle bundle = new Bundle();
						// false opens SoopDetailActivity in its chat view, with the same
						// SoopDetail snapshot that showClicked builds.
						bundle.putBoolean(SoopDetailActivity.KEY_DETAIL_OR_CHATTING, false);
						bundle.putInt(SoopDetailActivity.KEY_SOOP_ID, SoopCard.this.soop.soop_id);
						bundle.putInt(SoopDetailActivity.KEY_USER_ID, SoopCard.this.soop.user_id);

						SoopDetail edit_soop = new SoopDetail();
						edit_soop.open_scope = SoopCard.this.soop.open_scope;
						edit_soop.tags = "";
						edit_soop.type = SoopCard.this.type;
						edit_soop.soop_id = SoopCard.this.soop.soop_id;
						edit_soop.title = SoopCard.this.soop.title;
						edit_soop.post_ids = SoopCard.this.soop.post_ids;
						edit_soop.map_zoom = SoopCard.this.soop.map_zoom;


						bundle.putString(SoopDetailActivity.KEY_SOOP, edit_soop.encodeToJSON().toString());
						activity.pushNewActivityAnimated(SoopDetailActivity.class, bundle, 5);
					}
				}
				else
				{
					Toast.makeText(app, strMsg, Toast.LENGTH_SHORT).show();
				}
			}

		};

}
