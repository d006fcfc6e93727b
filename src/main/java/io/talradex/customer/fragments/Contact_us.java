/*
 * A support-request screen. The user picks a category, writes a subject and a message, and can tie
 * the request to one past parking session; a non-null static img is sent as an attached image.
 * Past sessions come from Constant.arr_history. When that list is absent, an empty list is stored
 * there and History_Task fetches it, with history_flag marking that the next onTaskCompleted call
 * carries the history reply rather than a submit result. Submitting runs the inner Contact_task
 * against contact.us.issue_create. Session_Adapter renders sessions in a spinner, and the spinner
 * position is sent as an index into arr_history.
 */
package io.talradex.customer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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

public class Contact_us extends Fragment implements View.OnClickListener, Utils.OnTaskCompleted {
    EditText et_sub;
    EditText et_msg;
    TextView tv_msg;
    TextView tv_trsc_lable;
    Button btn_msg;
    Button btn_pick;
    /**
     * Static, and reset to null in onCreateView. When non-null it is added to the request as the
     * image, with newlines stripped.
     */
    public static String img;
    Spinner sp_category;
    Spinner sp_session;
    CheckBox cb_add_trsc;
    /**
     * True only while the history fetch is outstanding. It tells onTaskCompleted which of the two
     * kinds of result has arrived.
     */
    boolean history_flag=false;

    /**
     * Index 0 is a placeholder; onClick refuses to submit while it is selected.
     */
    String category_arr[] = {"--select category--", "payment", "spot issue"};
    Session_Adapter history_adapter;

