/*
 * Shows VideoInfo items as album rows and forwards a tapped row's VideoInfo to one optional
 * OnItemClickListener. Each bind stores the item as a tag on the row's button under R.id.content,
 * and the click handler reads it back from the clicked view, so the callback gets the item the row
 * shows at tap time.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.VideoAlbumLayout;
import com.zenvora.soop.structs.VideoInfo;

import java.util.ArrayList;

public class VideoArrayAdapter extends ArrayAdapter<VideoInfo> {

    private static final int[] resource_id = {R.layout.item_video_album_list};

    /**
     * The owner's only hook for taps; the adapter itself does nothing else when a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClickListener(VideoInfo item);
    }

    SuperActivity contextActivity;
    ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
    MainApplication app;
    OnItemClickListener listener;

    public VideoArrayAdapter(SuperActivity context, ArrayList<VideoInfo> items) {
        super(context, resource_id[0], items);
        contextActivity = context;
        app = (MainApplication) contextActivity.getApplication();

        this.items = items;
    }

    /**
     * Can be called before or after rows exist, since the handler reads listener at tap time; a
     * null listener makes taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(items == null || items.isEmpty())
            return null;

        final VideoInfo item = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            holder.layout = new VideoAlbumLayout.Builder(contextActivity).create();
            convertView = holder.layout;
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Must run on every bind so a recycled row's tag points at its current item, not a
        // previous one.
        holder.layout.setBtnTag(R.id.content, item);
        holder.layout.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the tag, not from a captured variable, so it matches
                // whatever the row last bound.
                VideoInfo info = (VideoInfo) v.getTag(R.id.content);

                if(listener != null)
                    listener.onItemClickListener(info);
            }
        });
        holder.layout.updateContent(item);
        return convertView;
    }

    class ViewHolder {
        VideoAlbumLayout layout;
    }
}
