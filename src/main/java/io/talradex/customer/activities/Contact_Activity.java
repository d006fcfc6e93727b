/*
 * Lets the user send a help request with a subject, message, category, an optional picked image
 * and an optional past session. onCreate loads the session history into a spinner, either from the
 * static Constant.arr_history cache or by starting History_Task. history_flag marks that the next
 * onTaskCompleted call carries that history rather than a submit result. Submitting validates the
 * fields and the category, then Contact_task sends the request and reports "true" or "false" to
 * the same callback. The picked image is held in the static img string, which each onCreate
 * resets.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.History_Task;
import io.talradex.customer.models.History_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Activity extends AppCompatActivity implements View.OnClickListener,Utils.OnTaskCompleted{

    /**
     * Static, so it outlives the activity; onCreate clears it to null so an image from an earlier
     * visit is not sent.
     */
    static public String img;
    Button btn_msg,btn_pick;
    TextView tv_msg,tv_trsc_lable;
    EditText et_sub,et_msg;
    CheckBox cb_add_trsc;
    Spinner sp_category,sp_session;
    /**
     * True only while the history fetch is outstanding; onTaskCompleted reads it to tell the two
     * task replies apart.
     */
    boolean history_flag=false;
    Session_Adapter history_adapter;

    /**
     * Position 0 is a placeholder; a submit is refused while it is selected.
     */
    String[] category_arr={"--select category--","payment","spot issue","driver issue"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView screen_name=(TextView)toolbar.findViewById(R.id.textView124);

        screen_name.setText("Help");
        Localytics.tagScreen("Contact");
        et_sub=(EditText)findViewById(R.id.et_sub);
        et_msg=(EditText)findViewById(R.id.et_msg);
        tv_msg=(TextView)findViewById(R.id.tv_msg);
        tv_trsc_lable=(TextView)findViewById(R.id.textView42);
        btn_msg=(Button)findViewById(R.id.btn_msg);
        btn_pick=(Button)findViewById(R.id.button8);
        sp_category=(Spinner)findViewById(R.id.spinner2);
        sp_session=(Spinner)findViewById(R.id.spinner3);
        cb_add_trsc=(CheckBox)findViewById(R.id.checkBox3);

        // The session picker and its label stay hidden until the checkbox is ticked.
        sp_session.setVisibility(View.GONE);
        tv_trsc_lable.setVisibility(View.GONE);
        img=null;

        // The empty list is set before the fetch, so the cache is non-null while History_Task
        // runs; a second visit during the fetch skips fetching and shows that empty list.
        if(Constant.arr_history==null) {
            Constant.arr_history = new ArrayList<>();

            history_flag=true;
            new History_Task(this, this).execute();
        }

        else
        {
            history_adapter= new Session_Adapter(this,Constant.arr_history);
            sp_session.setAdapter(history_adapter);

        }

        cb_add_trsc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {

                    sp_session.setVisibility(View.VISIBLE);
                    tv_trsc_lable.setVisibility(View.VISIBLE);

                    try {
                        // Resets to the first session each time the box is ticked; any exception
                        // from setSelection is only printed.
                        sp_session.setSelection(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                else
                {
                    sp_session.setVisibility(View.GONE);
                    tv_trsc_lable.setVisibility(View.GONE);
                }

            }
        });

        // Each category string is shown as it stands in a simple_list_item_1 row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,category_arr);
        sp_category.setAdapter(adapter);

        tv_msg.setVisibility(View.GONE);
        btn_msg.setOnClickListener(this);
        btn_pick.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button8:
                // The chosen picture comes back through onActivityResult.
                Utils.image_picker(this);
                break;

            case R.id.btn_msg:

                // validate() marks every empty field before returning false, so nothing is sent
                // until both subject and message are filled.
                if(validate())
                {
                    // A real category must be chosen. The last argument is the spinner position as
                    // text when the box is ticked, else "-1", which Contact_task reads as no
                    // session.
                    if(sp_category.getSelectedItemPosition()!=0)
                    {

                        // backslashes and quotes are escaped for the single-quoted request string
                        new Contact_task(this,this).execute(et_sub.getText().toString().replace("\\","\\\\").replace("'","\\'"),
                                et_msg.getText().toString().replace("\\","\\\\").replace("'","\\'"),
                                sp_category.getSelectedItem().toString(),
                                img,
                                cb_add_trsc.isChecked()?""+sp_session.getSelectedItemPosition():-1+"");

                    }
                    else
                        Toast.makeText(this,"Please select a category",Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The success notice is hidden again whenever the screen returns.
        tv_msg.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves img as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The photo from Utils.image_picker.
        try {
            // A failed conversion is only printed and leaves img unchanged.
            img = Utils.bitmap_to_string(Utils.picked_image(this, requestCode, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String result) {

        // With history_flag false the reply is Contact_task's: only the exact text "true" counts
        // as success, and a null reply throws inside the try and shows the same error as "false".
        if(!history_flag) {
            try {
                if (result.equals("true")) {
                    Toast.makeText(this, "Successfully submitted", Toast.LENGTH_SHORT).show();
                    tv_msg.setVisibility(View.VISIBLE);
                    // Clears only the two text fields; category, session choice and img stay, so
                    // the same image is attached to a following submit.
                    et_msg.setText("");
                    et_sub.setText("");
                    et_msg.clearFocus();

                } else {
                    Toast.makeText(this, "Error in posting", Toast.LENGTH_SHORT).show();
                    tv_msg.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Toast.makeText(this, "Error in posting", Toast.LENGTH_SHORT).show();
                tv_msg.setVisibility(View.GONE);
                e.printStackTrace();

            }
        }

        else
        {
         // The history fetch has answered: later results are the submit's.
         history_flag=false;
         try
         {
             // A null reply or any text containing "Error" is treated as failure and shown as the
             // toast text.
             if(result!=null&&!result.contains("Error"))
             {
                 // Gson maps the JSON array into the shared cache, replacing the empty list set in
                 // onCreate.
                 Constant.arr_history = Constant.getGson().fromJson(result, new TypeToken<ArrayList<History_Model>>() {}.getType());

                history_adapter= new Session_Adapter(this,Constant.arr_history);
                sp_session.setAdapter(history_adapter);

             }

             else
             {
                 // Not cached, so the next visit fetches again.
                 Constant.arr_history = null;
                 Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
             }

         }

         catch(JsonSyntaxException e )
         {
             // Malformed JSON also drops the cache, so the next onCreate fetches again.
             Constant.arr_history = null;
             e.printStackTrace();
             Toast.makeText(this,"Unable to fetch data. Please try again",Toast.LENGTH_SHORT).show();
         }

        }


    }

    /**
     * Checks both fields without stopping at the first failure, so each empty one shows its own
     * error at once; a field that passes has its error cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String msg = et_msg.getText().toString();
        String sub = et_sub.getText().toString();

        if (msg.isEmpty()) {
            et_msg.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            et_msg.setError(null);
        }

        if (sub.isEmpty()) {
            et_sub.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            et_sub.setError(null);
        }

        return valid;
    }

    /**
     * Sends one help request and returns "true" or "false", never null, with the progress
     * indicator shown before and hidden after.
     */
    public class Contact_task extends AsyncTask<String, Void, String> {


        Activity activity;
        Utils.OnTaskCompleted listener;
        JSONObject data = new JSONObject();

        public Contact_task(Activity activity, Utils.OnTaskCompleted listener)
        {
            this.activity = activity;
            this.listener = listener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.progress(activity, 0);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONArray arr = new JSONArray();

            // Builds a single-quoted object literal; subject and message arrive already escaped by
            // onClick. The image key is added only when img is non-null, with line breaks stripped
            // from the string, and session_id only when params[4] is not "-1". For example,
            // params[4] "2" adds the session of Constant.arr_history entry 2, the same index the
            // spinner showed.
            String json = "{'subject' : '"+params[0]+"'," +
                    "'description' : '"+params[1]+"','issue_type' : '"+params[2]+"'" +
                    (params[3]!=null?",'image' : '"+params[3].replace("\n","")+"'":"")+
                    (Integer.parseInt(params[4])!=-1?",'session_id' : '"+Constant.arr_history.get(Integer.parseInt(params[4])).getSession()+"'":"") +"}";

            arr.put(json);
            Log.e("Contact_us task",json);

            try {

                // Authenticates on every call before invoking issue_create on "contact.us".
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                data = Constant.getOdoo().call_kw("contact.us", "issue_create", arr);
                Log.e("Contact Task",data.toString());

                // Only the "result" object is scanned; text containing "error", or a reply with no
                // "result" key (which throws), ends in "false".
                if(!data.getJSONObject("result").toString().contains("error"))
                {
                    return "true";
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
            listener.onTaskCompleted(s);

        }

    }

    /**
     * Supplies the session picker rows from a list of History_Model, showing each entry's date,
     * details and duration.
     */
    public class Session_Adapter extends BaseAdapter {

        private final Activity _context;
        private final ArrayList<History_Model> sessions;
        View_holder_header holder_header;


        public Session_Adapter(Activity _context, ArrayList<History_Model> sessions) {
            this._context = _context;
            this.sessions = sessions;

        }

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection is read by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            History_Model model = sessions.get(position);
            // The holder is an adapter field overwritten on each call, so it only refers to this
            // row during this call.
            holder_header = null;

            // New rows are inflated once and keep their holder as the view tag; recycled rows
            // fetch it back instead of searching the views again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the root layout parameters from the row layout are
                // not applied.
                convertView = inflater.inflate(R.layout.session_item, null);
                holder_header = new View_holder_header();

                holder_header.date = (TextView) convertView
                        .findViewById(R.id.date);
                holder_header.details = (TextView) convertView
                        .findViewById(R.id.details);
                holder_header.duration = (TextView) convertView
                        .findViewById(R.id.duration);

                convertView.setTag(holder_header);

            } else {
                holder_header = (View_holder_header) convertView.getTag();
            }

            // Concatenating with an empty string turns any field value into text, and a null value
            // shows as "null".
            holder_header.date
                    .setText("" + model
                            .getTransaction_date());

            holder_header.details
                    .setText("" + model
                            .getDetails());

            holder_header.duration
                    .setText("" + model
                            .getDuration());

            return convertView;
        }

        /**
         * Caches the three text views of one row.
         */
        class View_holder_header {
            public TextView date, details, duration;
        }

    }
}
