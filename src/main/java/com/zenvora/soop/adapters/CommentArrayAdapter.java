/*
 * Feeds Comment items to a list, one CommentLayout per row. A row is built through
 * CommentLayout.Builder on first use and tagged with a ViewHolder. When Android recycles that row
 * later, it is only refreshed with updateContent for the item at the new position.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Comment.CommentLayout;
import com.zenvora.soop.structs.Comment;

import java.util.ArrayList;

public class CommentArrayAdapter extends ArrayAdapter<Comment> {

    SuperActivity contextActivity;
    ArrayList<Comment> items = new ArrayList<>();

    /**
     * The layout id only goes to the ArrayAdapter constructor; getView builds its rows in code.
     */
    private static final int[] resource_id = {R.layout.item_comment};

    class ViewHolder {
        CommentLayout commentLayout;
    }

    public CommentArrayAdapter(SuperActivity context, ArrayList<Comment> items) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no items it returns null instead of a view.
        if (items == null || items.isEmpty()) return null;

        Comment item = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.commentLayout = new CommentLayout.Builder(contextActivity)
                    .setComment(item)
                    .create();

            convertView = viewHolder.commentLayout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows, so each row shows the item at its own position.
        viewHolder.commentLayout.updateContent(item);

        return convertView;
    }
}
