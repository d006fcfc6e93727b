/*
 * Shows an address's weekly schedules as editable rows, each with seven day buttons, a start time,
 * an end time and a seek bar that sets the end time. Day buttons toggle the matching flag on their
 * Schedule_ids entry and recolour themselves. Seek bar moves write a whole-hour end time and the
 * bar's progress back into the entry, so the schedules list passed in is edited in place and holds
 * the user's changes. Rows are cached through ViewHolderItem tags, and every bind repaints all
 * buttons, texts and the bar from the entry so recycled rows show the right schedule.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import io.talradex.customer.R;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

public class Custom_ScheduleAdapter extends ArrayAdapter<Address_Model.Schedule_ids> implements Utils.OnTaskCompleted {
    /**
     * Holder of the row last bound; getView resets it on each call.
     */
    ViewHolderItem holder;
    int _position = -1;
    Address_Model.Schedule_ids model;
    private final Activity _context;
    private final ArrayList<Address_Model.Schedule_ids> schedules;

    public Custom_ScheduleAdapter(Activity context, ArrayList<Address_Model.Schedule_ids> schedules, int pos) {
        super(context, R.layout.list_group, schedules);
        this._context = context;
        this.schedules = schedules;
        _position = pos;
    }

    /**
     * Receives Utils task results; the body is empty, so results are ignored.
     */
    @Override
    public void onTaskCompleted(String result) {
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        holder = null;
        if (convertView == null) {

            // Inflating against parent with attachToRoot false keeps the list's layout parameters
            // without adding the row to the list yet.
            convertView = _context.getLayoutInflater().inflate(R.layout.list_item, parent, false);
            // Only new rows register for the context menu; a recycled row was registered when it
            // was first inflated.
            _context.registerForContextMenu(convertView);

            holder = new ViewHolderItem();

            holder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
            holder.tvTill = (TextView) convertView.findViewById(R.id.tvTill);
            holder.sbTime = (SeekBar) convertView.findViewById(R.id.sbTime);
            holder.bMonday = (Button) convertView.findViewById(R.id.bMonday);
            holder.bTuesday = (Button) convertView.findViewById(R.id.bTuesday);
            holder.bWednesday = (Button) convertView.findViewById(R.id.bWednesday);
            holder.bThursday = (Button) convertView.findViewById(R.id.bThursday);
            holder.bFriday = (Button) convertView.findViewById(R.id.bFriday);
            holder.bSaturday = (Button) convertView.findViewById(R.id.bSaturday);
            holder.bSunday = (Button) convertView.findViewById(R.id.bSunday);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolderItem) convertView.getTag();

        }


        // The model field is overwritten on every bind and click, so each listener reloads
        // schedules.get(position) before using it.
        model = schedules.get(position);

        // Selected days get the blue round background with white text, and unselected ones the
        // plain round background with dark blue text. Both branches set both properties, so a
        // recycled button loses the previous row's look.
        if (model.getMonday()) {
            holder.bMonday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bMonday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bMonday.setBackgroundResource(R.drawable.round_button);
            holder.bMonday.setTextColor(Color.rgb(13, 75, 112));
        }

        if (model.getTuesday()) {
            holder.bTuesday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bTuesday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bTuesday.setBackgroundResource(R.drawable.round_button);
            holder.bTuesday.setTextColor(Color.rgb(13, 75, 112));
        }
        if (model.getWednesday()) {
            holder.bWednesday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bWednesday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bWednesday.setBackgroundResource(R.drawable.round_button);
            holder.bWednesday.setTextColor(Color.rgb(13, 75, 112));
        }

        if (model.getThursday()) {
            holder.bThursday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bThursday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bThursday.setBackgroundResource(R.drawable.round_button);
            holder.bThursday.setTextColor(Color.rgb(13, 75, 112));
        }
        if (model.getFriday()) {
            holder.bFriday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bFriday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bFriday.setBackgroundResource(R.drawable.round_button);
            holder.bFriday.setTextColor(Color.rgb(13, 75, 112));
        }
        if (model.getSaturday()) {
            holder.bSaturday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bSaturday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bSaturday.setBackgroundResource(R.drawable.round_button);
            holder.bSaturday.setTextColor(Color.rgb(13, 75, 112));
        }

        if (model.getSunday()) {
            holder.bSunday.setBackgroundResource(R.drawable.round_button_blue);
            holder.bSunday.setTextColor(Color.rgb(255, 255, 255));
        } else {
            holder.bSunday.setBackgroundResource(R.drawable.round_button);
            holder.bSunday.setTextColor(Color.rgb(13, 75, 112));
        }

        // Each day listener flips one flag on the entry and repaints only the tapped button to
        // match, with no list refresh. For example, a Monday that was on becomes off and its
        // button turns plain.
        holder.bMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setMonday(!model.getMonday());
                if (model.getMonday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });
        holder.bTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setTuesday(!model.getTuesday());
                if (model.getTuesday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });

        holder.bWednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setWednesday(!model.getWednesday());
                if (model.getWednesday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });

        holder.bThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setThursday(!model.getThursday());
                if (model.getThursday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });

        holder.bFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setFriday(!model.getFriday());
                if (model.getFriday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });

        holder.bSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setSaturday(!model.getSaturday());
                if (model.getSaturday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });

        holder.bSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = schedules.get(position);
                model.setSunday(!model.getSunday());
                if (model.getSunday()) {
                    ((Button) v).setBackgroundResource(R.drawable.round_button_blue);
                    ((Button) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    ((Button) v).setBackgroundResource(R.drawable.round_button);
                    ((Button) v).setTextColor(Color.rgb(13, 75, 112));
                }
            }
        });


        // Stored times may use a dot, as in "9.30", which is shown as "9:30"; the parsing below
        // reads this displayed text.
        holder.tvFrom.setText(model.getStart_time().replace(".", ":"));

        holder.tvTill.setText(model.getEnd_time().replace(".", ":"));


        String s = (String) holder.tvFrom.getText();


        char[] array = s.toCharArray();

        int count = 0;

        // count ends at the index of the last colon. For "9:30" it is 1, so hours becomes 9 and
        // minutes 30. Text without a colon leaves count 0, and parsing the empty hour part throws
        // NumberFormatException.
        for (int i = 0; i < array.length; i++) {

            if (array[i] == ':') {
                count = i;
            }
        }
        // One-element arrays let the anonymous listener change the parsed values between calls;
        // each bind gets its own pair.
        final int hours[] = {Integer.parseInt(s.substring(0, count))};
        final int minutes[] = {Integer.parseInt(s.substring(count + 1))};

        // Unhooks a recycled row's listener first: it still writes to the row's previous position.
        holder.sbTime.setOnSeekBarChangeListener(null);
        // Restores the bar from the saved progress before the new listener is attached, so this
        // does not rewrite the end time.
        holder.sbTime.setProgress(model.getProgress());

        holder.sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // On the first change, a start time with minutes is rounded up to the next hour
                // and its minutes are cleared, so the rounding happens only once per bind. The end
                // hour is one hour past that start plus progress. A start of "9:30" becomes 10,
                // and progress 3 then gives 14, shown as "14:00".
                model = schedules.get(position);
                if (minutes[0] != 0) {
                    hours[0] = hours[0] + 1;
                    minutes[0] = 0;
                }

                int hour = progress + hours[0] + 1;
                // Hours past midnight wrap once: a start of 22 with progress 3 gives 26, shown as
                // "2:00".
                if (hour > 23) {
                    hour = hour - 24;
                }

                // The end label is looked up under the bar's parent, so tvTill has to sit inside
                // the same view group as the bar.
                ViewGroup vg = (ViewGroup) seekBar.getParent();
                TextView tv = (TextView) vg.findViewById(R.id.tvTill);
                tv.setText(hour + ":00");
                // Both the end time and the progress are saved on the entry, which a later rebind
                // reads to restore the row.
                schedules.get(position).setEnd_time(hour + ":00");
                model.setProgress(progress);
            }

            // Only progress changes matter; touch start and stop are ignored.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return convertView;
    }

    /**
     * Both overrides defer to ArrayAdapter, so all rows share one view type and can be recycled
     * for each other.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Holds a row's ten views, found once at inflation and kept as the row's tag.
     */
    static class ViewHolderItem {
        public TextView tvFrom;
        public TextView tvTill;
        public SeekBar sbTime;
        public Button bMonday;
        public Button bTuesday;
        public Button bWednesday;
        public Button bThursday;
        public Button bFriday;
        public Button bSaturday;
        public Button bSunday;
    }

}
