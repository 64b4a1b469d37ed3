// Replacement for okhttputils (com.zhy.http.okhttp): entry point of the request builders, on okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;
    private static Handler handler;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }

    /** Results are handed to the callbacks on the main thread. */
    public static synchronized Handler getDelivery() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
