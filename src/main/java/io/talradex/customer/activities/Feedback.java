/*
 * Collects a star rating, a message and an email, and sends them as feedback. Submit first checks
 * through validate that the message and email are not empty, then takes the rating from the radio
 * buttons and starts Feedback_task. The task builds a single-quoted request string, signs in with
 * the stored credentials, calls user_feedback on res.users and reduces the outcome to "true" or
 * "false". onTaskCompleted shows a success or error toast based on that string.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements Utils.OnTaskCompleted {
    EditText email, message;
    RadioButton four, five, one, three, two;
    Button submit;
    /**
     * Kept between submits. If no button is checked, the previous rating is sent, which is 0 on
     * the first submit.
     */
    int rating = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        one = (RadioButton) findViewById(R.id.radioButton3);
        two = (RadioButton) findViewById(R.id.radioButton4);
        three = (RadioButton) findViewById(R.id.radioButton5);
        four = (RadioButton) findViewById(R.id.radioButton6);
        five = (RadioButton) findViewById(R.id.radioButton7);
        message = (EditText) findViewById(R.id.et_msg);
        email = (EditText) findViewById(R.id.et_email);
        submit = (Button) findViewById(R.id.btn_submit);
        Localytics.tagScreen("Feedback");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (validate()) {
                        // The checks run in order, so if more than one button were checked the
                        // highest would win.
                        if (one.isChecked()) rating = 1;
                        if (two.isChecked()) rating = 2;
                        if (three.isChecked()) rating = 3;
                        if (four.isChecked()) rating = 4;
                        if (five.isChecked()) rating = 5;
                        // Arguments go in the order rating, message, email, matching params[0] to
                        // params[2] in doInBackground.
                        new Feedback_task(Feedback.this, Feedback.this).execute(rating + "", message.getText().toString(), email.getText().toString());
                    }
                }

        });
    }

    @Override
    public void onTaskCompleted(String result) {
        // Only the exact string "true" counts as success.
        if (result.equals("true")) {
            Toast.makeText(this, getString(R.string.feed_successfully_recorded), Toast.LENGTH_SHORT).show();
        } else Toast.makeText(this, getString(R.string.feed_recording_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks both fields in one pass so each empty field shows its own error, and clears old
     * errors on filled fields. Only emptiness is checked, not the email format.
     */
    public boolean validate() {
        boolean valid = true;

        String msg = message.getText().toString();
        String email_ = email.getText().toString();
        if (msg.isEmpty()) {
            message.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            message.setError(null);
        }
        if (email_.isEmpty()) {
            email.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            email.setError(null);
        }
        return valid;
    }

    public class Feedback_task extends AsyncTask<String, Void, String> {
        Activity activity;
        Utils.OnTaskCompleted listener;
        JSONObject data = new JSONObject();

        public Feedback_task(Activity activity, Utils.OnTaskCompleted listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with Utils.progress(activity, 1) in onPostExecute, which runs whether the
            // call worked or not.
            Utils.progress(activity, 0);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONArray arr = new JSONArray();
            // Backslashes and quotes in the text are escaped for the single-quoted string. The whole
            // string becomes the only element of the argument array.
            String json = "{'rating' : '" + params[0] + "','feedback' : '" + escape(params[1]) + "','email' : '" + escape(params[2]) + "'}";
            arr.put(json);
            Log.e("Feedback task", json);
            try {

                // Signs in again before every call, using the stored username, password and
                // database name.
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                data = Constant.getOdoo().call_kw("res.users", "user_feedback", arr);
                Log.e("Feedback Task", data.toString());
                // getBoolean throws JSONException when "result" is missing or not a boolean. That
                // is caught below and becomes "false".
                if (data.getBoolean("result")) return "true";
                else return "false";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any caught exception, so every failure reports as "false".
            return "false";
        }

        private String escape(String value) {
            // Backslashes are doubled first, so the backslashes added before quotes are not
            // doubled again. For example it's becomes it\'s, and a\'b becomes a\\\'b.
            return value.replace("\\", "\\\\").replace("'", "\\'");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.progress(activity, 1);
            // Runs on the UI thread, so the listener can show a toast directly.
            listener.onTaskCompleted(s);
        }
    }


}
