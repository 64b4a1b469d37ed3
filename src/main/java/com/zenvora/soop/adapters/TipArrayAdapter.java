/*
 * Shows Msg items as comment rows and turns taps and deletions into server requests through
 * CommManager. Tapping a row reports the visit for the signed-in user and that sender, hides the
 * row's new-count badge and opens TipDetailActivity for the sender. deleteTip stores the sender id
 * and sends the delete request; when del_delegate gets a success result it calls setDelState,
 * which removes that sender's message from the shared list and refreshes. Failures from either
 * request appear as a Toast with the server's message.
 */
package com.zenvora.soop.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.TipDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Comment.CommentLayout;
import com.zenvora.soop.structs.Msg;

import java.util.ArrayList;

public class TipArrayAdapter extends ArrayAdapter<Msg> {

    private static final int[] resource_id = {R.layout.item_comment};

    SuperActivity contextActivity;
    ArrayList<Msg> items = new ArrayList<Msg>();
    MainApplication app;
    /**
     * Stays -1 until deleteTip runs; setDelState matches against it, so a reply removes the sender
     * from the latest deleteTip call.
     */
    int del_sender_id = -1;

    public TipArrayAdapter(SuperActivity context, ArrayList<Msg> items) {
        super(context, resource_id[0], items);
        contextActivity = context;
        app = (MainApplication) contextActivity.getApplication();

        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(items == null || items.isEmpty())
            return null;

        final Msg item = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // setTip gets only the row's first item; every bind then refreshes it through
            // updateContent.
            holder.commentLayout = new CommentLayout.Builder(contextActivity).setTip(item).create();
            convertView = holder.commentLayout;
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Set again on each bind; the handler uses the Msg and view passed to it, not the
        // position.
        holder.commentLayout.setOnSelClickedListener(new CommentLayout.OnSelClickedListener() {
            @Override
            public void onSelClicked(View v, Msg msg) {
                CommManager.visitMsg(visit_delegate, app.userInfo.userId, msg.sender_id);
                ((CommentLayout) v).lytNewCnt.setVisibility(View.GONE);

                // Sender id and nick name are what TipDetailActivity receives under its own keys.
                Bundle bundle = new Bundle();
                bundle.putInt(TipDetailActivity.KEY_SENDER_ID, msg.sender_id);
                bundle.putString(TipDetailActivity.KEY_SENDER_NAME, msg.nick_name);
                contextActivity.pushNewActivityAnimated(TipDetailActivity.class, bundle);
            }
        });
        holder.commentLayout.updateContent(item);
        return convertView;
    }

    public void deleteTip(int sender_id){
        del_sender_id = sender_id;
        // Reads app.userInfo.userId, so the signed-in user's info must be loaded before a delete.
        CommManager.deleteMsg(del_delegate, app.userInfo.userId, sender_id);
    }

    void setDelState(){
        // Only the first message from del_sender_id is removed, since the loop stops there; with
        // no match the list is just refreshed.
        for(int i = 0; i < items.size(); i++){
            if (items.get(i).sender_id == del_sender_id){
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shared by every row's tap handler; a successful visit has no further effect here.
     */
    CommDelegate visit_delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            // Any result other than ERRCODE_NONE shows the message the server sent back.
            if(result != CommErrMgr.ERRCODE_NONE)
                Toast.makeText(contextActivity, message, Toast.LENGTH_SHORT).show();
        }
    };

    CommDelegate del_delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            // Only a success removes the row, so a failed delete leaves the list as it was.
            if(result == CommErrMgr.ERRCODE_NONE){
                setDelState();
            }
            else{
                Toast.makeText(contextActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    class ViewHolder {
        CommentLayout commentLayout;
    }
}
