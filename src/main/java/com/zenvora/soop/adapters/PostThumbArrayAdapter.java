/*
 * Shows a row of thumbnail URLs as PostThumbLayout items, each built with its URL and given edge
 * padding by its position in the list. A type flag decides whether the content is refreshed on
 * each bind.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Card.Post.PostThumbLayout;

import java.util.ArrayList;

public class PostThumbArrayAdapter extends ArrayAdapter<String> {
    ArrayList<String> items = new ArrayList<String>();

    int type = 0;

    SuperActivity contextActivity;

    public PostThumbArrayAdapter(SuperActivity context, ArrayList<String> items, int type) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        this.type = type;
        this.items = items;
    }

    private static final int[] resource_id = {
            R.layout.item_post_thumb
    };

    class ViewHolder {
        PostThumbLayout layout;
    }

    /**
     * A null or empty list yields null; otherwise a recycled PostThumbLayout is fetched back
     * through its ViewHolder tag.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final String postThumbUrl = items.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            viewHolder.layout = new PostThumbLayout.Builder(contextActivity).setImgUrl(postThumbUrl).create();

            view = viewHolder.layout;

            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();

        // The first thumbnail shows only left padding, the last only right, and middle ones
        // none, set on every bind as a reused row may be at another position. With a single item,
        // index 0 gets only left padding.
        if (i == 0) {
            viewHolder.layout.setLeftPaddingVisibility(View.VISIBLE);
            viewHolder.layout.setRightPaddingVisibility(View.GONE);
        } else if (i == items.size() - 1) {
            viewHolder.layout.setLeftPaddingVisibility(View.GONE);
            viewHolder.layout.setRightPaddingVisibility(View.VISIBLE);
        } else {
            viewHolder.layout.setLeftPaddingVisibility(View.GONE);
            viewHolder.layout.setRightPaddingVisibility(View.GONE);
        }

        // Only type 0 pushes the current URL on each bind; for any other type, the layout keeps
        // the URL given to its builder when the row was first created.
        if (type == 0)
            viewHolder.layout.updateContent(postThumbUrl);

        return view;
    }
}
