/*
 * Shows UserInfo search results as rows, giving the first row left padding and the last row right
 * padding so outer margins appear only at the ends of the run. Tapping a row writes the chosen
 * user's id into MainApplication.user_profile_id and opens ProfileActivity with no extras. Rows
 * are built once from their first user and refreshed with updateContent on each bind.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Search.UserSearchItemLayout;
import com.zenvora.soop.structs.UserInfo;

import java.util.ArrayList;

public class UserSearchArrayAdapter extends ArrayAdapter<UserInfo> {

    private static final int[] resource_id = {R.layout.item_search_user};

    SuperActivity contextActivity;
    ArrayList<UserInfo> items = new ArrayList<UserInfo>();

    public UserSearchArrayAdapter(SuperActivity context, ArrayList<UserInfo> items) {
        super(context, resource_id[0], items);
        contextActivity = context;

        // The same list backs ArrayAdapter, so both see the same results.
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(items == null || items.isEmpty())
            return null;

        final UserInfo user = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // setUser receives only the row's first user; later binds rely on updateContent.
            holder.itemLayout = new UserSearchItemLayout.Builder(contextActivity).setUser(user).create();

            convertView = holder.itemLayout;
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Padding is set on every bind, so a reused view takes the edge padding of its current
        // position. With one result, position 0 gets only left padding.
        if(position == 0) {
            holder.itemLayout.setLeftPaddingVisibility(View.VISIBLE);
            holder.itemLayout.setRightPaddingVisibility(View.GONE);
        }
        else if(position == items.size() - 1) {
            // Example: with four results, position 0 gets left padding, position 3 right padding,
            // and positions 1 and 2 neither.
            holder.itemLayout.setLeftPaddingVisibility(View.GONE);
            holder.itemLayout.setRightPaddingVisibility(View.VISIBLE);
        }
        else {
            holder.itemLayout.setLeftPaddingVisibility(View.GONE);
            holder.itemLayout.setRightPaddingVisibility(View.GONE);
        }

        // The listener captures this bind's user, so it is replaced each bind to keep a recycled
        // row tied to its current user.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication app = (MainApplication) contextActivity.getApplication();
                // The target profile is passed through the shared application object, overwriting
                // any earlier value.
                app.user_profile_id = user.userId;
                // Viewing one's own profile is marked with -1
                if (app.user_profile_id == app.userInfo.userId) {
                    app.user_profile_id = -1;
                }

                // Opened without a Bundle; only user_profile_id carries the chosen user.
                contextActivity.pushNewActivityAnimated(ProfileActivity.class);
            }
        });
        holder.itemLayout.updateContent(user);
        return convertView;
    }

    class ViewHolder {
        UserSearchItemLayout itemLayout;
    }
}
