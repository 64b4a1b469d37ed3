/*
 * Builds Android InputFilters that accept typed or pasted text only when every character belongs
 * to a fixed set of Hangul, Latin letter and digit ranges. Each public field joins its ranges into
 * one regex character class. A rejected chunk is replaced by nothing, and a toast through Util
 * shows that field's message. The fields are built before the constructor body runs, but a filter
 * reads context only when it rejects input.
 */
package com.zenvora.soop.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filters that let only the named kinds of characters through (Hangul includes the jamo the
 * keyboard composes with); rejected input is dropped and a toast says so.
 */
public class StringFilter {

    /**
     * These are character-class fragments joined by plain concatenation inside one bracket
     * expression, so each must stay valid inside [...].
     */
    private static final String HANGUL = "ㄱ-ㅎㅏ-ㅣ가-힣\u318D\u119E\u11A2\u2022\u2025\u00B7\uFE55";
    private static final String ALPHA = "a-zA-Z";
    private static final String NUMERIC = "0-9";

    private Context context;

    public InputFilter allowHangul = filter(HANGUL, "한글만 입력할 수 있습니다.");
    public InputFilter allowAlpha = filter(ALPHA, "영문만 입력할 수 있습니다.");
    public InputFilter allowNumeric = filter(NUMERIC, "숫자만 입력할 수 있습니다.");
    public InputFilter allowHangulAlpha = filter(HANGUL + ALPHA, "한글과 영문만 입력할 수 있습니다.");
    public InputFilter allowHangulNumeric = filter(HANGUL + NUMERIC, "한글과 숫자만 입력할 수 있습니다.");
    public InputFilter allowAlphaNumeric = filter(ALPHA + NUMERIC, "영문과 숫자만 입력할 수 있습니다.");
    public InputFilter allowHangulAlphaNumeric = filter(HANGUL + ALPHA + NUMERIC, "한글, 영문과 숫자만 입력할 수 있습니다.");

    public StringFilter(Context context) {
        this.context = context;
    }

    private InputFilter filter(String chars, final String msg) {
        // The * lets an empty chunk match, so deletions, which pass an empty source, always go
        // through.
        final Pattern pattern = Pattern.compile("^[" + chars + "]*$");
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (pattern.matcher(source.subSequence(start, end)).matches()) {
                    // Null keeps the input as typed. The empty string below drops the whole chunk,
                    // even when only one of its characters is outside the set.
                    return null;
                }
                Util.showToast(context, msg);
                return "";
            }
        };
    }
}
