// Replacement for SuperVideoPlayer's MediaController: a bar with play/pause, full-screen and close buttons.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends LinearLayout {

    public enum PageType {
        EXPAND, SHRINK
    }

    final TextView btnPlay;
    final TextView btnPage;
    final TextView btnClose;

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x99000000);
        btnPlay = addButton("재생");
        btnPage = addButton("전체화면");
        btnClose = addButton("닫기");
    }

    private TextView addButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    void setPlaying(boolean playing) {
        btnPlay.setText(playing ? "일시정지" : "재생");
    }

    void setPageType(PageType pageType) {
        btnPage.setText(pageType == PageType.EXPAND ? "작게" : "전체화면");
    }
}
