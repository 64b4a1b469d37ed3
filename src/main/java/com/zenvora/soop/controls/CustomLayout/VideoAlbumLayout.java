/*
 * Shows one video entry in an album list: a thumbnail bitmap, a duration label and a CustomButton
 * for taps. Construction clears this view, inflates item_video_album_list into it and binds the
 * children, revising the layout size when the context is a SuperActivity. updateContent then fills
 * the thumbnail and duration from a VideoInfo. The Builder creates a cell whose context is a
 * SuperActivity, so both context checks pass.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.VideoInfo;
import com.zenvora.soop.utils.Util;

public class VideoAlbumLayout extends RelativeLayout {

    Context context;
    ImageView imgPhoto;
    ImageView imgVideoTransparent;
    TextView lblTime;
    ImageView imgTransparent;
    RelativeLayout lytCheckFile;
    ImageView imgCheckBox;
    CustomButton btnItem;
    VideoInfo info;

    public VideoAlbumLayout(Context context) {
        super(context);
        init(context, null);
    }

    public VideoAlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoAlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * View.setTag with a key requires that key to be a resource id, otherwise it throws.
     */
    public void setBtnTag(int key, Object obj) {
        btnItem.setTag(key, obj);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null)
            initAttributes(context, attrs);

        initContent(this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * Removing the existing children first leaves only the freshly inflated layout inside this
     * view; a null parent skips inflation and leaves the child fields null.
     */
    private void initContent(ViewGroup parent) {
        if (parent == null) {
            return;
        }

        // Remove inner views, and re-initialize it with new views.
        parent.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_video_album_list, parent);

        setup();
    }

    private void setup() {
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        imgVideoTransparent = (ImageView) findViewById(R.id.img_video_transparent);
        lblTime = (TextView) findViewById(R.id.lbl_time);
        imgTransparent = (ImageView) findViewById(R.id.img_transparent);
        lytCheckFile = (RelativeLayout) findViewById(R.id.lyt_check_file);
        imgCheckBox = (ImageView) findViewById(R.id.img_check_box);
        btnItem = (CustomButton) findViewById(R.id.btn_item);

        if (context instanceof SuperActivity) {
            // Modify the size.
            Util.reviseLayout(this, (SuperActivity) context);
        }
    }

    /**
     * Skips everything, including storing info, unless the context is an Activity. mVideoDuration
     * is in milliseconds: 3,725,000 gives 01:02:05 and 125,000 gives 02:05, since hours appear
     * only from 3,600,000 up. An exception while loading or formatting is printed and leaves the
     * label's earlier text.
     */
    public void updateContent(VideoInfo info) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        this.info = info;
        try {
            Bitmap bitmap = Util.getVideoThumbBmp(activity, info.mVideoId);
            imgPhoto.setImageBitmap(bitmap);
            lblTime.setVisibility(VISIBLE);
            String strDuration = info.mVideoDuration + "";
            String hour = String.format("%02d", info.mVideoDuration / 3600000);
            String min = String.format("%02d", (info.mVideoDuration % 3600000) / 60000);
            String sec = String.format("%02d", (info.mVideoDuration % 60000) / 1000);

            if (info.mVideoDuration >= 3600000) {
                strDuration = hour + ":" + min + ":" + sec;
            } else {
                strDuration = min + ":" + sec;
            }
            lblTime.setText(strDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the listener to btnItem; does nothing if btnItem was not bound.
     */
    public void setOnItemClickListener(final CustomButton.OnCustomBtnClickListener listener) {
        if (btnItem != null)
            btnItem.setOnCustomBtnClickListener(listener);
    }

    public static class Builder {
        SuperActivity contextActivity;
        public Builder(SuperActivity context) {
            this.contextActivity = context;
        }

        public VideoAlbumLayout create() {
            return new VideoAlbumLayout(this.contextActivity);
        }
    }
}
