/*
 * Uploads a license image string to the "upload_license" method of "res.users" in the background.
 * The listener receives the server's "result", or null on any failure. Paired Utils.progress calls
 * in onPreExecute and onPostExecute bracket the work.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseUpload_Task extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted onTaskCompleted;
    JSONObject data = new JSONObject();

    public LicenseUpload_Task(Activity activity, Utils.OnTaskCompleted onTaskCompleted){
        this.activity = activity;
        this.onTaskCompleted = onTaskCompleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        JSONArray parameters = new JSONArray();
        // strings[0] must be present. It is embedded in a single-quoted map literal, so quote
        // escapes it first.
        String vals = "{'license_img' : '" + quote(strings[0].replaceAll("\n", "\\\n")) + "'}";
        parameters.put(vals);
        Log.e("License upload", vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("res.users", "upload_license", parameters);
            Log.e("License upload", data.toString());
            // Only a response holding both the failure message and "error" is mapped to null here.
            // Other failures surface as exceptions and leave result null.
            if (data.toString().contains("Failed to fetch, Please Try Again!!")&&data.toString().contains("error")){
                result = null;
            } else {
                result = data.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        onTaskCompleted.onTaskCompleted(s);
    }

    /**
     * Backslashes are doubled first so that the backslashes added for quotes and line breaks are
     * not doubled again; for example, a'b becomes a\'b. A null input becomes the text "null".
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
