package com.zenvora.soop.controls.CustomLayout.Advertise;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

/**
 * Banner view that rotates through a list of ads on a background thread and records a view for
 * each display and a click on each tap.
 */
public class AdvertiseLayout extends RelativeLayout {
    Context context;

    ArrayList<Advertise> advertise = new ArrayList<>();
    ImageView imgAdvertise;

    int current_item_index = -1;
    public static final int SLEEP_INTERVAL = 10;

    public AdvertiseLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AdvertiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdvertiseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    //# Constructing Scheme

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) initAttributes(context, attrs);

        this.initContent(this);
    }

    private void initContent(ViewGroup root) {
        if (root == null) return;

        // Clears existing children before inflating so the banner layout is not added twice.
        root.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_banner, root);

        setup();
    }

    private void setup() {
        imgAdvertise = (ImageView) findViewById(R.id.img_advertise);
        // Marks the image so Util.reviseLayout treats it as keeping its aspect ratio.
        imgAdvertise.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }

        setupBtn();
    }

    void setupBtn() {
        imgAdvertise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No ad is shown yet (no list, or an empty one): the index is -1 and nothing is
                // recorded.
                if (current_item_index < 0) return;
                // 광고 클릭 히스토리 추가
                CommManager.addAdvertiseHistory(advertiseDelegate, advertise.get(current_item_index).adver_id, 2,
                        Util.getMainApplication(context).userInfo.userId, 0);
            }
        });
    }

    CommDelegate advertiseDelegate = new CommDelegate(){

        @Override
        public void operateResult(int resultCode, String message) {
            super.operateResult(resultCode, message);
        }
    };

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    public static class Builder {
        SuperActivity contextActivity;

        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public AdvertiseLayout create() {
            return new AdvertiseLayout(contextActivity);
        }
    }

    // 업데이트 광고 목록 
    public void updateContent(ArrayList<Advertise> list) {
        this.advertise.clear();
        this.advertise.addAll(list);

        // Reset so the new thread shows the first item of the new list rather than continuing from
        // the old index.
        current_item_index = -1;

        // Clearing the flag lets the old thread leave its loop after its current sleep, so at most
        // one thread keeps advancing current_item_index.
        if (showThread != null) {
            showThread.m_bRun = false;
            showThread = null;
        }

        showThread = new MyShowThread();
        showThread.start();
    }

    /**
     * Stops this banner's rotation once it leaves its window (its screen is closed or its row
     * scrolled away), so the thread no longer holds the view and its activity.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (showThread != null && showThread.layout == this) {
            showThread.m_bRun = false;
            showThread.interrupt();
            showThread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A banner shown again resumes its rotation, unless another banner's thread runs now.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showThread == null && !advertise.isEmpty()) {
            showThread = new MyShowThread();
            showThread.start();
        }
    }

    /**
     * Static, so the single running thread is shared by every AdvertiseLayout instance; a new
     * updateContent on any instance stops the one started by another.
     */
    static MyShowThread showThread;
    class MyShowThread extends Thread{
        public boolean m_bRun = true;
        final AdvertiseLayout layout = AdvertiseLayout.this;

        @Override
        public void run() {
            // The loop runs only while the list is non-empty; an empty list passed to
            // updateContent ends this thread at once and leaves the previous image shown.
            while (m_bRun && advertise.size() > 0)
                try {
                    // Wraps the index so the banner cycles, e.g. with 3 items the indices go 0, 1,
                    // 2, 0; it starts from -1 so the first shown item is 0. One write, so a tap
                    // never reads an index past the list.
                    current_item_index = (current_item_index + 1) % advertise.size();

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A thread stopped since (new list, or the banner left its window)
                            // shows nothing more; its index may no longer fit the list.
                            if (!m_bRun) return;
                            // 이미지 불러오기
                            BitmapUtility.loadAndIntoImageWithPicasso(context, advertise.get(current_item_index).imgUrl, imgAdvertise, R.drawable.placeholder);

                            // 광고 보여짐 히스토리 추가
                            CommManager.addAdvertiseHistory(advertiseDelegate, advertise.get(current_item_index).adver_id, 1,
                                    Util.getMainApplication(context).userInfo.userId, SLEEP_INTERVAL);
                        }
                    });

                    // Each banner stays for SLEEP_INTERVAL seconds, 10 s = 10000 ms, the same
                    // duration reported in the shown-history call.
                    Thread.sleep(SLEEP_INTERVAL * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
