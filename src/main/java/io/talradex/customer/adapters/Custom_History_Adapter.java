/*
 * Binds History_Model transactions to custom_history_item rows showing date, details, amount,
 * session and duration, plus a plus or minus icon chosen by transaction type. New rows are
 * inflated once, and their views are cached in a View_holder_header stored as the row's tag.
 * Recycled rows reuse that holder. Every field is set again on each bind, so no value from an
 * earlier item remains.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.models.History_Model;

import java.util.ArrayList;

public class Custom_History_Adapter extends ArrayAdapter<History_Model> {
    /**
     * Holder of the row most recently bound; getView reassigns it on every call.
     */
    View_holder_header holder_header;
    private final Activity _context;
    private final ArrayList<History_Model> history;

    public Custom_History_Adapter(Activity context, ArrayList<History_Model> history) {
        super(context, R.layout.custom_history_item, history);
        this._context = context;
        this.history = history;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        History_Model model = history.get(position);

        holder_header = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_history_item, null);
            holder_header = new View_holder_header();
            holder_header.date = (TextView) convertView.findViewById(R.id.textView28);
            holder_header.details = (TextView) convertView.findViewById(R.id.textView29);
            holder_header.type = (ImageView) convertView.findViewById(R.id.imageButton);
            holder_header.duration = (TextView) convertView.findViewById(R.id.textView30);
            holder_header.amount = (TextView) convertView.findViewById(R.id.textView31);
            holder_header.session= (TextView) convertView.findViewById(R.id.session);
            convertView.setTag(holder_header);
        } else {
            holder_header = (View_holder_header) convertView.getTag();
        }
       Resources res = _context.getResources();
        // Only a type exactly equal to "credit" gets the plus icon; any other value, including
        // "Credit", gets minus, and a null type throws NullPointerException.
        if(model.getType().equals("credit"))
        holder_header.type.setImageDrawable(res.getDrawable(R.drawable.plus));
        else
            holder_header.type.setImageDrawable(res.getDrawable(R.drawable.minus));

        holder_header.date.setText(model.getTransaction_date());
        holder_header.details.setText(model.getDetails());
        holder_header.amount.setText(model.getAmount());
        holder_header.session.setText(model.getSession());
        holder_header.duration.setText(model.getDuration());

        return convertView;
    }

    /**
     * Holds the six views of one row, found once when the row is inflated.
     */
    static class View_holder_header {
        public TextView date;
        public TextView session;
        public TextView details;
        public TextView duration;
        public TextView amount;
        public ImageView type;
    }

}
