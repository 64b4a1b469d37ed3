// Replacement for SuperVideoPlayer: plays the first URL of the loaded videos in Android's VideoView and reports to the callback.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onVideoPrepared();

        void onStopVideo();
    }

    private final VideoView videoView;
    private final MediaController controller;
    private VideoPlayCallbackImpl callback;

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                controller.setPlaying(true);
                if (callback != null)
                    callback.onVideoPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.setPlaying(false);
                if (callback != null)
                    callback.onPlayFinish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                controller.setPlaying(false);
                if (callback == null)
                    return false;
                callback.onStopVideo();
                return true;
            }
        });
        controller.btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying())
                    videoView.pause();
                else
                    videoView.start();
                controller.setPlaying(videoView.isPlaying());
            }
        });
        controller.btnPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onSwitchPageType();
            }
        });
        controller.btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCloseVideo();
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    public void loadMultipleVideo(ArrayList<Video> videos) {
        videoView.setVideoURI(Uri.parse(videos.get(0).getVideoUrl().get(0).getFormatUrl()));
    }

    public void setPageType(MediaController.PageType pageType) {
        controller.setPageType(pageType);
    }

    public void close() {
        videoView.stopPlayback();
        controller.setPlaying(false);
        setVisibility(GONE);
    }
}
