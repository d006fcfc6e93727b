/*
 * Fills the rows of the review list opened from a spot's review count, one row per
 * Address_Model.Rating_list entry. Each row shows the reviewer, date, star rating and the comment
 * text when one exists, reusing recycled rows through a view holder stored as the row tag.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.models.Address_Model;

import java.util.ArrayList;

public class Custom_comment_adapter extends ArrayAdapter<Address_Model.Rating_list>{

    private final Activity _context;
    private final ArrayList<Address_Model.Rating_list> reviews;
    View_holder_header holder_header;
    int _position = -1;

    public Custom_comment_adapter(Activity context, ArrayList<Address_Model.Rating_list>reviews) {
        super(context, R.layout.comment_item, reviews);
        this._context = context;
        this.reviews = reviews;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // A new row inflates comment_item and caches its four views in the holder; a recycled row
        // reads the holder from its tag.
        final Address_Model.Rating_list model = reviews.get(position);
        holder_header = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.comment_item, null);

            holder_header = new View_holder_header();

           holder_header.tvname = (TextView) rowView.findViewById(R.id.textView65);
            holder_header.tvcomment = (TextView) rowView.findViewById(R.id.textView66);
            holder_header.tvdate = (TextView) rowView.findViewById(R.id.textView67);
            holder_header.rating = (RatingBar) rowView.findViewById(R.id.ratingBar4);

            rowView.setTag(holder_header);

        }else {
            holder_header = (View_holder_header) rowView.getTag();
        }

        holder_header.tvname.setText(model.user);
        // A comment equal to the string "false" is treated as no comment and its view is hidden; a
        // null comment throws here.
        if(!model.comment.equals("false")) {
            holder_header.tvcomment.setText(model.comment);
            holder_header.tvcomment.setVisibility(View.VISIBLE);
        }else{
            holder_header.tvcomment.setVisibility(View.GONE);
        }
        holder_header.tvdate.setText(model.date);

        // rating is text; if it does not parse as a float the bar keeps whatever rating it showed
        // before.
        try {
            holder_header.rating.setRating(Float.parseFloat(model.rating));
        }catch (Exception e){
            e.printStackTrace();
        }

        return rowView;
    }

    static class View_holder_header{
        public TextView tvname;
        public TextView tvcomment;
        public TextView tvdate;
        public RatingBar rating;
    }
}
