/*
 * Shows a conversation as rows of two kinds, message bubbles (MsgLayout) and date separators
 * (MsgDateLayout), chosen per item by isMsgOrDate. A recycled view is kept only when its kind
 * matches the new item, and for messages its side must match too; otherwise a fresh layout is
 * built and tagged. isOtherOrMine true draws the message as TYPE_OTHER, false as TYPE_MINE.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Msg.MsgDateLayout;
import com.zenvora.soop.controls.CustomLayout.Msg.MsgLayout;
import com.zenvora.soop.structs.MsgItem;

import java.util.ArrayList;

public class MsgArrayAdapter extends ArrayAdapter<MsgItem> {

    public static final int TYPE_CHATTING = 0;
    public static final int TYPE_TIP = 1;

    ArrayList<MsgItem> items = new ArrayList<>();
    SuperActivity contextActivity;
    int type = 0;

    /**
     * type indexes this array, so only TYPE_CHATTING and TYPE_TIP are valid.
     */
    private static final int[] resource_ids = {R.layout.item_msg_left, R.layout.item_msg_left};

    class ViewHolder {
        RelativeLayout msgLayout;
    }

    public MsgArrayAdapter(SuperActivity context, int type, ArrayList<MsgItem> items) {
        super(context, resource_ids[type], items);
        this.type = type;
        this.contextActivity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || items.isEmpty()) return null;

        MsgItem item = items.get(position);
        boolean create_new = false;
        // This holder is replaced, either by the recycled view's tag or by a new holder further
        // down.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();

            // Check Type
            if (viewHolder.msgLayout instanceof MsgDateLayout && item.isMsgOrDate) {
                create_new = true;
            } else if (viewHolder.msgLayout instanceof MsgLayout && !item.isMsgOrDate) {
                create_new = true;
            } else if (viewHolder.msgLayout instanceof MsgLayout && item.isMsgOrDate) {
                MsgLayout testLayout = (MsgLayout) viewHolder.msgLayout;
                if ((item.isOtherOrMine && testLayout.type == MsgLayout.TYPE_MINE) || (!item.isOtherOrMine && testLayout.type == MsgLayout.TYPE_OTHER)) {
                    create_new = true;
                }
            }
        } else {
            create_new = true;
        }

        if (create_new) {
            viewHolder = new ViewHolder();
            if (type == TYPE_CHATTING || type == TYPE_TIP) {
                if (item.isMsgOrDate) {
                    MsgLayout.Builder builder = new MsgLayout.Builder(contextActivity);
                    viewHolder.msgLayout = (item.isOtherOrMine ? builder.setMsgType(MsgLayout.TYPE_OTHER) : builder.setMsgType(MsgLayout.TYPE_MINE))
                            .create();
                } else {
                    viewHolder.msgLayout = new MsgDateLayout.Builder(contextActivity).create();
                }
            }

            convertView = viewHolder.msgLayout;
            convertView.setTag(viewHolder);
        }

        // Content is filled for both new and reused views: date rows get only dateStr, message
        // rows get the whole item.
        if (viewHolder.msgLayout instanceof MsgDateLayout) {
            ((MsgDateLayout) viewHolder.msgLayout).updateContent(item.dateStr);
        } else if (viewHolder.msgLayout instanceof MsgLayout) {
            ((MsgLayout) viewHolder.msgLayout).updateContent(item);
        }

        return convertView;
    }
}
