/*
 * Loads valet zones for a location from the Odoo "valet.zones" model's get_valet_area method, with
 * params holding type, geo_x and geo_y in that order. It replaces the shared
 * Constant.arr_valet_zone with the parsed list and saves it under "valet_zones". The listener gets
 * "valet_zones" on success and null otherwise, and no progress indicator is shown. The constructor
 * stores the caller's type in MainActivity.task_type.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Valet_zone_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_valet_area_Task extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Get_valet_area_Task(Activity activity, Utils.OnTaskCompleted listener,int type){
        this.activity=activity;
        this.listener=listener;
        MainActivity.task_type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr=new JSONArray();
        String json="{'type' : '"+quote(params[0])+"','geo_x' : '"+quote(params[1])+"', 'geo_y' : '"+quote(params[2])+"'}";
        arr.put(json);
        Log.e("Get_valet_area",json);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("valet.zones","get_valet_area",arr);

            Log.e("Get_valet_area", data.toString());

            // A response whose text contains "error" anywhere is skipped, leaving the previous
            // zones in memory and in storage.
            if (!data.toString().contains("error")) {
                // Gson maps the result text straight into a list of Valet_zone_Model. The
                // anonymous TypeToken subclass keeps the generic element type, which a plain
                // ArrayList.class would lose.
                Constant.arr_valet_zone=Constant.getGson().fromJson(data.getString("result"), new TypeToken<ArrayList<Valet_zone_Model>>(){}.getType());
                // Saved only after parsing succeeds, so the stored copy matches the in-memory
                // list.
                Utils.save_data("valet_zones", Constant.getGson().toJson(Constant.arr_valet_zone));
                return "valet_zones";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an error response or after any exception.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
      listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
