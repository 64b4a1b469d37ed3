/*
 * Binds a list of Soop items to rows that are either advertisement layouts or Soop cards, chosen
 * per item by its is_advertise flag. getView keeps a recycled row only when its kind matches the
 * item, and otherwise builds a new one. Callbacks from a card edit the shared items list directly,
 * removing a deleted item or copying the follow state to every item by the same user, and then
 * refresh the list.
 */
package com.zenvora.soop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Advertise.AdvertiseLayout;
import com.zenvora.soop.controls.CustomLayout.Card.Soop.SoopCard;
import com.zenvora.soop.structs.Soop;

import java.util.ArrayList;

public class SoopArrayAdapter extends ArrayAdapter<Soop> {

    public static final int TYPE_SOOP = 0;
    public static final int TYPE_PSOOP = 1;
    /**
     * Indexed by the constructor's type, so type must be TYPE_SOOP or TYPE_PSOOP; any other value
     * throws ArrayIndexOutOfBoundsException. Rows are built in code, so this id is only what
     * ArrayAdapter is given.
     */
    private static final int[] resource_ids = {R.layout.item_soop_card, R.layout.item_soop_card};

    SuperActivity contextActivity;
    ArrayList<Soop> items = new ArrayList<Soop>();
    /**
     * type and type_home_profile go to every SoopCard this adapter builds; advertisement rows do
     * not use them.
     */
    int type;
    int type_home_profile;

    public SoopArrayAdapter(SuperActivity context, int type, int type_home_profile, ArrayList<Soop> items) {
        super(context, resource_ids[type], items);
        this.type = type;
        this.type_home_profile = type_home_profile;
        contextActivity = context;
        // The same list is held here and by ArrayAdapter, so removals made through items change
        // the row count the list view sees.
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(items == null || items.isEmpty())
            return null;

        boolean is_new_card = false;
        final Soop item = items.get(position);

        ViewHolder holder = new ViewHolder();
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is kept only if its kind matches the item. For example, an
            // AdvertiseLayout recycled for a normal item forces a new SoopCard.
            if ((holder.soopCard instanceof AdvertiseLayout && !item.is_advertise) || (holder.soopCard instanceof SoopCard && item.is_advertise))
                is_new_card = true;
        }
        else
            is_new_card = true;
        if (is_new_card) {
            holder = new ViewHolder();
            if (item.is_advertise)
                holder.soopCard = new AdvertiseLayout.Builder(contextActivity).create();
            else
                holder.soopCard = new SoopCard.Builder(contextActivity).setType(type).setTypeHomeProfile(type_home_profile).create();

            convertView = holder.soopCard;
            convertView.setTag(holder);
        }

        if (holder.soopCard instanceof SoopCard) {
            SoopCard soopWidget = (SoopCard) holder.soopCard;
            soopWidget.updateContent(item);
            // Set on every bind, replacing the listener left by the row's previous item.
            soopWidget.setOnDelListener(new SoopCard.OnSooPListener() {
                @Override
                public void onDeleted(Soop soop) {
                    items.remove(soop);
                    notifyDataSetChanged();
                }

                @Override
                public void onFollow(Soop soop) {
                    // Every item with the same user_id takes the new follow flag, so the user's
                    // other posts show the change too; with no match the list is still refreshed.
                    for(int i = 0; i < items.size(); i++) {
                        if (soop.user_id == items.get(i).user_id)
                            items.get(i).is_follow = soop.is_follow;
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (holder.soopCard instanceof AdvertiseLayout) {
            ((AdvertiseLayout) holder.soopCard).updateContent(item.advertise);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout soopCard;
    }
}
