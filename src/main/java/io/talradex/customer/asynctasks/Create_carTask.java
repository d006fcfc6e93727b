/*
 * Sends a car's model, brand, colour and plate number to the Odoo "vehicle" model's create_vehicle
 * method on a background thread and reports the outcome to the listener as a string. The
 * constructor writes the caller's type into the static Car_form.type. A progress indicator is
 * shown in onPreExecute and hidden in onPostExecute. A null result means success, and any other
 * value is an error message. Whether an id is sent, and whether a returned id is stored, depends
 * on the shared Constant.car_model and Constant.add state.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Car_form;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Create_carTask extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Create_carTask(Activity activity, Utils.OnTaskCompleted listener,int type){
        this.activity=activity;
        this.listener=listener;
        // The type goes into Car_form's static field rather than into this task, so it is set as
        // soon as the task is constructed, before execute runs.
        Car_form.type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {

        JSONArray arr=new JSONArray();
        // Builds a single-quoted, JSON-like literal by hand, and quote escapes each value. params
        // must hold model, brand, colour and plate in that order. car_id is appended only when the
        // shared car model already has a non-zero id: an id of 7 adds ",'car_id' : '7'", while 0
        // leaves the key out.
        String json="{'car_model' : '"+quote(params[0])+"', 'car_brand' : '"+quote(params[1])+"',"
                +"'car_color' : '"+quote(params[2])+"','car_no' : '"+quote(params[3])+"'"+
                (Constant.car_model.getCar_id()!=0 ? ",'car_id' : '" + Constant.car_model.getCar_id()+"'" : "")+"}";
        arr.put(json);
        Log.e("Create_car",json);

        try {

            // Authentication is repeated on every run, before each call_kw.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("vehicle","create_vehicle",arr);

            Log.e("CreateCar", data.toString());

           // A top-level "error" key takes priority over the "result" checks, and its nested
           // data.message becomes the returned text.
           if (data.has("error")) return data.getJSONObject("error").getJSONObject("data").getString("message");
           // In add mode the new car_id is stored on the shared car model.
           if(Constant.add){
               if(data.getJSONObject("result").getBoolean("status"))
               {
                   Constant.car_model.setCar_id(Integer.parseInt(data.getJSONObject("result").getString("car_id")));

                   return null;
               }
               else{
                  return data.getJSONObject("error").getJSONObject("data").getString("message");

               }
           }
           else{

               if(data.getJSONObject("result").getBoolean("status"))
               {
                   return null;
               }else{
                   return data.getJSONObject("error").getString("message");
               }
           }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON failures give this lowercase message; I/O and other exceptions fall
            // through to the capitalised message at the end.
            return "error in creating car";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in creating car";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
