// Replacement for SuperVideoPlayer's VideoUrl model: a format name and the URL to play.
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
    private String formatName;
    private String formatUrl;

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public void setFormatUrl(String formatUrl) {
        this.formatUrl = formatUrl;
    }

    public String getFormatUrl() {
        return formatUrl;
    }
}
