/*
 * Shows a top bar with a title from the tb_title attribute, a search button, a settings button and
 * a new-items count badge. Construction installs default handlers that push SearchActivity or
 * SettingActivity when the host context is a SuperActivity. updateNewCnt sends a request through
 * CommManager, and the delegate's result callback sets the badge count and shows or hides the
 * badge together with its spacer.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.SearchActivity;
import com.zenvora.soop.activities.Other.SettingActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Other.NewCntLayout;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

public class TopBarLayout extends RelativeLayout {

    String title = "";
    TextView lblTitle;
    CustomButton btnSearch;
    CustomButton btnSetting;

    Context context;

    public TopBarLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The title is read before inflation and written to lblTitle after binding. lytNewCnt and
     * spaceLayout start GONE, so the badge appears only after a positive count comes back.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null)
            initAttributes(context, attrs);

        inflate(context, R.layout.item_top_bar, this);

        Point size = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, size.x, size.y);

        lblTitle = (TextView) findViewById(R.id.lbl_title);

        btnSearch = (CustomButton) findViewById(R.id.btn_search);
        btnSetting = (CustomButton) findViewById(R.id.btn_setting);
        lytNewCnt = (NewCntLayout) findViewById(R.id.lyt_new_cnt);
        spaceLayout =  (RelativeLayout) findViewById(R.id.lyt_btn_setting_space);
        lytNewCnt.setCnt(1);
        lytNewCnt.setVisibility(GONE);
        spaceLayout.setVisibility(GONE);

        lblTitle.setText(title);

        setOnSearchClickedListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                searchClicked();
            }
        });
        setOnSettingClickedListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                settingClicked();
            }
        });
    }

    NewCntLayout lytNewCnt;
    RelativeLayout spaceLayout;
    /**
     * The casts require the view's context to be an Activity whose application is a
     * MainApplication. The count is applied when settingNewListResult runs on the delegate below.
     */
    public void updateNewCnt() {
        final MainApplication main = (MainApplication) ((Activity) getContext()).getApplication();
        CommManager.getSettingNewList(delegate, main.userInfo.userId);
    }

    /**
     * Any status other than ERRCODE_NONE counts as zero. For example, 2 average and 3 promise
     * items give 5 and show both badge and spacer, while an error sets 0 and hides both.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void settingNewListResult(int status, String reason, int avgNewCnt, int promiseNewCnt) {
            super.settingNewListResult(status, reason, avgNewCnt, promiseNewCnt);
            int cnt = 0;

            if (status == CommErrMgr.ERRCODE_NONE)
                cnt = avgNewCnt + promiseNewCnt;
            lytNewCnt.setCnt(cnt);

            if (cnt > 0) {
                lytNewCnt.setVisibility(VISIBLE);
                spaceLayout.setVisibility(VISIBLE);
            }
            else {
                lytNewCnt.setVisibility(GONE);
                spaceLayout.setVisibility(GONE);
            }
        }
    };

    /**
     * When tb_title is absent, getString yields null, which replaces the empty default title.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = Util.getTypedArray(context, attrs, R.styleable.TopBarLayout);
        if (ta != null) {
            try {
                title = ta.getString(R.styleable.TopBarLayout_tb_title);
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * Does nothing when the context is not a SuperActivity.
     */
    void searchClicked() {
        if (context instanceof SuperActivity) {
            ((SuperActivity)context).pushNewActivityAnimated(SearchActivity.class);
        }
    }

    /**
     * Opens settings with request code 11; any handling of that result must match this value.
     */
    void settingClicked() {
        if (context instanceof SuperActivity) {
            ((SuperActivity)context).pushNewActivityAnimatedWithReqCode(SettingActivity.class, 11);
        }
    }

    /**
     * The null check covers calls made before binding; init itself uses this method to attach the
     * search navigation handler.
     */
    public void setOnSearchClickedListener(final CustomButton.OnCustomBtnClickListener onClickListener) {
        if (btnSearch != null)
            btnSearch.setOnCustomBtnClickListener(onClickListener);
    }

    public void setOnSettingClickedListener(final CustomButton.OnCustomBtnClickListener onClickListener) {
        if (btnSetting != null)
            btnSetting.setOnCustomBtnClickListener(onClickListener);
    }
}
