/*
 * Shows the user's favourite spots as rows with a spot id, a joined address, a status label and a
 * star checkbox, and reports each star change to the server. Every bind resets the star to
 * checked. A user change records the spot in _toggled and starts a Toggle_fav_task with this
 * adapter as its callback. onTaskCompleted matches each result with the oldest recorded spot and
 * drops that spot from the list when the result reads as true. Tapping a row passes the spot
 * through Favourite's static fields and closes the activity.
 */
package io.talradex.customer.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Toggle_fav_task;
import io.talradex.customer.fragments.Favourite;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

/**
 * Lists favourite spots and also receives the favourite-toggle tasks' results, one for each
 * toggle, in the order of the toggles.
 */
public class Custom_fav_adapter extends ArrayAdapter<Spot_details>implements Utils.OnTaskCompleted {

	private final Activity _context;
	private final ArrayList<Spot_details> spots;
	/**
	 * Every getView call overwrites this with the holder of the row just bound, so onTaskCompleted
	 * restores focus on that row's star, whichever row was toggled.
	 */
	View_holder_header holder_header;
	/**
	 * The spots whose star changed, in the order their requests went out; the toggle tasks answer
	 * in that order, and onTaskCompleted removes the first one's entry.
	 */
	ArrayList<Spot_details> _toggled = new ArrayList<Spot_details>();

	public Custom_fav_adapter(Activity context, ArrayList<Spot_details> spots) {
		super(context, R.layout.custom_fav_items, spots);
		this._context = context;
		this.spots = spots;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Final so the listeners created below keep this row's spot.
		final Spot_details model = spots.get(position);
		holder_header = null;
		// Only a fresh row is inflated and has its four views looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_fav_items, null);

			holder_header = new View_holder_header();
			holder_header.id = (TextView) convertView
					.findViewById(R.id.textView50);
			holder_header.addr = (TextView) convertView
					.findViewById(R.id.textView51);
			holder_header.status = (TextView) convertView
					.findViewById(R.id.textView52);
			holder_header.star = (CheckBox) convertView
					.findViewById(R.id.imageButton2);
			convertView.setTag(holder_header);
		} else {
			holder_header = (View_holder_header) convertView.getTag();
		}

		holder_header.id.setText(model.spot_id);
		holder_header.addr.setText(model.address1 + ", " + model.address2);
		// Maps the status code to a label: "avl" gives the available string, "unavailable" is
		// shown as it stands, "used" gives the used string, and any other value gives
		// served_as_option.
		try {
			if (model.status.equals("avl"))
				holder_header.status.setText(_context
						.getString(R.string.available));
			else if (model.status.equals("unavailable"))
				holder_header.status.setText(model.status);
			else if (model.status.equals("used"))
				holder_header.status.setText(_context
						.getString(R.string.used));
			else
				holder_header.status.setText(_context
						.getString(R.string.served_as_option));
		} catch (Exception e) {
			// Any failure here, such as a null status throwing from equals, falls back to the
			// available label.
			e.printStackTrace();
			holder_header.status.setText(_context
					.getString(R.string.available));
		}
		// Every row is a favourite: a bound row shows its star checked, without sending a request.
		holder_header.star.setOnCheckedChangeListener(null);
		holder_header.star.setChecked(true);
		holder_header.star
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Added before the task starts, so the remove(0) in onTaskCompleted has an
						// entry for this request.
						_toggled.add(model);
						// Focus stays off until a result comes in and onTaskCompleted turns it
						// back on.
						compoundButton.setFocusable(false);
						// Every checked change, on or off, sends the same request with "talradex" and
						// "false".
						new Toggle_fav_task(Custom_fav_adapter.this, -1)
								.execute(model.spot_id, "talradex", "false");
					}
				});
		// The click reads spots.get(position) when the click happens, not when the row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Favourite.plot_fav = true;
				Favourite.fav_spot = spots.get(position);
				_context.finish();
			}
		});
		return convertView;
	}

	@Override
	public void onTaskCompleted(String result) {
		holder_header.star.setFocusable(true);
		// Takes the oldest pending spot. For example, after toggling A and then B, the first
		// result is paired with A. An empty _toggled list throws IndexOutOfBoundsException here.
		Spot_details toggled = _toggled.remove(0);
		// parseBoolean is true only for "true", in any letter case. A null or any other reply
		// leaves the list unchanged.
		if (Boolean.parseBoolean(result)) {
			// Removes the spot by equals, so a spot that is no longer in the list is simply not
			// found.
			spots.remove(toggled);
			notifyDataSetChanged();
		}
	}

	static class View_holder_header {
		public TextView id, addr, status;
		public CheckBox star;
	}
}
