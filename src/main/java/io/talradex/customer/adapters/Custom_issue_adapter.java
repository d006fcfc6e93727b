/*
 * Fills custom_ticket_list_item rows from Issue_model entries, showing each issue's date,
 * description, id, status and subject. Recycled rows reuse a View_holder_header stored in the
 * row's tag.
 */
package io.talradex.customer.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.models.Issue_model;

import java.util.ArrayList;

public class Custom_issue_adapter extends ArrayAdapter<Issue_model> {

	private final Activity _context;
	private final ArrayList<Issue_model> issues;
	/**
	 * Overwritten by every getView call; it holds only the holder of the row bound last.
	 */
	View_holder_header holder_header;

	public Custom_issue_adapter(Activity context, ArrayList<Issue_model> issues) {
		super(context, R.layout.custom_ticket_list_item, issues);
		this._context = context;
		this.issues = issues;
	}

	@Override
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Issue_model model = issues.get(position);
		holder_header = null;
		// A new row is inflated without a parent, its five text views are looked up once, and the
		// holder is kept as the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_ticket_list_item,
					null);

			holder_header = new View_holder_header();
			holder_header.date = (TextView) convertView
					.findViewById(R.id.textView6);
			holder_header.details = (TextView) convertView
					.findViewById(R.id.textView34);
            holder_header.issue_id = (TextView) convertView
                    .findViewById(R.id.textView37);
			holder_header.status = (TextView) convertView
					.findViewById(R.id.textView40);
			holder_header.subject = (TextView) convertView
					.findViewById(R.id.tv_sub);

			convertView.setTag(holder_header);
		} else {
			holder_header = (View_holder_header) convertView.getTag();
		}
		Resources res = _context.getResources();
		holder_header.date.setText(model.getDate_time());
		// Only an exactly empty description is replaced with "Message not available". Text made
		// only of spaces is shown unchanged.
		holder_header.details.setText(model.getDescription().equals("") ? "Message not available"
                : model.getDescription());
        holder_header.issue_id.setText(model.getIssue_id());
		holder_header.status.setText(model.getStatus());
		holder_header.subject.setText(model.getSubject());
		return convertView;
	}

    /**
     * Caches the five text views of a row so that binding does not repeat findViewById.
     */
    static class View_holder_header {
        public TextView date, details, status, subject, issue_id;
    }
}
