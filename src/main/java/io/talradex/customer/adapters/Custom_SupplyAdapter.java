/*
 * Fills each row of the supplier's parking-spot list and turns row taps into background tasks,
 * dialogs and activity launches. getView binds an Address_Model to a recycled row and attaches
 * click handlers that record the row in index, then start Delete_spot, Update_parking_status,
 * Price_change_Task or Get_stats. Those tasks report back through onTaskCompleted, which branches
 * on the static type field, updates the row data and shows a toast or the stats dialog. Turning a
 * spot on first goes through timer and onTimeSet, so a time is chosen before the status task runs.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import io.talradex.customer.R;
import io.talradex.customer.activities.Edit_Spot;
import io.talradex.customer.activities.SupplySettings;
import io.talradex.customer.asynctasks.Delete_spot;
import io.talradex.customer.asynctasks.Get_stats;
import io.talradex.customer.asynctasks.Price_change_Task;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Custom_SupplyAdapter extends ArrayAdapter<Address_Model> implements Utils.OnTaskCompleted, TimePickerDialog.OnTimeSetListener {
    /**
     * Request codes passed to the tasks and matched in onTaskCompleted's switch to decide how a
     * result is handled.
     */
    public static final int delete_spot = 1;
    public static final int toggle_availibility = 2;
    public static final int change_price = 3;
    public static final int get_stats = 4;

    /**
     * Operation whose result onTaskCompleted will handle next; static, so it is shared by every
     * instance, and reset to -1 after each result.
     */
    public static int type = -1;

    private final Activity _context;
    private final ArrayList<Address_Model> addr;
    Dialog dialog;
    /**
     * Row that the pending delete, price change, stats request or time pick applies to; set by the
     * click handlers before a task starts.
     */
    int index = -1;
    ListView listview;
    /**
     * Set when the picker delivered a time, so the dismiss listener knows not to undo the switch;
     * cleared on each dismiss.
     */
    boolean timeset = false;
    TimePickerDialog mTimePicker;
    /** Calls of onTimeSet from the picker that timer last opened (below API 21 a pick comes twice). */
    int count = 0;
    /**
     * Root view of the stats dialog, invalidated when a later stats result reuses an open dialog.
     */
    View stats_view = null;
    /**
     * Holder of the row most recently bound by getView, which the pre-API-21 dismiss listener in
     * onTimeSet uses to flip the switch back.
     */
    View_holder_header holder_header;


    public Custom_SupplyAdapter(Activity context, ArrayList<Address_Model> addr, ListView listView) {
        super(context, R.layout.new_supply_item, addr);
        this._context = context;
        this.addr = addr;
        this.listview = listView;

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        // On API 21 and above one call means one pick; below it only the second call (count == 1)
        // sends the update, and the dismiss listener is replaced with one that reverts the last
        // bound row's switch if no time was set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            timeset = true;
            set_available_till(timePicker, selectedHour, selectedMinute, index);
        } else {
            if (count == 1) {
                timeset = true;
                set_available_till(timePicker, selectedHour, selectedMinute, index);
            }

            count++;

            mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (!timeset) {
                        holder_header.sAvailable.setChecked(!holder_header.sAvailable.isChecked());
                    }
                    timeset = false;

                }
            });
        }
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // Uses the view-holder pattern: a new row inflates its views once and stores the holder as
        // its tag, a recycled row reads it back.
        final Address_Model model = addr.get(position);
        holder_header = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.new_supply_item, null);

            holder_header = new View_holder_header();
            holder_header.tvspotname = (TextView) rowView.findViewById(R.id.textView53);
            holder_header.tvAddress = (TextView) rowView.findViewById(R.id.textView54);
            holder_header.tvprice = (TextView) rowView.findViewById(R.id.textView56);
            holder_header.tvearning = (TextView) rowView.findViewById(R.id.textView58);
            holder_header.tvcounter = (TextView) rowView.findViewById(R.id.textView60);
            holder_header.tvfeed = (TextView) rowView.findViewById(R.id.textView63);
            holder_header.tvrating = (TextView) rowView.findViewById(R.id.textView62);
            holder_header.sAvailable = (Switch) rowView.findViewById(R.id.switch2);
            holder_header.bSchedule = (Button) rowView.findViewById(R.id.bSchedule);
            holder_header.total_dur = (LinearLayout) rowView.findViewById(R.id.layout_earning);
            holder_header.total_used = (LinearLayout) rowView.findViewById(R.id.layout_used);
            holder_header.review = (LinearLayout) rowView.findViewById(R.id.layout_review);
            holder_header.layout_price = (LinearLayout) rowView.findViewById(R.id.layout_price);
            holder_header.rating = (RatingBar) rowView.findViewById(R.id.ratingBar3);
            holder_header.overflow = (ImageView) rowView.findViewById(R.id.imageView3);
            holder_header.tvstatus = (TextView) rowView.findViewById(R.id.textView55);
            holder_header.btndelete = (Button) rowView.findViewById(R.id.btnstats);


            rowView.setTag(holder_header);

        } else {
            holder_header = (View_holder_header) rowView.getTag();
        }
        // Only the exact status "avl" checks the switch; a null status throws here and leaves the
        // switch unchanged.
        try {
            if (model.getStatus().equals("avl")) {
                holder_header.sAvailable.setChecked(true);
            } else {
                holder_header.sAvailable.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder_header.btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms before deleting; on "yes" the row and delete_spot are recorded so
                // onTaskCompleted can remove the right entry when the server answers "OK".
                new AlertDialog.Builder(_context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(_context.getString(R.string.delete_spot))
                        .setMessage(_context.getString(R.string.delete_spot_ques))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                index = position;
                                type = delete_spot;
                                new Delete_spot(_context, Custom_SupplyAdapter.this, delete_spot).execute(new String[]{Constant.arr_addr.get(position).getId()});

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        holder_header.sAvailable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning the spot on opens the time picker first and sends nothing until a time
                // is chosen; turning it off sends the status at once with a three-element array
                // (id, "false", row).
                boolean checked = ((Switch) v).isChecked();
                if (checked) {
                    timer(position, v, checked);
                } else {
                    String[] arr = new String[3];
                    arr[0] = addr.get(position).getId();
                    arr[1] = Boolean.toString(checked);
                    arr[2] = position + "";
                    new Update_parking_status(_context, Custom_SupplyAdapter.this, toggle_availibility).execute(arr);
                }
            }
        });

        holder_header.bSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit_Spot receives the row position as the "position" extra.
                Intent i = new Intent(_context, Edit_Spot.class);
                i.putExtra("position", position);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(i);
            }
        });
        holder_header.total_dur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stats open only when month values are present, the month amount is not the
                // literal "None" and a spot count is present.
                if (addr.get(position).getMonth_vals() != null && !"None".equals(addr.get(position).getMonth_vals().month_amount)) {
                    index = position;
                    if (addr.get(position).getMonth_vals().spot_count != null && !addr.get(position).getMonth_vals().spot_count.equals("")) {
                        current_month_data(position);
                    }
                }
            }
        });
        holder_header.total_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addr.get(position).getMonth_vals() != null && !"None".equals(addr.get(position).getMonth_vals().month_amount)) {
                    index = position;
                    if (addr.get(position).getMonth_vals().spot_count != null && !addr.get(position).getMonth_vals().spot_count.equals("")) {
                        current_month_data(position);
                    }
                }
            }
        });
        holder_header.tvspotname.setText(model.getParking_no());
        // Status text has three cases: "avl" shows the available-till time, null or "unavailable"
        // shows unavailable, and any other value shows in use with the same time.
        if ("avl".equals(model.getStatus())) {
            holder_header.tvstatus.setText(_context.getString(R.string.available_till_, model.getAvailable_till()));
        } else if (model.getStatus() == null || model.getStatus().equals("unavailable")) {
            holder_header.tvstatus.setText(_context.getString(R.string.unavailable));
        } else {
            holder_header.tvstatus.setText(_context.getString(R.string.in_use_, model.getAvailable_till()));
        }
        holder_header.tvAddress.setText(model.getAddress1() + " " + model.getAddress2());
        holder_header.tvprice.setText("\u20B9 " + model.getPrice());
        // If month values are missing the call throws and both fields fall back to 0.
        try {
            holder_header.tvearning.setText("\u20B9 " + model.getMonth_vals().month_amount);
            holder_header.tvcounter.setText(model.getMonth_vals().spot_count);

        } catch (Exception e) {
            e.printStackTrace();
            holder_header.tvearning.setText("\u20B9 " + 0);
            holder_header.tvcounter.setText("0");
        }
        try {
            holder_header.tvrating.setText(model.getRating() + "");
            holder_header.rating.setRating(model.getRating());
        } catch (Exception e) {
            e.printStackTrace();
            holder_header.tvrating.setText("" + 0);
            holder_header.rating.setRating(0);
        }
        try {
            // A null rating_list throws here, so the count shows "0 reviews" and no review click
            // handler is attached in this call.
            holder_header.tvfeed.setText(model.rating_list.size() + " reviews");
            holder_header.review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The review dialog opens only when there is at least one rating, listing them
                    // through Custom_comment_adapter.
                    if (model.rating_list != null && model.rating_list.size() > 0) {
                        final Dialog dialog = new Dialog(_context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_comment_dialog);
                        Button ok = (Button) dialog.findViewById(R.id.button7);
                        EditText text = (EditText) dialog.findViewById(R.id.editText2);
                        ListView list = (ListView) dialog.findViewById(R.id.listView5);
                        TextView tvspot = (TextView) dialog.findViewById(R.id.textView67);
                        tvspot.setText(_context.getString(R.string.parking_no_, model.getParking_no()));
                        Custom_comment_adapter adapter = new Custom_comment_adapter(_context, model.rating_list);
                        list.setAdapter(adapter);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            holder_header.tvfeed.setText("0 reviews");

        }

        holder_header.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SupplySettings is started after the row's model, its position and add = false
                // are stored in Constant.
                Constant.address = new Address_Model();
                Constant.address = Constant.arr_addr.get(position);
                Intent i = new Intent(_context, SupplySettings.class);
                Constant.position = position;
                Constant.add = false;
                index = position;
                _context.startActivity(i);

            }
        });

        // Opens a price dialog prefilled with the current price and the cursor at the end; an
        // empty entry shows a toast and keeps the dialog open.
        holder_header.layout_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(_context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_change_price);
                Button change = (Button) dialog.findViewById(R.id.btn_change);
                final EditText price = (EditText) dialog.findViewById(R.id.editText2);
                price.setText("" + addr.get(position).getPrice());
                price.setSelection(price.getText().length());
                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        index = position;
                        if (price.getText().toString() != null && (!price.getText().toString().equals(""))) {
                            dialog.dismiss();
                            String[] arr = new String[2];
                            arr[0] = addr.get(position).getId();
                            arr[1] = price.getText().toString();
                            // Sends the spot id and the typed price; the reply is handled by the
                            // change_price branch.
                            new Price_change_Task(_context, Custom_SupplyAdapter.this, change_price).execute(arr);
                        } else {
                            Toast.makeText(_context, _context.getString(R.string.valid_price_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        return rowView;
    }

    @Override
    public void onTaskCompleted(String result) {

        // Each branch handles the reply of the operation named by type, then type is set back to
        // -1 at the end.
        switch (type) {
            case delete_spot:
                // Only the exact reply "OK" counts as deleted; any other text is shown as the
                // error message.
                if (result.equals("OK")) {
                    Constant.arr_addr.remove(index);
                    notifyDataSetChanged();
                    Toast.makeText(_context, _context
                            .getString(R.string.successfully_deleted), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Utils.show_dialog(_context, _context.getString(R.string.error), result,
                            false);
                }
                break;

            case toggle_availibility:
                // Update_parking_status reports success as null and failure as "error", which is
                // shown as the toast text.
                if (result == null) {
                    Toast.makeText(_context, _context
                            .getString(R.string.successfully_saved), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(_context, result, Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case change_price:
                // A success reply starts with "price:" and carries the new value after the ':'.
                // For example, "price:120" sets the row price to "120".
                if (result != null && result.startsWith("price:")) {
                    addr.get(index).setPrice(result.split(":")[1]);
                    notifyDataSetChanged();
                    Toast.makeText(_context, _context
                            .getString(R.string.successfully_changed), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(_context, result, Toast.LENGTH_SHORT)
                            .show();
                }
                break;


            case get_stats:

                // Replies that are null or do not start with "{" are ignored; a parse failure
                // leaves the previous Get_stats.month_vals in place.
                if (result == null || !result.startsWith("{")) break;
                try {

                    Get_stats.month_vals = Constant.getGson().fromJson(result, Address_Model.Month_vals.class);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The stats dialog is built once and kept in the dialog field, so later prev/next
                // results refresh the same dialog instead of opening another.
                if (dialog != null) {
                    stats_view.invalidate();
                } else {
                    dialog = new Dialog(_context, R.style.MyCustomTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    stats_view = LayoutInflater.from(_context).inflate(R.layout.custom_stat_dialog, null);
                    dialog.setContentView(stats_view);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                Button btn_prev = (Button) dialog.findViewById(R.id.button9);
                Button btn_next = (Button) dialog.findViewById(R.id.button10);
                Button btn_ok = (Button) dialog.findViewById(R.id.button11);
                ListView list = (ListView) dialog.findViewById(R.id.listView6);
                TextView tv_total_dur = (TextView) dialog.findViewById(R.id.textView79);
                TextView tv_total_amt = (TextView) dialog.findViewById(R.id.textView80);
                TextView tv_current_yr = (TextView) dialog.findViewById(R.id.textView68);

                Custom_stats_Adapter adapter = new Custom_stats_Adapter(_context, Get_stats.month_vals.stats);
                list.setAdapter(adapter);

                // Next is shown only while the displayed month differs from the row's own
                // month_year, so paging forward stops at the row's current month.
                if (!Get_stats.month_vals.month_year.equals(addr.get(index)
                        .getMonth_vals().month_year)) {
                    btn_next.setVisibility(View.VISIBLE);

                } else {
                    btn_next.setVisibility(View.GONE);
                }

                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for the month after the one on screen by sending the displayed
                        // month_year with "stats_next"; prev below sends "stats_prev".
                        String[] arr = new String[3];
                        arr[0] = addr.get(index).getId();
                        arr[1] = "stats_next";
                        arr[2] = Get_stats.month_vals.month_year;
                        new Get_stats(_context,
                                Custom_SupplyAdapter.this,
                                get_stats).execute(arr);

                    }
                });

                btn_prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] arr = new String[3];
                        arr[0] = addr.get(index).getId();
                        arr[1] = "stats_prev";
                        arr[2] = Get_stats.month_vals.month_year;
                        new Get_stats(_context, Custom_SupplyAdapter.this, get_stats).execute(arr);

                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                if (Get_stats.month_vals.month_amount != null) {
                    tv_total_amt.setText(Get_stats.month_vals.month_amount);
                } else {
                    tv_total_amt.setText("0");
                }
                // month_year holds "month,year" with a 1-based month, so "3,<year>" is shown as
                // getMonth(3), which is "March" in an English locale, followed by the year.
                tv_current_yr.setText(getMonth(Integer.parseInt(Get_stats.month_vals.month_year.split(",")[0])) + " " + Get_stats.month_vals.month_year.split(",")[1]);
                if (Get_stats.month_vals.total_duration != null) {
                    tv_total_dur.setText(Get_stats.month_vals.total_duration);
                } else {
                    tv_total_dur.setText("0");
                }
                // show is skipped when the reused dialog is already open.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
        type = -1;
    }


    /**
     * Sends a spot's available or unavailable status to the server and copies the outcome into
     * addr. params are the spot id, "true" or "false", the row position and, when turning on, the
     * available-till time.
     */
    public class Update_parking_status extends AsyncTask<String, Void, String> {

        JSONObject data = new JSONObject();
        Utils.OnTaskCompleted listener;
        Activity activity;

        public Update_parking_status(Activity activity, Utils.OnTaskCompleted listener, int type) {
            this.activity = activity;
            this.listener = listener;
            // Sets the shared request code so onTaskCompleted takes the toggle branch for this
            // result.
            Custom_SupplyAdapter.type = type;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.progress(activity, 0);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONArray arr = new JSONArray();
            String s;
            // Builds one single-quoted status object as a string; only the "avl" form reads
            // params[3], so the on path needs four elements.
            if (Boolean.parseBoolean(params[1])) {
                s = "{'status' : 'avl'," +
                        "'spot_id' : '" + params[0] + "', " + "'available_till' : '" + params[3] + "'}";

            } else {
                s = "{'status' : 'unavailable'," + "'spot_id' : '" + params[0] + "'}";

            }
            arr.put(s);
            Log.e("UpdateparkingstatusTask", s);


            try {
                // Authenticates, then calls update_parking_status on the "parking.spot" model; any
                // exception falls through to return "false".
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                data = Constant.getOdoo().call_kw("parking.spot", "update_parking_status", arr);
                Log.e("UpdateParkingstatusTask", data.toString());
                // On success returns "true:<flag>:<row>" plus ":<time>" when a time was sent, e.g.
                // "true:true:2:9.5"; this string is what onPostExecute parses.
                if (data.getJSONObject("result").getString("status").equals("true")) {
                    if (params.length > 3) {

                        return "true:" + params[1] + ":" + params[2] + ":" + params[3];
                    }
                    return "true:" + params[1] + ":" + params[2];
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.progress(activity, 1);

            // For "true:true:2:9.5" row 2 becomes "avl" available till "9.5"; for "true:false:4"
            // row 4 becomes "unavailable" with an empty time.
            if (s.contains("true")) {
                String[] arr = s.split(":");
                addr.get(Integer.parseInt(arr[2])).setStatus(Boolean.parseBoolean(arr[1]) ? "avl" : "unavailable");
                addr.get(Integer.parseInt(arr[2])).setAvailable_till(arr.length > 3 ? arr[3] : "");
                Constant.arr_addr = addr;
                listener.onTaskCompleted(null);
            } else {
                listener.onTaskCompleted("error");
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Opens a 12-hour time picker preset to the current time; if it is dismissed without a time
     * being set, the switch is flipped back to its state before the click.
     */
    public void timer(final int position, final View view, final boolean checked) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        index = position;
        // Resets the per-picker call count that onTimeSet uses below API 21.
        count = 0;
        mTimePicker = new TimePickerDialog(_context, this, hour, minute, false);
        mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (!timeset) {
                    ((Switch) view).setChecked(!checked);
                }
                timeset = false;

            }
        });
        mTimePicker.setTitle(_context.getString(R.string.available_till_msg));
        mTimePicker.show();
        return;
    }

    /**
     * Sends the "turn on" update with the chosen time as hour "." minute without padding, so 9 and
     * 5 give "9.5".
     */
    private void set_available_till(TimePicker timePicker, int selectedHour, int selectedMinute, int position) {
        index = position;
        String[] arr = new String[4];
        arr[0] = addr.get(position).getId();
        arr[1] = Boolean.toString(true);
        arr[2] = position + "";
        arr[3] = selectedHour + "." + selectedMinute;
        new Update_parking_status(_context, Custom_SupplyAdapter.this, toggle_availibility).execute(arr);
        timeset = false;
    }

    /**
     * Requests the row's current month of stats; the reply opens the dialog through the get_stats
     * branch.
     */
    public void current_month_data(int position) {
        String[] arr = new String[3];
        arr[0] = addr.get(position).getId();
        arr[1] = "current";
        arr[2] = addr.get(position).getMonth_vals().month_year;
        new Get_stats(_context, this, get_stats).execute(arr);
        stats_view = LayoutInflater.from(_context).inflate(R.layout.custom_stat_dialog, null);

    }

    /**
     * month is 1-based, so 1 reads index 0 of the locale's month names.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    static class View_holder_header {
        public TextView tvspotname;
        public TextView tvAddress;
        public TextView tvprice;
        public TextView tvearning;
        public TextView tvcounter;
        public TextView tvfeed;
        public TextView tvrating;
        public Switch sAvailable;
        public LinearLayout total_dur, total_used, layout_price, review;
        public RatingBar rating;
        public ImageView overflow;
        public TextView tvstatus;
        public Button bSchedule;
        public Button btndelete;

    }

}
