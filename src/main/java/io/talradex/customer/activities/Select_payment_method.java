/*
 * Lets the user choose Paytm or Cash as the payment mode, during sign-up or later, and shows the
 * Paytm wallet balance when a Paytm token is saved. onCreate builds a two-row list and restores
 * the saved choice. onResume starts a balance check whose reply, like the Paytm login reply, comes
 * back through onTaskCompleted; MainActivity.task_type tells the two apart. A choice is accepted
 * only while Constant.state is FRESH or ETA_REQUESTED. When Constant.signup_process is done,
 * choosing Cash, pressing back or returning without Paytm registration leads to Car_form, while a
 * registered Paytm account restarts the app from SplashScreen.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Paytm_Check_balanceTask;
import io.talradex.customer.asynctasks.Paytm_loginTask;
import io.talradex.customer.models.Paymode;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Select_payment_method extends AppCompatActivity implements Utils.OnTaskCompleted {
    /**
     * Static, so it is shared across instances; onTaskCompleted attaches a new adapter to it after
     * a balance reply.
     */
    static ListView lv_methods;
    public static ArrayList<Paymode> paymode_arr;
    CustomAdapter adapter;
    /**
     * Set by the first row tap; until then onTaskCompleted ignores replies that are not balance
     * replies.
     */
    private boolean listisclicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_method);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get the TextView
        TextView toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        Localytics.tagScreen("Payment Mode");

        // Arriving straight after the sign-up OTP step (signup_process is signup_otp) marks
        // sign-up as done, saves that, and leaves the up arrow off. From then on the done branches
        // below apply. Any other value just turns the up arrow on.
        if (!Constant.signup_process.equals("signup_otp")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar_text.setText("Payment Mode");

        } else if (Constant.signup_process.equals("signup_otp")) {
            Constant.signup_process = "done";
            toolbar_text.setText("Select Payment Mode");
            Utils.save_data("signup_process",Constant.signup_process);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        lv_methods = (ListView) findViewById(R.id.listView3);
        // Row order fixes the stored ids: index 0 is Paytm and 1 is Cash, and both start with an
        // empty balance.
        paymode_arr = new ArrayList();
        paymode_arr.add(new Paymode("Paytm", ""));
        paymode_arr.add(new Paymode("Cash", ""));
        adapter = new CustomAdapter(this, paymode_arr);
        lv_methods.setAdapter(adapter);
        lv_methods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listisclicked = true;
                if (Constant.state == States.FRESH || Constant.state == States.ETA_REQUESTED) {
                    // Re-marks the row of the current Constant.paymode before the tap is handled;
                    // the tapped row is not marked here.
                    lv_methods.setItemChecked(Constant.paymode, true);
                    if (position == 0) {
                        // In the done sign-up state a Paytm tap stores 0 right away and tries a
                        // login with the profile phone and email; the OTP screen follows in
                        // onTaskCompleted.
                        if (Constant.signup_process.equals("done"))
                        {
                            Utils.save_data("paymode_id",""+position);
                            Constant.paymode=position;
                            String[] arr = {Constant.user_model.getPhone(), Constant.user_model.getEmail()};
                            // onTaskCompleted reads MainActivity.task_type == 100 as a balance
                            // reply. Setting it to -1 here means the login reply is not read that
                            // way unless the value changes before the reply arrives.
                            MainActivity.task_type = -1;
                            new Paytm_loginTask(Select_payment_method.this, Select_payment_method.this, 0).execute(arr);
                        }
                        else {
                            // Outside sign-up, a missing or empty token sends the user to
                            // Paytm_integration to sign in, and a saved token sends them to
                            // Check_Balance. The stored mode is not changed here.
                            if (Utils.get_saved_data("access_token") == null || Utils.get_saved_data("access_token").equals("")) {
                                Intent i = new Intent(Select_payment_method.this, Paytm_integration.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(Select_payment_method.this, Check_Balance.class);
                                startActivity(i);
                            }

                        }
                    } else {
                        // For Cash, only the done state saves 1 and moves on to Car_form;
                        // otherwise the tap changes nothing past the re-mark above.
                        if (Constant.signup_process.equals("done"))
                        {
                            Utils.save_data("paymode_id", "" + position);
                            Constant.paymode = position;
                            Constant.add=true;
                            Intent intent = new Intent(Select_payment_method.this, Car_form.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // Outside FRESH and ETA_REQUESTED the change is refused and reported to Flurry
                    // and Localytics with user name, phone, time and session id. A failure while
                    // reading the session id only drops that entry.
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("Phone", Constant.user_model.getPhone());
                    articleParams.put("time n date", Utils.getcurrenttime());
                    try {
                        articleParams.put("session_id", Constant.booking_model.getSession_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FlurryAgent.logEvent("Changing paymode in session", articleParams);
                    Localytics.tagEvent("Changing_paymode_in_session", articleParams);
                    Toast.makeText(Select_payment_method.this, "You cant change payment mode while in transaction", Toast.LENGTH_SHORT).show();
                }

            }
        });


        Log.e("payment mode", "" + Constant.paymode);
        try {
            // A saved paymode_id is shown as checked once Constant.paymode is set; a missing or
            // non-numeric value is caught and logged.
            if (Constant.paymode != -1) {
                Log.e("payment mode", "" + Constant.paymode);
                lv_methods.setItemChecked(Integer.parseInt(Utils.get_saved_data("paymode_id")), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes with a saved token, a balance check runs with type 100, and
        // its reply fills in the Paytm row's balance.
        if (Utils.get_saved_data("access_token") != null && !Utils.get_saved_data("access_token").equals("")) {
            new Paytm_Check_balanceTask(Select_payment_method.this, Select_payment_method.this, 100).execute(new String[]{Utils.get_saved_data("access_token")});
        }
    }

    @Override
    public void onTaskCompleted(String result) {
        // A value of 100 marks a balance reply. The balance comes from the saved paytm_balance,
        // not from result, and a new adapter is attached so the Paytm row shows the amount instead
        // of the spinner.
        if (MainActivity.task_type == 100) {
            paymode_arr.get(0).bal = "₹ " + Utils.get_saved_data("paytm_balance");
            adapter = new CustomAdapter(this, paymode_arr);
            lv_methods.setAdapter(adapter);
        } else {
            // A non-null login reply saves the profile phone as paytm_phone and opens the OTP
            // screen with request 10; a null reply shows a toast pointing the user to Cash.
            if (listisclicked) {
                if (result != null) {
                    Utils.save_data("paytm_phone", Constant.user_model.getPhone());
                    Intent intent = new Intent(getApplicationContext(), Otpscreen_paytm.class);
                    startActivityForResult(intent, 10);
                } else
                    Toast.makeText(this, "Invalid Mobile. Select cash to proceed", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Binds the Paymode list to rows that show a name and an icon, and for Paytm either a balance
     * or a loading spinner.
     */
    public class CustomAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<Paymode> data;
        private LayoutInflater inflater = null;

        public CustomAdapter(Activity a, ArrayList d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            // Fixed at two to match the two entries added in onCreate. A list with fewer entries
            // would make getView fail on data.get, and any extra entries would not show.
            return 2;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // Views are recycled: a new row is inflated and its views are cached in a ViewHolder
            // tag once, and later binds reuse them.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.payment_mode_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) vi.findViewById(R.id.textView121);
                holder.bal = (TextView) vi.findViewById(R.id.textView13);
                holder.bar = (ProgressBar) vi.findViewById(R.id.progressBar);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            holder.text.setText(data.get(position).name);
            // Rows are told apart by name. The Paytm row has three states: no token hides both
            // balance and spinner, a known balance shows the amount, and an empty balance shows
            // the spinner while the check runs.
            if (data.get(position).name.equals("Paytm")) {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);

                if (Utils.get_saved_data("access_token") == null || Utils.get_saved_data("access_token").equals("")) {
                    holder.bal.setVisibility(View.GONE);
                    holder.bar.setVisibility(View.GONE);
                } else if (!data.get(position).bal.equals("")) {
                    holder.bal.setVisibility(View.VISIBLE);
                    holder.bar.setVisibility(View.GONE);
                    holder.bal.setText(data.get(position).bal);
                } else {
                    holder.bal.setVisibility(View.GONE);
                    holder.bar.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other row, here Cash, gets the money icon and no balance.
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
                holder.bal.setVisibility(View.GONE);
                holder.bar.setVisibility(View.GONE);
            }


            return vi;
        }

        public class ViewHolder {
            public TextView text, bal;
            public ProgressBar bar;
        }

    }

    @Override
    public void onBackPressed() {
        // In the done sign-up state, back does not leave the flow; it picks Cash (1) as the
        // default and goes on to Car_form.
        if (Constant.signup_process.equals("done")) {
            Utils.save_data("paymode_id", "1");
            Constant.paymode = 1;
            Constant.add =true;
            Intent intent = new Intent(this, Car_form.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with result 10 from the OTP screen means Paytm is registered. The app restarts
        // from SplashScreen with the task cleared, and NO_HISTORY keeps the splash out of the back
        // stack.
        if (requestCode == 10 && resultCode == 10) {
            Constant.paymode = 0;
            Constant.new_user = false;
            Utils.save_data("new_user", "false");
            Utils.save_data("paymode_id", "" + Constant.paymode);
            Log.e("paytm", "registered");

            Intent intent = new Intent(this,SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
        else if (Constant.signup_process.equals("done"))
        {
            Constant.add=true;
            Intent intent = new Intent(this, Car_form.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
