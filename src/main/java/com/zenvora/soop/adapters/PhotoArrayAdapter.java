/*
 * Shows PhotoInfo entries as PhotoAlbumLayout rows and forwards a tap on a row to one optional
 * OnItemClickListener set by the caller. Each bind stores the row's PhotoInfo on its button under
 * R.id.content, and the click handler reads it back from the clicked view. That way a recycled row
 * reports the photo it currently shows.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.PhotoAlbumLayout;
import com.zenvora.soop.structs.PhotoInfo;

import java.util.ArrayList;

public class PhotoArrayAdapter extends ArrayAdapter<PhotoInfo> {
    /**
     * Item click listener
     */
    public interface OnItemClickListener {
        void onItemClickListener(PhotoInfo photoInfo);
    }

    ArrayList<PhotoInfo> items = new ArrayList<PhotoInfo>();

    SuperActivity contextActivity;
    MainApplication app;

    OnItemClickListener listener;

    public PhotoArrayAdapter(SuperActivity context, ArrayList<PhotoInfo> items) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        // Cast once in the constructor, so the context's application must be a MainApplication or
        // the cast throws ClassCastException.
        this.app = (MainApplication) context.getApplication();
        this.items = items;
    }

    private static final int[] resource_id = {
            R.layout.item_photo_album_list
    };

    class ViewHolder {
        PhotoAlbumLayout layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final PhotoInfo item = items.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();

            viewHolder.layout = new PhotoAlbumLayout.Builder(contextActivity).create();

            view = viewHolder.layout;

            view.setTag(viewHolder);
        }
        else viewHolder = (ViewHolder) view.getTag();

        viewHolder.layout.setBtnTag(R.id.content, item);
        // A new click handler is set on each bind; when no listener has been set, taps are
        // ignored.
        viewHolder.layout.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoInfo info = (PhotoInfo) v.getTag(R.id.content);
                if(listener != null)
                    listener.onItemClickListener(info);
            }
        });

        viewHolder.layout.updateContent(item);

        return view;
    }

}
