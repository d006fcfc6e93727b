/*
 * Fetches the user's cars from the Odoo "vehicle" model's get_all_car method, sending an empty
 * parameter object. It rebuilds the shared Constant.arr_car from the result array and saves the
 * list as JSON under the "car" key. The listener is told "car" on success or "error" on failure.
 * The network call runs in doInBackground, while all parsing and list changes happen in
 * onPostExecute on the main thread.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.models.Car_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_all_cars_Task extends AsyncTask<Void,Void,JSONObject> {
    Activity activity;
    Utils.OnTaskCompleted listener;

    public Get_all_cars_Task(Activity activity, Utils.OnTaskCompleted listener){
        this.activity=activity;
        this.listener=listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity,0);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONArray arr=new JSONArray();
        String json="{ }";
        Log.e("Get_all_cars_Task",json);
        arr.put(json);
        JSONObject data=new JSONObject();
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME).toString();
            data=Constant.getOdoo().call_kw("vehicle","get_all_car",arr);
            Log.e("Get_all_cars_Task",data.toString());
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure this returns null. response.getJSONArray then throws in onPostExecute, and
        // the listener gets "error".
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        Utils.progress(activity, 1);

        try {
            // A missing or non-array "result" throws here, and the catch below tells the listener
            // "error".
            JSONArray result = response.getJSONArray("result");

            if(result!=null){
                // The list is cleared only once a result array is in hand, so a failed fetch
                // leaves the previous cars in place.
                Constant.arr_car.clear();

                // A bad entry is logged and skipped. For example, three entries with one malformed
                // yield two cars.
                for(int i=0;i<result.length();i++){
                    try {
                        storeCar(result.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Saving happens after the loop, so the stored copy matches the rebuilt list, even
                // when that list is empty.
                Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));
            }

            listener.onTaskCompleted("car");
        } catch (Exception e) {
            listener.onTaskCompleted("error");
            e.printStackTrace();
        }
    }

    /**
     * Builds a Car_Model from brand, color, model and license in that constructor order. The car
     * is added only if every field, including the integer car_id, parses.
     */
    private void storeCar(JSONObject jsonObject) {
        try {
            Car_Model car=new Car_Model(jsonObject.getString("brand"),jsonObject.getString("color"),jsonObject.getString("model"),jsonObject.getString("license"));
            car.setCar_id(jsonObject.getInt("car_id"));
            Constant.arr_car.add(car);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
