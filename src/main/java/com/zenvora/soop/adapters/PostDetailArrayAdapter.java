/*
 * Binds PostDetailItem entries to PostDetailItemLayout rows in one of three modes, TYPE_VIEW,
 * TYPE_EDIT or TYPE_MODIFY, which is given to each layout's builder when the row is created. All
 * three modes share one layout resource. A thumbnail tap opens VideoActivity with the item's video
 * URL when the item has a video.
 */
package com.zenvora.soop.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.Video.VideoActivity;
import com.zenvora.soop.controls.CustomLayout.PostEdit.PostDetailItemLayout;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.structs.PostDetailItem;

import java.util.ArrayList;

public class PostDetailArrayAdapter extends ArrayAdapter<PostDetailItem> {
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_MODIFY = 2;
    int type = TYPE_EDIT;

    ArrayList<PostDetailItem> items = new ArrayList<PostDetailItem>();

    SuperActivity contextActivity;

    /**
     * type indexes resource_ids, so it must be 0, 1 or 2 or the constructor throws.
     */
    public PostDetailArrayAdapter(SuperActivity context, int type, ArrayList<PostDetailItem> items) {
        super(context, resource_ids[type], items);
        this.type = type;
        this.contextActivity = context;
        this.items = items;
    }

    private static final int[] resource_ids = {
            R.layout.item_post_detail,
            R.layout.item_post_detail,
            R.layout.item_post_detail
    };

    class ViewHolder {
        PostDetailItemLayout layout;
    }

    /**
     * The mode is fixed for the whole adapter, so a recycled layout already has the right mode and
     * only needs updateContent. Returns null for a null or empty list.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final PostDetailItem postDetailItem = items.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            viewHolder.layout = new PostDetailItemLayout.Builder(contextActivity)
                    .setPostDetailItem(postDetailItem)
                    .setType(type)
                    .create();

            view = viewHolder.layout;

            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();

        // With exactly one item, focus is requested for that row's edit text on every bind.
        if(items.size() == 1){
            viewHolder.layout.setEditTxtFocus();
        }

        // Set on each bind; a tap on an item without a video does nothing.
        viewHolder.layout.setOnThumbImgClickListener(new PostDetailItemLayout.OnThumbImgClickListener() {
            @Override
            public void onItemClicked(PostDetailItem item, ThumbLayout thumbImgLayout) {
                if(item.isExistVideo()){
                    Bundle bundle = new Bundle();
                    bundle.putString(VideoActivity.KEY_URL, item.videoUrl);
                    contextActivity.pushNewActivityAnimated(VideoActivity.class, bundle);
                }

            }
        });

        viewHolder.layout.updateContent(postDetailItem);

        return view;
    }


}
