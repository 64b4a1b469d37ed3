package com.zenvora.soop.controls.Webview;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import java.util.Locale;

/**
 * WebView that shows an HTML fragment with the given text and background colours.
 */
public class WebContentView extends WebView {

    public WebContentView(Context context) {
        super(context);
    }

    /**
     * width is the content width in pixels; a negative value (MATCH_PARENT) follows the view.
     * textColor is AARRGGBB or RRGGBB hex and bgColor RRGGBB hex, both without '#'.
     */
    public void loadHTMLString(String html, int width, String textColor, String bgColor) {
        int fg = parseColor(textColor);
        int bg = parseColor(bgColor);
        setBackgroundColor(bg);
        // Locale.US keeps a dot as the decimal separator in every locale, e.g. textColor 80FF0000
        // gives rgba(255,0,0,0.502).
        String css = String.format(Locale.US,
                "body{margin:8px;word-wrap:break-word;color:rgba(%d,%d,%d,%.3f);background-color:#%06X;%s}img{max-width:100%%;height:auto;}",
                Color.red(fg), Color.green(fg), Color.blue(fg), Color.alpha(fg) / 255f, bg & 0xFFFFFF,
                width > 0 ? "width:" + width + "px;" : "");
        String page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>" + css + "</style></head><body>" + (html == null ? "" : html) + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    static int parseColor(String hex) {
        // Parsing as long lets eight-digit values above 7FFFFFFF through, and the cast keeps their
        // 32 bits. Input that is not hex throws NumberFormatException.
        int color = (int) Long.parseLong(hex, 16);
        // Six digits or fewer get full alpha.
        return hex.length() <= 6 ? color | 0xFF000000 : color;
    }
}
