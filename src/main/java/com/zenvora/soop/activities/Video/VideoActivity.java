/*
 * Plays a single video whose URL arrives as an intent extra, using the SuperVideoPlayer view from
 * the layout. setup finds the player and calls onVideoPlay, which wraps the URL in a one-entry
 * VideoUrl list inside one Video and hands that to the player. A callback object then ties the
 * player's close, stop, finish and page-switch events to the activity's requested orientation. It
 * keeps landscape paired with the EXPAND page type and portrait with SHRINK.
 */
package com.zenvora.soop.activities.Video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;

import java.util.ArrayList;

public class VideoActivity extends SuperActivity {

    public static final String KEY_URL = "url";

    /**
     * Starts empty so that, when the intent has no extras, onVideoPlay shows the cannot-play toast
     * instead of loading anything.
     */
    String video_url = "";
    SuperVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            video_url = extras.getString(KEY_URL);
        }

        super.onCreate(savedInstanceState, R.layout.activity_video);
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void setup() {
        player = (SuperVideoPlayer) findViewById(R.id.video_board_movie);
        onVideoPlay();
    }

    private void onVideoPlay() {
        // For an empty URL only a toast appears; the player keeps its layout state and no callback
        // is registered.
        if (video_url.isEmpty()) {
            Toast.makeText(this, "재생할수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 초기화
        player.setVisibility(View.VISIBLE);
        ArrayList<VideoUrl> videoUrls = new ArrayList<>();

        VideoUrl videoUrl = new VideoUrl();
        // The only quality entry carries the fixed label 720P, whatever the source actually is.
        videoUrl.setFormatName("720P");
        videoUrl.setFormatUrl(video_url);

        videoUrls.add(videoUrl);

        Video item = new Video();
        item.setVideoUrl(videoUrls);

        ArrayList<Video> videos = new ArrayList<>();
        videos.add(item);

        player.loadMultipleVideo(videos);

        //此处为播放器视频加载回调接口
        player.setVideoPlayCallback(new SuperVideoPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                // Closing undoes landscape only; a screen that is not in landscape keeps its
                // current page type.
                player.close();
                if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    player.setPageType(MediaController.PageType.SHRINK);
                }
            }

            @Override
            public void onSwitchPageType() {
                // Toggle: landscape goes to portrait with SHRINK, and any other requested
                // orientation, including unspecified, goes to landscape with EXPAND.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    player.setPageType(MediaController.PageType.SHRINK);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    player.setPageType(MediaController.PageType.EXPAND);
                }
            }

            @Override
            public void onStopVideo() {
                // Stop and finish share the close path, so both end with the player closed and the
                // screen out of landscape.
                onCloseVideo();
            }

            @Override
            public void onVideoPrepared() {}

            @Override
            public void onPlayFinish() {
                onCloseVideo();
            }
        });
    }

}
