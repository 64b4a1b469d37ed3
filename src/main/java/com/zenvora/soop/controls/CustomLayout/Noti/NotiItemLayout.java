/*
 * Shows one notice row. The layout inflates item_noti into itself, finds its child views and wires
 * a show button, and updateContent fills the title, date and new-mark from a Noti. Builder.create
 * constructs the row with a SuperActivity and then calls updateContent, so the view lookups in
 * setup must already have run; every constructor ensures this through init. The noti field is
 * shared by updateContent and the button listener, which reads it at click time and opens
 * NotiDetailActivity with its notice_id.
 */
package com.zenvora.soop.controls.CustomLayout.Noti;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.NotiDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Noti;
import com.zenvora.soop.utils.Util;

public class NotiItemLayout extends RelativeLayout {

    //View
    Context context;
    CustomButton btnShow;
    ImageView imgIcon;
    TextView lblTitle;
    TextView lblDateHitCnt;
    ImageView imgNotiNew;

    Noti noti;

    public NotiItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NotiItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public NotiItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    /**
     * context is stored before initContent because inflation and the SuperActivity check in setup
     * both read the field.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            initAttributes(context, attrs);
        }
        initContent(this);


    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }


    // -----------------------------------
    // region Builder
    // -----------------------------------

    public static class Builder {

        // 빌더 클래스에서 반드시 필요한 변수
        SuperActivity contextActivity;


        // 빌더 클래스에 필요한 변수들
        Noti noti = new Noti();




        public Builder(SuperActivity contextActivity) {
            super();
            this.contextActivity = contextActivity;
        }

        public NotiItemLayout create () {


            // The constructor has already inflated and looked up the child views, so updateContent
            // can set text right away; if setNoti was never called, it binds the empty Noti
            // created with the builder.
            final NotiItemLayout notiItem = new NotiItemLayout(contextActivity);
            notiItem.updateContent(noti);

            return notiItem;

        }





        public Builder setNoti(Noti noti) {
            this.noti = noti;

            return this;
        }






    }

    // endregion --------------------------------------------------
    // endregion --------------------------------------------------




    // -----------------------------------
    // region Layout
    // -----------------------------------
    private void initContent(ViewGroup viewGroup) {

        if (viewGroup == null) {
            return;
        }
        // Existing children are cleared first so that running initContent again does not stack a
        // second copy of item_noti.
        viewGroup.removeAllViewsInLayout();

        LayoutInflater.from(context).inflate(R.layout.item_noti, viewGroup);


        setup();
    }




    private void setup() {

        btnShow = (CustomButton) findViewById(R.id.btn_show);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblDateHitCnt = (TextView) findViewById(R.id.lbl_date_hit_cnt);
        imgNotiNew = (ImageView) findViewById(R.id.img_noti_new);


        // Both images are tagged before Util.reviseLayout is called below, so the tags are already
        // present when the layout is passed to it.
        imgIcon.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgNotiNew.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }



        setupBtn();


    }

    private void setupBtn() {

        btnShow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View btn) {

                // Navigation needs a SuperActivity; with any other context the click does nothing.
                if (context instanceof SuperActivity) {
                    SuperActivity context = (SuperActivity) NotiItemLayout.this.context;

                    Bundle data = new Bundle();
                    // noti is read when the click happens, so the id sent belongs to the Noti most
                    // recently passed to updateContent.
                    data.putInt(NotiDetailActivity.KEY_NOTI_ID, noti.notice_id);

                    context.pushNewActivityAnimated(NotiDetailActivity.class, data);

                }

            }
        });


    }







    public void updateContent(Noti noti) {

        this.noti = noti;
        lblTitle.setText(noti.title);

        // Only the date is written to this label.
        lblDateHitCnt.setText(noti.date);

        // When is_new is true the new mark is shown; when false it is set to GONE, so it takes no
        // space in the row.
        if (noti.is_new == true) {
            imgNotiNew.setVisibility(VISIBLE);
        } else {
            imgNotiNew.setVisibility(GONE);
        }


    }


    // endregion --------------------------------------------------
    // endregion --------------------------------------------------








}
