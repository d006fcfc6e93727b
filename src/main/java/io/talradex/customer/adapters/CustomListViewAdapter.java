/*
 * Shows each ListViewItem as a supply_list_item row with its username and address, an availability
 * switch and a schedule button. Each bind builds a fresh 24-hour TimePickerDialog. A time picked
 * in any row is stored in the adapter-wide selectedTime string and written onto the button of the
 * row whose picker was opened.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import io.talradex.customer.R;
import io.talradex.customer.models.ListViewItem;

import java.util.Calendar;
import java.util.List;

public class CustomListViewAdapter extends BaseAdapter {
    /**
     * Last picked time as "hour:minute"; one field shared by every row, empty until a time is
     * first picked.
     */
    String selectedTime = "";
    Activity activity;
    List<ListViewItem> items;
    LayoutInflater inflater;
    public CustomListViewAdapter(Activity context, List<ListViewItem> items){
        super();
        this.activity = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void notifyDataSetChanged() {
        // Lets the base class refresh attached views, then logs each change at error level.
        super.notifyDataSetChanged();
        Log.e("CustomListViewAdapter", "Adapter change notified");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position and 0 for every id, so row data is reached only through the
     * items list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListViewItem item = items.get(position);
        View vi=convertView;
        // A new row is inflated without a parent; a recycled convertView is reused and its
        // contents are reset below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.supply_list_item, null);

        Switch sAvailable = (Switch) vi.findViewById(R.id.sAvailable);
        TextView tvUsername = (TextView) vi.findViewById(R.id.tvUsername);
        TextView tvAddress = (TextView) vi.findViewById(R.id.tvAddress);
        // The button and its picker belong to this row, so a tap opens and fills this row's own.
        final Button bSchedule = (Button) vi.findViewById(R.id.bSchedule);

        // The picker opens at the hour and minute current when the row was bound, not when the
        // button is tapped.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        final TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // No zero padding: hour 9 and minute 5 give "9:5".
                selectedTime = selectedHour + ":" + selectedMinute;
                bSchedule.setText(selectedTime);
            }

        }, hour, minute, true);//Yes 24 hour time

        bSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTimePicker.setTitle(activity.getString(R.string.select_time));
                mTimePicker.show();
                // show() returns without waiting for a choice, so this writes the previously
                // stored selectedTime; the new choice reaches the button later through onTimeSet.
                bSchedule.setText(selectedTime);
            }
        });

        // Every bind, recycled rows included, starts with the switch off.
        sAvailable.setChecked(false);

        tvAddress.setText(item.address);

        tvUsername.setText(item.username);

        return vi;
    }
}
