// Replacement for SuperVideoPlayer's Video model: one video with its list of format URLs.
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

public class Video {
    private ArrayList<VideoUrl> videoUrl;

    public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
        this.videoUrl = videoUrl;
    }

    public ArrayList<VideoUrl> getVideoUrl() {
        return videoUrl;
    }
}