    public Contact_us() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);

        et_sub = (EditText) v.findViewById(R.id.et_sub);
        et_msg = (EditText) v.findViewById(R.id.et_msg);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_trsc_lable = (TextView) v.findViewById(R.id.textView42);
        btn_msg = (Button) v.findViewById(R.id.btn_msg);
        btn_pick = (Button) v.findViewById(R.id.button8);
        sp_category = (Spinner) v.findViewById(R.id.spinner2);
        sp_session = (Spinner) v.findViewById(R.id.spinner3);
        cb_add_trsc = (CheckBox) v.findViewById(R.id.checkBox3);

        sp_session.setVisibility(View.GONE);
        tv_trsc_lable.setVisibility(View.GONE);

        img=null;

        // A list already present is reused without refetching. Otherwise an empty list is put in
        // place before the fetch starts, and onTaskCompleted replaces it or resets it to null.
        if(Constant.arr_history==null){
            Constant.arr_history = new ArrayList<>();
            history_flag=true;
            new History_Task(getActivity(),this).execute();
        }else{
            history_adapter = new Session_Adapter(getActivity(), Constant.arr_history);
            sp_session.setAdapter(history_adapter);
        }

        cb_add_trsc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box shows the session picker and its label and resets the selection
                // to the first session; unticking hides both, and the submit then sends -1.
                if(isChecked){
                    sp_session.setVisibility(View.VISIBLE);
                    tv_trsc_lable.setVisibility(View.VISIBLE);
                    try {
                        sp_session.setSelection(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    sp_session.setVisibility(View.GONE);
                    tv_trsc_lable.setVisibility(View.GONE);
                }
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, category_arr);
        sp_category.setAdapter(adapter);

        tv_msg.setVisibility(View.GONE);

        btn_msg.setOnClickListener(this);
        btn_pick.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_msg:
                if (validate()) {
                    // validate runs first, so empty-field errors appear even if no category is
                    // chosen. The session argument is -1 when the box is unticked; otherwise it is
                    // the spinner position, which indexes Constant.arr_history because the adapter
                    // wraps that same list.
                    if(sp_category.getSelectedItemPosition() != 0){
                        // backslashes and single quotes are escaped so they don't end the quoted values in the request
                        new Contact_task(getActivity(), Contact_us.this).execute(escape(et_sub.getText().toString()),
                                escape(et_msg.getText().toString()),
                                sp_category.getSelectedItem().toString(), img, cb_add_trsc.isChecked()?""+sp_session.getSelectedItemPosition():"-1");
                    }else{
                        Toast.makeText(getActivity(), "Please select a category", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_msg.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String result) {
        // Submit results are "true" or "false" from Contact_task.
        if(!history_flag){
            try {
                if (result.equals("true")) {
                    Toast.makeText(getActivity(), "Successfully submitted", Toast.LENGTH_SHORT).show();
                    tv_msg.setVisibility(View.VISIBLE);
                    et_msg.setText("");
                    et_sub.setText("");
                    et_msg.clearFocus();
                } else {
                    Toast.makeText(getActivity(), "Error in posting", Toast.LENGTH_SHORT).show();
                    tv_msg.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error in posting", Toast.LENGTH_SHORT).show();
                tv_msg.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }else{
            // The history fetch has answered: later results are the submit's.
            history_flag = false;
            try {
                // The history task's error replies are recognised by null or by the text "Error".
                // Such a reply is shown as a toast and the cache is cleared.
                if (result != null && !result.contains("Error")) {
                    Constant.arr_history = Constant.getGson().fromJson(result, new TypeToken<ArrayList<History_Model>>() {
                    }.getType());
                    history_adapter = new Session_Adapter(getActivity(), Constant.arr_history);
                    sp_session.setAdapter(history_adapter);
                } else {
                    // Not cached, so the next visit fetches again.
                    Constant.arr_history = null;
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                }
            } catch (JsonSyntaxException e) {
                Constant.arr_history = null;
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unable to fetch data. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Both fields are always checked, so each shows its own error. A field that is now filled has
     * any earlier error cleared.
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
     * Expects args of subject, description, category, image or null, and session index as text.
     * Subject and description arrive already escaped from onClick, so they are placed into the
     * request as they are.
     */
    public class Contact_task extends AsyncTask<String, Void, String> {
        JSONObject data = new JSONObject();
        Activity activity;
        Utils.OnTaskCompleted listener;

        public Contact_task(Activity activity, Utils.OnTaskCompleted listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.progress(activity, 0);
        }

        @Override
        protected String doInBackground(String... args) {
            JSONArray dataArray = new JSONArray();
            // Example: ("Fee","Charged twice","payment",null,"-1") gives {'subject' :
            // 'Fee','description' : 'Charged twice','issue_type' : 'payment'}. An index of "0"
            // would add ,'session_id' : followed by the first history entry's session.
            String request = "{'subject' : '"+ args[0]+"','description' : '"+ args[1]+"','issue_type' : '"+ args[2]+"'" +
                    ((args[3]!=null)?",'image' : '"+ args[3].replace( "\n", "")+"'":"") +
                    (Integer.parseInt(args[4])!=-1?",'session_id' : '"+ Constant.arr_history.get(Integer.parseInt(args[4])).getSession()+"'":"") +
                    "}";
            dataArray.put(request);
            Log.e("Contact_us task", request);

            try {
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                data = Constant.getOdoo().call_kw("contact.us", "issue_create", dataArray);
                Log.e("Contact Task", data.toString());
                // Success is judged only by whether the result object's text contains "error". A
                // missing result object throws, and that path ends in "false".
                return data.getJSONObject("result").toString().contains("error")?"false":"true";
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.progress(activity, 1);
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Uses the list it is given directly, so the row positions match the indexes into
     * Constant.arr_history that Contact_task reads.
     */
    public class Session_Adapter extends BaseAdapter {
        private final Activity _context;
        View_holder_header holder_header=null;
        private final ArrayList<History_Model> sessions;

        public Session_Adapter(Activity _context,ArrayList<History_Model> sessions) {

            this._context = _context;
            this.sessions=sessions;
        }


        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int i) {
            return sessions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final History_Model model = sessions.get(i);

            holder_header =null;

            // Rows are inflated once, and their holder is kept in the view tag, so recycled views
            // skip the findViewById lookups.
            if (view == null) {

                LayoutInflater inflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.session_item, null);
                holder_header = new View_holder_header();

                holder_header.date = (TextView) view.findViewById(R.id.date);
                holder_header.details = (TextView) view.findViewById(R.id.details);
                holder_header.duration = (TextView) view.findViewById(R.id.duration);

                view.setTag(holder_header);
            } else {
                holder_header = (View_holder_header) view.getTag();
            }

            // The string concatenation turns null fields into the text null instead of throwing.
            holder_header.date.setText(""+model.getTransaction_date());
            holder_header.details.setText(""+model.getDetails());
            holder_header.duration.setText(""+model.getDuration());

            return view;
        }

        class View_holder_header {
            public TextView date;
            public TextView duration;
            public TextView details;
        }
    }

}
