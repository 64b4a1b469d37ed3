/*
 * Feeds Invite items to a list through InviteLayout rows, reusing views by holder and tag. Each
 * row's check change is forwarded to the host activity. A host that is an InviteActivity refreshes
 * its navigation bar; any other host ignores the change.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.InviteActivity;
import com.zenvora.soop.controls.CustomLayout.Invite.InviteLayout;
import com.zenvora.soop.structs.Invite;

import java.util.ArrayList;

public class InviteArrayAdapter extends ArrayAdapter<Invite> {

    ArrayList<Invite> items = new ArrayList<>();
    SuperActivity contextActivity;

    private static final int[] resource_id = {R.layout.item_invite};

    class ViewHolder {
        InviteLayout inviteLayout;
    }

    public InviteArrayAdapter(SuperActivity context, ArrayList<Invite> items) {
        super(context, resource_id[0], items);
        this.contextActivity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null when the list is empty.
        if (items == null || items.isEmpty()) return null;

        Invite item = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.inviteLayout = new InviteLayout.Builder(contextActivity)
                    .setInvite(item)
                    .create();

            convertView = viewHolder.inviteLayout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Attached before updateContent and replaced on every call, so a recycled row always
        // reports to this adapter's host.
        viewHolder.inviteLayout.setOnCheckedChangeListener(new InviteLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(InviteLayout layout, boolean checked) {
                // Only an InviteActivity host reacts; any other SuperActivity gets no update.
                if (contextActivity instanceof InviteActivity) {
                    ((InviteActivity)contextActivity).updateNaviBar();
                }
            }
        });
        viewHolder.inviteLayout.updateContent(item);

        return convertView;
    }
}
