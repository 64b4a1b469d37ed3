/*
 * Binds each Noti in the list to a NotiItemLayout row, building the layout once per recycled view
 * and refreshing its content on every call to getView.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Noti.NotiItemLayout;
import com.zenvora.soop.structs.Noti;

import java.util.ArrayList;

public class NotiArrayAdapter extends ArrayAdapter<Noti> {
    ArrayList<Noti> items = new ArrayList<Noti>();

    SuperActivity contextActivity;

    public NotiArrayAdapter(SuperActivity context, ArrayList<Noti> items) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        this.items = items;
    }

    private static final int[] resource_id = {
            R.layout.item_noti
    };

    class ViewHolder {
        NotiItemLayout layout;
    }

    /**
     * A recycled view is taken back through its ViewHolder tag, and updateContent runs on each
     * bind because the row may have shown another Noti. Returns null for a null or empty list.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final Noti noti = items.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            viewHolder.layout = new NotiItemLayout.Builder(contextActivity).setNoti(noti).create();

            view = viewHolder.layout;

            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();

        viewHolder.layout.updateContent(noti);

        return view;
    }
}
