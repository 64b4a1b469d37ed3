/*
 * Shows one advertisement image, with optional text, in a dialog without a title bar, and tells a
 * listener how long it stayed open and whether the image was tapped. setData must supply the
 * activity and advertisement before the dialog is shown, because onCreate and onStart read both.
 * Each onStart binds the content, records the start time and starts a background thread that
 * closes the dialog after about five seconds. A showing ends in one of three ways: a tap on the
 * image, a cancel, or that timeout. Each way computes the elapsed seconds from startTime and
 * endTime and calls onDismissed.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

import java.util.Date;

public class AdvertiseDialog extends Dialog {
    /**
     * Milliseconds a showing lasts before the timer thread closes it. The time spent waiting for
     * the window to become visible is subtracted from this.
     */
    private static final int TIME_LIMIT = 5000;

    public interface OnClosedListener {
        /**
         * viewTime is in seconds with a fraction: a showing from 1000 ms to 4250 ms reports 3.25.
         * isClicked is true only when the image was tapped.
         */
        void onDismissed(double viewTime, boolean isClicked);
    }

    Advertise advertise;
    SuperActivity activity;
    CustomButton btnReadMore;
    ImageView imgAdvertise;
    TextView lblAdvertise;
    RelativeLayout lytText;
    OnClosedListener listener;
    long startTime = 0, endTime = 0;
    /**
     * Counts onStart calls. A timer thread acts only while the number it captured still equals
     * this, so a thread from an earlier showing cannot close a later one. It is volatile because
     * the timer threads read it off the UI thread.
     */
    volatile int showings = 0;
    public AdvertiseDialog(Context context) {
        super(context);
    }

    public AdvertiseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AdvertiseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnClosedListener(OnClosedListener l){ listener = l;}

    public void setData(SuperActivity _activity, Advertise _advertise){
        activity = _activity;
        advertise = _advertise;
    }
    /**
     * Returns -1 when setData has not supplied an advertisement.
     */
    public int advertiseId(){
        if(advertise == null) return -1;
        return advertise.adver_id;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_advertise);
        Util.reviseLayout(findViewById(R.id.lyt_content), activity);
        btnReadMore = (CustomButton)findViewById(R.id.btn_more);
        imgAdvertise = (ImageView)findViewById(R.id.img_advertise);
        lblAdvertise = (TextView)findViewById(R.id.lbl_advertise);
        lytText = (RelativeLayout)findViewById(R.id.lyt_txt);

        setupBtn();
        // A cancel, such as the back key, is reported as not clicked.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Date date = new Date();
                endTime = date.getTime();
                if(listener != null) listener.onDismissed((endTime-startTime)/1000.0, false);
            }
        });
    }
    void setupBtn(){
        imgAdvertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                endTime = date.getTime();
                if(listener != null) listener.onDismissed((endTime-startTime)/1000.0, true);
                AdvertiseDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateContent();
        // Captured before the thread starts; a later onStart raises showings and cancels this
        // thread's close.
        final int showing = ++showings;
        //Thread for checking dialog shown time; it closes only the showing that started it.
        (new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try{
                    // Polls in 1 ms sleeps until the window is visible, and counts the polls as a
                    // rough total of milliseconds waited.
                    while(AdvertiseDialog.this.isShowing() == false){
                        Thread.sleep(1);
                        count++;
                    }
                    // Remaining wait: 40 polls leave 4960 ms. If the dialog took longer than the
                    // limit to show, the count is zero or negative and there is no further sleep.
                    count = TIME_LIMIT - count;
                    if(count > 0) Thread.sleep(count);
                    // Closes only if the dialog is still visible and no newer showing has started.
                    // The listener runs on this background thread, with isClicked false.
                    if(AdvertiseDialog.this.isShowing() == true && showing == showings){
                        Date date = new Date();
                        endTime = date.getTime();
                        if(listener != null) listener.onDismissed((endTime-startTime)/1000.0, false);
                        AdvertiseDialog.this.dismiss();
                    }
                }catch(Exception e){

                }

            }
        })).start();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    void updateContent(){
        BitmapUtility.loadAndIntoImage(activity, advertise.imgUrl, imgAdvertise, R.drawable.placeholder);
        // Empty content hides the whole text area rather than showing an empty label.
        if(advertise.content.isEmpty()) lytText.setVisibility(View.GONE);
        else {
            lytText.setVisibility(View.VISIBLE);
            lblAdvertise.setText(advertise.content);
        }
        // startTime is reset on every onStart, so each showing's view time is measured from when
        // its content was bound.
        Date date = new Date();
        startTime = date.getTime(); //Advertise start time.
    }
}
