/*
 * Shows one row per Address_Model.Stats entry. Its data list is read by position: 0 is the id, 1
 * is a timestamp, 2 is the duration and 3 is the amount. Row views are cached in a tagged holder
 * and reused when rows are recycled.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.models.Address_Model;

import java.util.ArrayList;

public class Custom_stats_Adapter extends ArrayAdapter<Address_Model.Stats> {

	private final Activity _context;
	/**
	 * Overwritten on every bind; it holds only the last bound row's holder.
	 */
	View_holder_header holder_header;
	private final ArrayList<Address_Model.Stats> stats;

	public Custom_stats_Adapter(Activity context,
			ArrayList<Address_Model.Stats> stats) {
		super(context, R.layout.custom_stat_item, stats);
		this._context = context;
		this.stats = stats;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Address_Model.Stats model = stats.get(position);
		holder_header = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_stat_item, null);

			holder_header = new View_holder_header();
			holder_header.date = (TextView) convertView
					.findViewById(R.id.textView69);
			holder_header.id = (TextView) convertView
					.findViewById(R.id.textView70);
			holder_header.duration = (TextView) convertView
					.findViewById(R.id.textView71);
			holder_header.amount = (TextView) convertView
					.findViewById(R.id.textView72);

			convertView.setTag(holder_header);
		} else {
			holder_header = (View_holder_header) convertView.getTag();
		}

		// Takes the text before the first space of data[1], splits it on "-" and writes the parts
		// in reverse order, so "YYYY-MM-DD hh:mm" becomes "DD-MM-YYYY". A date part with fewer
		// than three pieces throws ArrayIndexOutOfBoundsException.
		holder_header.date.setText(model.data.get(1).split(" ")[0].split("-")[2]+"-"+model.data.get(1).split(" ")[0].split("-")[1]+"-"+model.data.get(1).split(" ")[0].split("-")[0]);
		holder_header.id.setText(model.data.get(0));
		holder_header.amount.setText(model.data.get(3));
		// The duration comes from index 2 and the amount from index 3, even though the holder
		// declares amount before duration.
		holder_header.duration.setText(model.data.get(2));
		return convertView;
	}

	static class View_holder_header {
		public TextView date, id, amount, duration;
	}
}
