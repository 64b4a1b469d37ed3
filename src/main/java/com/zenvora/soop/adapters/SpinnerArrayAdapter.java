/*
 * Supplies spinner rows of text labels styled by the adapter's type, which picks a pixel text size
 * and a color from two parallel tables. The dropdown rows and the selected view both come from
 * getView. Each new row is inflated, styled once, passed with the screen size to
 * ResolutionUtility, then cached through a ViewHolder tag.
 */
package com.zenvora.soop.adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.ResolutionUtility;

import java.util.ArrayList;

public class SpinnerArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    public static final int TYPE_AGE = 0;
    public static final int TYPE_SORT = 1;
    public static final int TYPE_SHOW = 2;
    public static final int TYPE_POST = 3;
    /**
     * Indexed by type from TYPE_AGE to TYPE_POST; sizes are raw pixels because getView applies
     * them with COMPLEX_UNIT_PX. Only TYPE_POST uses 36 and only TYPE_AGE has a color other than
     * black.
     */
    private static final int[] txtSizes = {42, 42, 42, 36};
    private static final int[] txtColors = {0xff4f8ab2, 0xff000000, 0xff000000, 0xff000000};

    Context context;
    private ArrayList<String> mItems = new ArrayList<String>();
    int type = TYPE_AGE;

    public SpinnerArrayAdapter(Context context, ArrayList<String> items, int type) {
        super(context, R.layout.item_spinner_dropdown, items);

        this.context = context;
        this.type = type;
        // Labels are copied into mItems at construction, and getView reads its text from this
        // copy.
        mItems.clear();
        mItems.addAll(items);
    }

    private class ViewHolder {
        TextView lblItem;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows are built exactly like the closed spinner's row.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater vi = LayoutInflater.from(context);

        if (convertView == null) {
            convertView = vi.inflate(R.layout.item_spinner_dropdown, null);
            holder = new ViewHolder();
            holder.lblItem = (TextView) convertView.findViewById(R.id.row_spn_tv);

            // Styling is applied only when a row is first inflated; recycled rows keep it, as type
            // is set only in the constructor here.
            holder.lblItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizes[type]);
            holder.lblItem.setTextColor(txtColors[type]);

            Point screenSize = ResolutionUtility.getScreenSize(context);
            // Passes the new row with the screen width and height to ResolutionUtility before it
            // is tagged and reused.
            ResolutionUtility.instance.iterateChild(convertView, screenSize.x, screenSize.y);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.lblItem.setText(mItems.get(position));
        return convertView;
    }
}
