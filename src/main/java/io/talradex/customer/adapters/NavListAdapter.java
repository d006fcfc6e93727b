/*
 * Builds navigation drawer rows from parallel arrays of titles and icon resource ids, and
 * highlights exactly one row. The state array marks the highlighted row: the constructor selects
 * row 0, and changeState moves the highlight. getView paints a row from its state flag.
 */
package io.talradex.customer.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.talradex.customer.R;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class NavListAdapter extends ArrayAdapter<String> {
    // One flag per title; imageId must be at least as long as web, or getView throws for the later
    // positions.
    private final boolean[] state;
    private final Activity context;
    private final String[] web;
    private final Integer[] imageId;

    public NavListAdapter(Activity context, String[] web, Integer[] imageId) {
        super(context, R.layout.nav_drawer_list_item, web);
        this.context = context;
        this.web = web;
        this.imageId = imageId;
        state = new boolean[web.length];
        // Flips the default false to true, so row 0 starts highlighted. An empty title array
        // throws here.
        state[0] = !state[0];
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The recycled view is ignored, and every call inflates a new row.
        View rowView = inflater.inflate(R.layout.nav_drawer_list_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.rowText);
        RelativeLayout rlItem = (RelativeLayout) rowView
                .findViewById(R.id.rlItem);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.rowIcon);

        txtTitle.setText(web[position]);

        if (state[position]) {
            // The highlighted row gets a blue background at alpha 170 of 255 and white text; every
            // other row is white with black text.
            rlItem.setBackgroundColor(Color.argb(170, 35, 75, 112));
            txtTitle.setTextColor(Color.WHITE);
        } else {
            rlItem.setBackgroundColor(Color.WHITE);
            txtTitle.setTextColor(Color.BLACK);
        }
        imageView.setImageResource(imageId[position]);
        return rowView;
    }

    // Clears all flags and then sets the given position. The new highlight appears only when the
    // list rebinds its rows.
    public void changeState(int position) {
        for (int i = 0; i < state.length; i++) {
            state[i] = false;
        }
        state[position] = !state[position];
    }

}
