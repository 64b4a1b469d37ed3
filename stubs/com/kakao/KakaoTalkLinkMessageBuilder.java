// Stand-in for the KakaoTalk host's message builder: puts text, image and app button into a kakaolink:// URI.
package com.kakao;

import android.net.Uri;

public class KakaoTalkLinkMessageBuilder {
    private final Uri.Builder uri;

    KakaoTalkLinkMessageBuilder(String appKey) {
        uri = new Uri.Builder().scheme("kakaolink").authority("send").appendQueryParameter("appkey", appKey);
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        uri.appendQueryParameter("text", text);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
        uri.appendQueryParameter("image", src).appendQueryParameter("image_width", "" + width)
                .appendQueryParameter("image_height", "" + height);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) {
        uri.appendQueryParameter("app_button", text);
        return this;
    }

    public String build() {
        return uri.build().toString();
    }
}
