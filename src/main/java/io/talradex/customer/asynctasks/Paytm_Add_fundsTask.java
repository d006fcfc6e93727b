/*
 * Asks the "add_money" method of "paytm.response" to prepare an add-money transaction. The
 * returned parameters are stored in Check_Balance's static hashmap_model for the caller to use.
 * The listener gets "funds" on success and null otherwise. No progress indicator is shown, and the
 * constructor always sets MainActivity.task_type to 103.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Check_Balance;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Paytm_Hashmap_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paytm_Add_fundsTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Paytm_Add_fundsTask(Activity activity, Utils.OnTaskCompleted listener){
        this.activity = activity;
        this.listener = listener;
        MainActivity.task_type = 103;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONArray parameters = new JSONArray();
        // Expects the access token, amount and customer id in strings[0], strings[1] and
        // strings[2]. The amount is sent as a quoted string, not a number.
        String vals = "{'access_token' : '"+quote(strings[0])+"',"
                +"'txn_amount' : '"+quote(strings[1])+"', 'cust_id' : '"+quote(strings[2])+"'"
                +"}";
        parameters.put(vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "add_money", parameters);
            Log.e("Paytm Add funds", data.toString());
            // A response is accepted only when it has no "error" text and its result contains
            // "MID". Anything else returns null without touching hashmap_model.
            if(data.toString().contains("error")||data.getJSONObject("result").toString().contains("MID")==false){
                return null;
            } else {
                // The static model is assigned before "funds" is returned, so it is ready by the
                // time onPostExecute calls the listener.
                Check_Balance.hashmap_model = Constant.getGson().fromJson(data.getJSONObject("result").toString(), Paytm_Hashmap_Model.class);
                return "funds";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
