/*
 * Base type for post cards: a RelativeLayout whose subclasses show a Post through updateContent,
 * so code holding a PostCard can bind a post to either card kind the same way.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenvora.soop.structs.Post;

public abstract class PostCard extends RelativeLayout {

    public PostCard(Context context) {
        super(context);
    }

    public PostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    abstract public void updateContent(Post post);

}
