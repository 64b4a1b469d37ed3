/*
 * Feeds Follow items to a list through FollowLayout rows, using the same holder-and-tag reuse as
 * the other adapters. type both picks the base layout id and is handed to each FollowLayout. A
 * follow-state change in any row makes the whole list redraw.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.User.FollowLayout;
import com.zenvora.soop.structs.Follow;

import java.util.ArrayList;

public class FollowArrayAdapter extends ArrayAdapter<Follow> {

    SuperActivity contextActivity;
    ArrayList<Follow> items = new ArrayList<>();
    int type = 0;

    /**
     * type indexes this array, so only 0 and 1 are valid; any other value throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] resource_id = {R.layout.item_follow, R.layout.item_follow};

    class ViewHolder {
        FollowLayout layout;
    }

    public FollowArrayAdapter(SuperActivity context, int type,  ArrayList<Follow> items) {
        super(context, resource_id[type], items);
        this.contextActivity = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || items.isEmpty()) return null;

        final Follow item = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // type is applied only when a row is first built; a recycled row keeps it, which
            // matches because one adapter holds a single type.
            viewHolder.layout = new FollowLayout.Builder(contextActivity)
                    .setFollow(item)
                    .setType(type)
                    .create();

            convertView = viewHolder.layout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.layout.updateContent(item);

        // Set on every getView, so a recycled row's listener is replaced each time; any state
        // change redraws all rows.
        viewHolder.layout.setOnFollowStateChangeListener(new FollowLayout.OnFollowStateChangeListener() {
            @Override
            public void onStateChanged(Follow follow, int follow_state) {
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
