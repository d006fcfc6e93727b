/*
 * Shows and edits the time schedules of one parking address, picked from the shared
 * Constant.arr_addr list by the "position" intent extra. The time picker adds a new schedule to
 * the address locally. The save button turns all of the address's schedules into a single-quoted
 * request string for Save_schedule, and the row context menu deletes one schedule through
 * Delete_schedule. Replies come back through onTaskCompleted, which branches on the static type
 * field. After a successful save it starts Get_spots and sets type to refresh, so that the next
 * reply rebuilds the address list and the adapter.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonSyntaxException;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_ScheduleAdapter;
import io.talradex.customer.asynctasks.Delete_schedule;
import io.talradex.customer.asynctasks.Get_spots;
import io.talradex.customer.asynctasks.Save_schedule;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Spot extends Activity implements Utils.OnTaskCompleted {
    /**
     * Values of the static type field that choose the branch in onTaskCompleted. Any other value
     * matches no branch.
     */
    public static final int add_update = 1;
    public static final int delete = 2;
    public static final int refresh = 3;
    /**
     * Static, so it is shared by every instance. onTaskCompleted puts it back to -1 after each
     * reply, except after a successful save, which leaves it at refresh for the reply from
     * Get_spots.
     */
    public static int type = -1;
    Custom_ScheduleAdapter adapter;
    TextView addr;
    Address_Model addr_model;
    Button save, create;
    /**
     * Row of the schedule picked for deletion. It is set in onContextItemSelected and read again
     * when the delete reply arrives, so the same row is removed.
     */
    int index = -1;
    /**
     * Index of the address in Constant.arr_addr. Every lookup in this screen goes through it,
     * including the re-read after a refresh.
     */
    int position;
    ListView lv; // list of schedules
    TimePickerDialog mTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__spot);
        lv = (ListView) findViewById(R.id.listView2);
        addr = (TextView) findViewById(R.id.textView17);
        save = (Button) findViewById(R.id.btn_save);
        create = (Button) findViewById(R.id.btn_create);
        position = getIntent().getIntExtra("position", -1); // Address position passed through the intent
        // The cast requires the stored schedule list to be an ArrayList.
        adapter = new Custom_ScheduleAdapter(this, (ArrayList<Address_Model.Schedule_ids>) Constant.arr_addr.get(position).getSchedule_ids(), position);
        lv.setAdapter(adapter);
        // A long press on a row now calls onCreateContextMenu, which adds the Delete item.
        registerForContextMenu(lv);
        Localytics.tagScreen("Edit Spot");
        addr_model = Constant.arr_addr.get(position);
        addr.setText(addr_model.getParking_no() + " - " + addr_model.getAddress1() + "," + addr_model.getAddress2() + "," + addr_model.getCity() + ","
                + addr_model.getPin()); // full address for display
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All schedules of the address are sent in one request. childposition 0 makes the
                // top-level schedule_id come from the first schedule.
                new Save_schedule(Edit_Spot.this, Edit_Spot.this, add_update).execute(createSchedule(position, 0));
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance(); // to get the current time
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
// On API 21 and above the listener fires once per pick. Older versions go through the counting
// listener below.
if(Build.VERSION.SDK_INT>20)
mTimePicker = new TimePickerDialog(Edit_Spot.this, new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        setmTimePicker(timePicker, selectedHour, selectedMinute);
    }
}, hour, minute, true);
else  {
    // older versions call onTimeSet twice; only the second call is used
    mTimePicker = new TimePickerDialog(Edit_Spot.this, new TimePickerDialog.OnTimeSetListener() {
        // A new listener is built on every click, so the count starts at 0 for each dialog.
        int callCount = 0;

        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            if(callCount==1){
                setmTimePicker(timePicker, selectedHour, selectedMinute);
            }
            callCount++;
        }
    }, hour, minute, true);
}
                mTimePicker.setTitle(getString(R.string.select_time));
                mTimePicker.show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit__spot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a JSON-like body with single quotes: parking_id, a top-level schedule_id (-1 when the
     * list is empty or the chosen schedule has no id), and one schedule entry per item. For
     * example, start "9:00", end "10:00", three days with only the first set, and no id give "{
     * 'from' : '9.00', 'till' : '10.00', 'days' : [True,False,False], 'schedule_id' : '-1' } ,".
     */
    private String createSchedule(int groupPosition, int childposition) {
        Log.e("UpdateSchedule", "Value of parking_no for position " + Constant.arr_addr.get(groupPosition) + ": " + Constant.arr_addr.get(groupPosition).getParking_no());
        String json = "{ 'parking_id' : '" + addr_model.getId() + "'," +
                "'schedule_id' : '" + (addr_model.getSchedule_ids().isEmpty() || addr_model.getSchedule_ids().get(childposition).getId() == null ? (-1) : (Constant.arr_addr.get(groupPosition).getSchedule_ids().get(childposition).getId())) + "', 'schedule' : [ ";
        List<Address_Model.Schedule_ids> schedules = addr_model.getSchedule_ids();
        for (Address_Model.Schedule_ids m : schedules) {
            json += "{ 'from' : '" + m.getStart_time().replace(":", ".") + "', 'till' : '" +
                    m.getEnd_time().replace(":", ".") + "', 'days' : " + (convertToString(m.getState())) +
                    ", 'schedule_id' : '" + (m.getId() == null ? (-1) : m.getId()) + "' } ,";
        }
        // Drops the last character. With entries this is the comma after the last "} ", so the
        // array closes cleanly. With no entries it is the space after "[ ", which yields
        // "'schedule' : [] }".
        json = json.substring(0, json.length() - 1);
        json += "] }";
        return json;
    }

    /**
     * Writes Python-style literals, with commas between them and none after the last. For example
     * {true,false,true} gives "[True,False,True]" and an empty array gives "[]".
     */
    private String convertToString(boolean[] state) {
        String days = "[";
        for (int i = 0; i < state.length; i++) {
            if (i < state.length - 1) {
                if (state[i])
                    days += "True,";
                else
                    days += "False,";
            } else {
                if (state[i])
                    days += "True";
                else
                    days += "False";
            }
        }
        return days + "]";
    }

    @Override
    public void onTaskCompleted(String result) {
        switch (type) {


            case add_update:
                // Any reply that contains "error" counts as a failure and is shown in a dialog.
                if (!result.contains("error")) {
                    new Get_spots(this, this, Spot_list.refresh).execute();
                    // After a successful save, the spots are reloaded from the server; the reset
                    // below is skipped so that their reply reaches the refresh branch.
                    type = refresh;
                    return;
                } else {
                    Utils.show_dialog(Edit_Spot.this, getString(R.string.error), result, false);
                }
                break;
            case delete:
                // Only the exact reply "OK" removes the row. The list refresh happens after the
                // switch.
                if ("OK".equals(result)) {
                    Constant.arr_addr.get(position).getSchedule_ids().remove(index);
                } else {
                    Utils.show_dialog(this, getString(R.string.error), result, false);
                }
                break;

            case refresh:
                if (result != null && !result.contains("error")) {
                    // The list is refilled only once the whole reply is parsed; a reply that fails
                    // to parse leaves it as it was.
                    ArrayList<Address_Model> list = new ArrayList<>();
                    try {
                        JSONObject o = new JSONObject(result);
                        JSONArray arr = o.getJSONArray("result");
                        for (int i = 0; i < arr.length(); i++) {
                            // Each array element is parsed by Gson into a new Address_Model.
                            Address_Model addr = (Constant.getGson().fromJson(arr.get(i).toString(), Address_Model.class));
                            for (Address_Model.Schedule_ids s : addr.getSchedule_ids()) {
                                // A time without a "." gets ":00" appended, so "9" becomes "9:00"
                                // and "9.30" stays as it is. createSchedule later turns "9:00"
                                // into "9.00".
                                if (!s.getEnd_time().contains("."))
                                    s.setEnd_time(s.getEnd_time() + ":00");
                                if (!s.getStart_time().contains("."))
                                    s.setStart_time(s.getStart_time() + ":00");
                            }
                            Log.d("address", addr.toString());
                            list.add(addr);
                        }
                        // The list is refilled in place, so the Constant.arr_addr reference stays
                        // the same object.
                        Constant.arr_addr.clear();
                        Constant.arr_addr.addAll(list);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The list may now hold new objects, so addr_model is re-read from the same
                    // position.
                    addr_model = Constant.arr_addr.get(position);
                    // A new adapter is bound because the schedule list now belongs to the re-read
                    // address.
                    lv.setAdapter(adapter = new Custom_ScheduleAdapter(this, (ArrayList<Address_Model.Schedule_ids>) addr_model.getSchedule_ids(), position));
                } else {
                    Utils.show_dialog(this, getString(R.string.error), result, false);
                }
                break;
        }
        // Runs for every branch that reaches here, including failures and an unmatched type. The
        // successful save returned earlier.
        adapter.notifyDataSetChanged();
        // Clears the branch so that a later reply with no type set matches nothing.
        type = -1;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the schedule list gets the Delete item.
        if (v.getId() == R.id.listView2) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The item takes the view's id, and onContextItemSelected matches it by its title.
            menu.add(0, v.getId(), 0, getString(R.string.delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        index = info.position;
        if (item.getTitle().equals(getString(R.string.delete))) {
            // Sends the address id and the chosen schedule's id, both as strings. The row is
            // removed only when the reply comes back as "OK".
            new Delete_schedule(this, this).execute(Constant.arr_addr.get(position).getId() + "", Constant.arr_addr.get(position).getSchedule_ids().get(index).getId() + "");
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Pads the minute to two digits and makes the end one hour after the start, with the same
     * minute: 9:05 gives "9:05" to "10:05". The new schedule has no id, so createSchedule sends -1
     * for it, and nothing reaches the server until Save is pressed.
     */
    private void setmTimePicker(TimePicker timePicker, int selectedHour, int selectedMinute) {
        String minute;
        if (selectedMinute < 10) {
            minute = "0" + selectedMinute;
        } else minute = "" + selectedMinute;
        addr_model.getSchedule_ids().add(new Address_Model.Schedule_ids(selectedHour + ":" + minute, 1, (selectedHour + 1) + ":" + minute, false, false, false,
                false, false, false, false));
        Log.d("onTimeSet", "Size at " + position + " is:" + addr_model.getSchedule_ids().size());
        adapter.notifyDataSetChanged();
    }


}
