/*
 * Shows the user's wallet balance and any outstanding due, and lets them add funds or pay the due
 * from the wallet. Views are bound in onCreate, and onResume starts Paytm_Check_balTask whenever a
 * non-empty access token is saved. Every background task reports back through onTaskCompleted.
 * That callback branches on the static MainActivity.task_type, not on the result text. The balance
 * task and add_fund set it to -1, and it must hold 102 for the withdrawal branch to run. A
 * non-null add-funds reply other than "balance" launches the payment flow in paytm(), which reads
 * the static hashmap_model.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.localytics.android.Localytics;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Paytm_Add_fundsTask;
import io.talradex.customer.asynctasks.Paytm_manual_withdraw;
import io.talradex.customer.models.Paytm_Hashmap_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_Balance extends AppCompatActivity implements  Utils.OnTaskCompleted{

    TextView balance,login;
    Button add_funds;

    TextView due,due_msg,phone;
    Button paydue;

    public static String THEME="merchant",WEBSITE="Examplewap",PAYTM_CHANNEL_ID="WAP", INDUSTRY_TYPE_ID_STAGING ="Retail",
            INDUSTRY_TYPE_ID_PRODUCTION="Retail115",PAYTM_CUSTOMER_ID = "cust_10009",
            PAYTM_MERCHANT_kEY="YOUR_PAYTM_MERCHANT_KEY",
            PAYTM_MERCHANT_ID_STAGING = "YOUR_PAYTM_MERCHANT_ID_STAGING",
            PAYTM_MERCHANT_ID_PRODUCTION ="YOUR_PAYTM_MERCHANT_ID_PRODUCTION";
    /**
     * Never assigned in this class; paytm() reads every order field from it, so it must be filled
     * before an add-funds reply reaches the default branch of onTaskCompleted.
     */
    public static Paytm_Hashmap_Model hashmap_model;

    /**
     * Replaced by the production service each time paytm() starts a payment.
     */
    private PaytmPGService Service = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_balance);
        Localytics.tagScreen("Check Balance");
        balance = (TextView)findViewById(R.id.textView8);
        login = (TextView)findViewById(R.id.textView89);

        phone = (TextView)findViewById(R.id.phone);

        due = (TextView)findViewById(R.id.due_balance);
        due_msg=(TextView)findViewById(R.id.textView100);

        add_funds=(Button)findViewById(R.id.button2);
        paydue=(Button)findViewById(R.id.button3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The saved phone number is shown only when one is stored; otherwise the layout's own text
        // stays.
        if(!Utils.get_saved_data("paytm_phone").equals(""))
        {
            phone.setText(Utils.get_saved_data("paytm_phone"));
        }

        // The due amount, its message and the pay button appear only for a positive due, with the
        // amount shown after the rupee sign and a minus; a due of 0 hides all three.
        if(Constant.user_model.getDue()>0)
        {
            due.setVisibility(View.VISIBLE);
            due_msg.setVisibility(View.VISIBLE);
            paydue.setVisibility(View.VISIBLE);

            due.setText("\u20B9 -"+Constant.user_model.getDue());
        }

        else
        {
            due.setVisibility(View.GONE);
            due_msg.setVisibility(View.GONE);
            paydue.setVisibility(View.GONE);

        }



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView screen_name = (TextView) toolbar.findViewById(R.id.textView124);
        screen_name.setText("Add funds");


        add_funds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_fund();

            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On return, onResume refreshes the balance if a token has been saved by then.
                Intent i=new Intent(getApplicationContext(),Paytm_integration.class);
                startActivity(i);

            }
        });


        paydue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved balance must exist and be strictly greater than the due: with a saved
                // balance of "150" and a due of 150, the toast shows and no withdrawal starts.
                if(!Utils.get_saved_data("paytm_balance").equals("") && Double.parseDouble(Utils.get_saved_data("paytm_balance"))>Constant.user_model.getDue())
                {
                    // 102 is the task_type value that the withdrawal branch of onTaskCompleted
                    // matches.
                    new Paytm_manual_withdraw(Check_Balance.this,Check_Balance.this,102).execute();
                }

                else
                    Toast.makeText(Check_Balance.this,"Insufficient funds, Please add sufficient amount first",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a stored token no request is sent and the balance label keeps its layout text.
        if(Utils.get_saved_data("access_token")!=null&&
                !Utils.get_saved_data("access_token").equals(""))
        {
            // The task's constructor writes -1 to MainActivity.task_type, so its reply lands in
            // the default branch.
            new Paytm_Check_balTask(Check_Balance.this,Check_Balance.this,-1).execute(Utils.get_saved_data("access_token"));
        }

    }

    @Override
    public void onTaskCompleted(String result) {

        // The branch follows task_type as last written, so a caller must set it before its task
        // finishes for the reply to be routed correctly.
        switch(MainActivity.task_type)
        {
            case 102:
            {

                // Any non-null reply counts as a successful withdrawal: the due is zeroed, the
                // user model is saved as JSON under "k_user_data", and the due row is hidden.
                if(result!=null) {
                    Constant.user_model.setDue(0);
                    Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));

                    Toast.makeText(getApplicationContext(), "Due amount successfully debited", Toast.LENGTH_SHORT).show();

                    due.setVisibility(View.GONE);
                    due_msg.setVisibility(View.GONE);
                    paydue.setVisibility(View.GONE);

                }

                else
                    Toast.makeText(getApplicationContext(), "Error in withdraw api", Toast.LENGTH_SHORT).show();

                break;
            }

            default:
            {
                if(result!=null) {

                    // "balance" comes from Paytm_Check_balTask after it stored a fresh wallet
                    // balance; any other non-null text is taken as an add-funds reply and starts
                    // the payment flow.
                    if(result.equals("balance"))
                        balance.setText("\u20B9 "+Utils.get_saved_data("paytm_balance"));

                    else
                        paytm();
                }

                else
                {
                    // A failed refresh keeps a balance already on screen; the error text only
                    // replaces a label that has never held a rupee amount.
                    if(!balance.getText().toString().contains("\u20B9"))
                        balance.setText("Error in fetching balance");
                }
            }

        }

    }

    /**
     * Confirming the dialog logs a Flurry event and starts Paytm_Add_fundsTask with the token, the
     * entered amount and the saved customer id, in that order.
     */
    public void add_fund()
    {
        final Dialog dialog = new Dialog(Check_Balance.this);
        dialog.setContentView(R.layout.edit_fund_dialog);

        final EditText fund = (EditText) dialog.findViewById(R.id.editText3);
        // Puts the cursor after any preset text in the amount field.
        fund.setSelection(fund.getText().length());

        // This local shadows the activity's balance field, so only the dialog's label is set here.
        TextView balance=(TextView)dialog.findViewById(R.id.textView8);

        balance.setText("\u20B9 "+Utils.get_saved_data("paytm_balance"));

        Button dialogButton = (Button) dialog.findViewById(R.id.button2);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("Add paytm fund clicked", Utils.getcurrenttime());
                FlurryAgent.logEvent("Paytm", articleParams);

                String[] arr={Utils.get_saved_data("access_token"),fund.getText().toString(),Utils.get_saved_data("cust_id")};
                // Set before the task starts so its reply goes to the default branch of
                // onTaskCompleted.
                MainActivity.task_type = -1;
                new Paytm_Add_fundsTask(Check_Balance.this,Check_Balance.this).execute(arr);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Builds the order from hashmap_model and hands it to the production payment service. All six
     * callbacks only log, so no screen update follows a payment; the balance is refreshed only by
     * the next onResume.
     */
    public void paytm()
    {

        Service = PaytmPGService.getProductionService();

        PaytmMerchant Merchant = new PaytmMerchant(
                "http://203.0.113.10:8070/generate",
                "http://203.0.113.10:8070/validate");

        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("ORDER_ID", hashmap_model.getORDER_ID());
        paramMap.put("MID", hashmap_model.getMID());
        paramMap.put("CUST_ID", hashmap_model.getCUST_ID());
        paramMap.put("CHANNEL_ID", hashmap_model.getCHANNEL_ID());
        paramMap.put("INDUSTRY_TYPE_ID", hashmap_model.getINDUSTRY_TYPE_ID());
        paramMap.put("WEBSITE", hashmap_model.getWEBSITE());
        paramMap.put("TXN_AMOUNT", hashmap_model.getTXN_AMOUNT());

        paramMap.put("THEME", "merchant");
        paramMap.put("SSO_TOKEN", hashmap_model.getSSOTOKEN());
        paramMap.put("REQUEST_TYPE", hashmap_model.getREQUEST_TYPE());

        // the SSO token is left out of the log
        JSONObject loggedParams = new JSONObject(paramMap);
        // The logged copy is a separate object, so removing the key leaves paramMap, which goes
        // into the order, unchanged.
        loggedParams.remove("SSO_TOKEN");
        Log.e("hashmap", loggedParams.toString());

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, Merchant, null);
        Service.startPaymentTransaction(this, false, false,
                new PaytmPaymentTransactionCallback() {
                    /*Call Backs*/
                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {

                        Log.e("add money",inResponse.toString());
                    }
                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {

                        Log.e("add money failure",inResponse.toString());
                    }
                    @Override
                    public void networkNotAvailable() {
                        Log.e("add money","network not available");
                    }
                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        Log.e("add money caf",inErrorMessage);
                    }
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                        Log.e("add money error",inErrorMessage);
                    }
                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {
                        Log.e("add money error",inErrorMessage+" :"+inFailingUrl);
                    }
                });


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

    /**
     * Fetches the wallet balance for the token in params[0] and returns "balance" only after
     * storing it; an error reply, an inactive wallet or any exception yields null.
     */
    public class Paytm_Check_balTask extends AsyncTask<String, Void, String> {


        Activity activity;
        Utils.OnTaskCompleted listener;
        JSONObject data = new JSONObject();


        public Paytm_Check_balTask(Activity activity, Utils.OnTaskCompleted listener,int  type) {
            this.activity = activity;
            this.listener = listener;
            // Writes the shared task type at construction, before execute, so the branch in
            // onTaskCompleted is fixed before the reply arrives.
            MainActivity.task_type=type;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.progress(activity, 0);

        }

        @Override
        protected String doInBackground(String... params) {
            String result=null;
            JSONArray arr = new JSONArray();

            // The token goes inside a single-quoted object literal, passed as the one string
            // element of the argument array.
            String json = "{'access_token' : '"+params[0]+"'}";

            arr.put(json);
            // the access token is not written to the log
            Log.e("Paytm Check balance","check_balance request");
            try {
                // Authenticates on every call before invoking check_balance on "paytm.response".
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                data = Constant.getOdoo().call_kw("paytm.response", "check_balance", arr);
                Log.e("Paytm Check balance",data.toString());

                // The whole reply text is scanned, so "error" anywhere in it, even inside a value,
                // counts as failure.
                if(!data.toString().contains("error"))
                {
                    // Only a status containing ACTIVE stores WALLETBALANCE under "paytm_balance";
                    // a reply missing these keys throws JSONException and leaves result null.
                    if(data.getJSONObject("result").getString("STATUS").contains("ACTIVE"))
                    {
                        Utils.save_data("paytm_balance",data.getJSONObject("result").getString("WALLETBALANCE"));

                        result="balance";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any exception leaves result null, which onTaskCompleted shows as a fetch error
                // unless a balance is already displayed.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            Utils.progress(activity, 1);
            // Runs on the main thread, so the listener can update views directly.
            listener.onTaskCompleted(s);

        }

    }
}
