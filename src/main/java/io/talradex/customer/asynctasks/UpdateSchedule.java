/*
 * Pushes the parking schedule of each cached address to the server in the background. It
 * authenticates once, then for every entry in Constant.arr_addr builds a Python-style dict string
 * with createSchedule and sends it as the only argument of a create_schedule call on need.to.park.
 * createSchedule relies on escape for quoted text and on convertToString for the per-day flags.
 * Server replies are only logged, and exceptions are caught inside each iteration so the remaining
 * addresses are still sent.
 */
package io.talradex.customer.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Spot_list;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSchedule extends AsyncTask<Void, Void, JSONObject> {
    private String schedule;
    Spot_list supply;

    public UpdateSchedule( Spot_list supply) {        this.supply = supply;    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONArray dataArray = new JSONArray();
        if (supply == null) {
            Log.e("UpdateScheudle", "Supply is null");
        }
        try {
            // An authentication failure is caught and logged here, so the create_schedule calls
            // below still run and fail or succeed on their own.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject data = new JSONObject();
        // one create_schedule call per address; a failure does not stop the others
        for (int i=0;i<Constant.arr_addr.size();i++) {
            String sch_data = createSchedule(i);
            Log.e("UpdateSchedule", sch_data);
            // A fresh array for each address, so every call carries exactly one dict string rather
            // than all of those built so far.
            dataArray = new JSONArray();
            dataArray.put(sch_data);
            try {
                data = Constant.getOdoo().call_kw("need.to.park", "create_schedule", dataArray);
                Log.e("UpdateSchedule", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Example: parking_no 7 with one slot from 08:00 till 10:00 and flags {true,false} yields {
     * 'parking_no' : '7', 'schedule' : [ { 'from' : '08:00', 'till' : '10:00', 'days' :
     * [True,False] } ] }.
     */
    private String createSchedule(int groupPosition) {
        Log.e("UpdateSchedule","Value of parking_no for position " + String.valueOf(Constant.arr_addr.get(groupPosition)) + ": " +
                Constant.arr_addr.get(groupPosition).getParking_no());
        String data = "{ 'parking_no' : '"+escape(String.valueOf(Constant.arr_addr.get(groupPosition).getParking_no()))+
                "', 'schedule' : [ ";
        List<Address_Model.Schedule_ids> model = Constant.arr_addr.get(groupPosition).getSchedule_ids();
        for(Address_Model.Schedule_ids m : model){
            data = data+"{ 'from' : '"+escape(String.valueOf(m.getStart_time()))+"', 'till' : '"+escape(String.valueOf(m.getEnd_time()))+"', 'days' : "
                    +convertToString(m.getState())+" } ,";
        }
        // drop the trailing separator
        data = data.substring(0, data.length() - 1);
        data = data+"] }";
        return data;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: it's becomes it\'s. Null passes through, and concatenating it writes the text
     * null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Produces a Python list literal with commas only between items: {true,false,true} gives
     * [True,False,True], and an empty array gives [].
     */
    private String convertToString(boolean[] state) {
        String data = "[";
        for (int j=0;j<state.length;j++){
            if(j<state.length-1)
                if(state[j])
                    data = data+"True,";
                else
                    data = data+"False,";
            else
            if(state[j])
                data = data+"True";
            else
                data = data+"False";
        }
        data = data+"]";
        return data;
    }

}
