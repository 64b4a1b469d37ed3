// Stand-in for the KakaoTalk host's KakaoLink: hands the built kakaolink:// message to whatever app opens it.
package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoLink {
    private final Context context;

    private KakaoLink(Context context) {
        this.context = context;
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink(context.getApplicationContext());
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder(context.getPackageName());
    }

    public void sendMessage(String message, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
    }
}
