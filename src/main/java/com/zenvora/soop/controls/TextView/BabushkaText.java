/*
 * Builds a TextView's text from an ordered list of styled pieces. Callers make each piece through
 * Piece.Builder and add it. display then joins all the text in add order and gives each piece's
 * range its own colour, optional size and optional underline. reset empties both the list and the
 * text.
 */
package com.zenvora.soop.controls.TextView;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * TextView showing a sequence of pieces, each with its own colour, size and underline. Pieces are
 * collected with addPiece and shown together by display.
 */
public class BabushkaText extends TextView {

    /**
     * Pieces are kept in add order. display reads all of them and never clears the list, so
     * calling display again after more addPiece calls shows the old and new pieces together.
     */
    ArrayList<Piece> pieces = new ArrayList<>();

    public BabushkaText(Context context) {
        super(context);
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addPiece(Piece piece) {
        pieces.add(piece);
    }

    /**
     * Drops the pieces and clears the shown text.
     */
    public void reset() {
        pieces.clear();
        setText("");
    }

    public void display() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Piece piece : pieces) {
            // start and end bound this piece within the joined text; for pieces "Hi " then "there"
            // they are 0 to 3 and 3 to 8.
            int start = builder.length();
            builder.append(piece.text);
            int end = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps a span from growing onto the text appended after it, so
            // each style stays on its own piece.
            builder.setSpan(new ForegroundColorSpan(piece.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // AbsoluteSizeSpan takes pixels; with a size of 0 no span is added and the view's own
            // text size applies.
            if (piece.textSize > 0)
                builder.setSpan(new AbsoluteSizeSpan(piece.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (piece.underline)
                builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    /**
     * One run of text; textSize is in pixels, 0 keeps the view's own size.
     */
    public static class Piece {
        String text;
        int textColor;
        int textSize;
        boolean underline;

        /**
         * Copies the builder's fields at build time, so changing the builder afterwards leaves
         * this piece as it was.
         */
        Piece(Builder builder) {
            text = builder.text;
            textColor = builder.textColor;
            textSize = builder.textSize;
            underline = builder.underline;
        }

        public static class Builder {
            String text;
            /**
             * The defaults are black text, no size span and no underline.
             */
            int textColor = Color.BLACK;
            int textSize = 0;
            boolean underline = false;

            public Builder(String text) {
                this.text = text;
            }

            public Builder textColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            public Builder textSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public Builder underline() {
                underline = true;
                return this;
            }

            public Piece build() {
                return new Piece(this);
            }
        }
    }
}
