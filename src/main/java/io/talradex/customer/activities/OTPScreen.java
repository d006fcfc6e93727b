/*
 * Verifies a one-time code for login or signup. The code is either typed by the user or read from
 * an incoming SMS. onCreate records the flow in Constant.signup_process and wires resend, verify
 * and an SMS receiver. onResume registers that receiver and asks for RECEIVE_SMS, and onPause
 * unregisters it. Async tasks report back through onTaskCompleted, which chains validation, the
 * car fetch, the session check and navigation according to the result string. A progress dialog
 * with a 20-second Handler timeout covers the auto-read wait, and isprogressshown keeps onResume
 * from showing it again after the timeout fires.
 */
package io.talradex.customer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Create_User;
import io.talradex.customer.asynctasks.Get_all_cars_Task;
import io.talradex.customer.asynctasks.Is_session_active;
import io.talradex.customer.asynctasks.Login_User;
import io.talradex.customer.asynctasks.Validate_User;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class OTPScreen extends AppCompatActivity implements Utils.OnTaskCompleted {

    /**
     * Action of the system SMS broadcast. Both the receiver's IntentFilter and the action check in
     * onReceive compare against it.
     */
    private final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = "SMSBroadcastReceiver";
    private static OTPScreen instance = null;
    /**
     * Request code passed with the RECEIVE_SMS request. onRequestPermissionsResult acts only on
     * this value.
     */
    final int MY_PERMISSIONS_REQUEST_READ_SMS = 101;
    public static Toolbar mToolbar;
    public static TextView toolbar_text;
    EditText etOTP;
    Button verify;
    TextView head, resend;
    /**
     * onRequestPermissionsResult may replace this receiver. onResume registers whichever instance
     * is current at that moment, and onPause unregisters it.
     */
    BroadcastReceiver br;
    /**
     * runnable sets this once the timeout fires. After that, onResume no longer calls progress().
     */
    boolean isprogressshown = false;
    /**
     * Posts runnable for the dialog timeout. The SMS path removes the pending callback before it
     * fills in the code.
     */
    Handler mHandler;
    ProgressDialog progress;
    /**
     * Twenty seconds, in milliseconds: how long progress() waits before the dismiss.
     */
    final int DIALOG_DUR = 20000;

    /**
     * Timeout action posted by progress(). It marks the dialog as already shown and dismisses it
     * if it is still visible.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            isprogressshown = true;
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    };

    public static OTPScreen getInstance() {
        if (instance == null)
            instance = new OTPScreen();
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_text = (TextView) mToolbar.findViewById(R.id.textView124);
        toolbar_text.setText("Verify OTP");
        etOTP = (EditText) findViewById(R.id.editText);
        head = (TextView) findViewById(R.id.tvHead);
        verify = (Button) findViewById(R.id.button2);
        resend = (TextView) findViewById(R.id.button_resend);
        // Created on the main thread in onCreate, so runnable runs on the UI thread where the
        // dialog can be dismissed.
        mHandler = new Handler();
        Localytics.tagScreen("Otp Screen");
        // Setting -1 keeps a leftover value from routing onTaskCompleted into its 110 branch
        // before this screen's own session check.
        MainActivity.task_type = -1;

        //Save Constant.user_model
        Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));

        // Requires a "from" extra. Values other than "login" or "signup" leave
        // Constant.signup_process as it was.
        if (getIntent().getStringExtra("from").equals("login")) {
            Constant.signup_process = "login_otp";
            Utils.save_data("signup_process", Constant.signup_process);
        } else if (getIntent().getStringExtra("from").equals("signup")) {
            Constant.signup_process = "signup_otp";
            Utils.save_data("signup_process", Constant.signup_process);
        }

        // Defaults to 0. Only the value 2 changes the heading text.
        int check_login = 0;
        try {
            check_login = getIntent().getIntExtra("check_login", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (check_login == 2) {
            head.setText("Already a user. Logging in");
        }

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either the extra or the saved process flag selects signup, which resends through
                // Create_User with the full profile. Every other case resends through Login_User
                // with the phone number alone.
                if (getIntent().getStringExtra("from").equals("signup")
                        ||Constant.signup_process.equals("signup_otp")) {
                    Create_User create_user = new Create_User(OTPScreen.this, OTPScreen.this,-1);
                    create_user.execute(Constant.user_model.getName(), Constant.user_model.getEmail(),
                            Constant.user_model.getPhone(), Constant.user_model.getUser_img());
                } else {
                    Login_User login_user = new Login_User(OTPScreen.this, OTPScreen.this,-1);
                    login_user.execute(Constant.user_model.getPhone());
                }
            }
        });


        etOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits. Other actions return false, so the
                // system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Validate_User validate_user = new Validate_User(OTPScreen.this, OTPScreen.this);
                    // Sends the user name and the typed code. The outcome arrives in
                    // onTaskCompleted.
                    validate_user.execute(Constant.user_model.getUname(), etOTP.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validate_User validate_user = new Validate_User(OTPScreen.this, OTPScreen.this);
                validate_user.execute(Constant.user_model.getUname(), etOTP.getText().toString());
            }
        });

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                Log.e(TAG, "Intent received: " + intent.getAction());
                if (intent.getAction().equals(SMS_RECEIVED)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // "pdus" holds the raw PDUs. Each one is converted with createFromPdu, but
                        // only the body of messages[0] is examined.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        final SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        Log.e(TAG, "SMS received");
                        if (messages.length > -1) {
                            String OTP = search(messages[0].getMessageBody());
                            // When otp_type is "watchman", the body is stored under "watchman" and
                            // nothing is validated here.
                            if (Constant.otp_type.equals("watchman")) {
                                Utils.save_data("watchman", OTP);
                            } else {
                                // The code is the text after the first ": " in a body containing
                                // "Talradex", e.g. "Talradex OTP: 4821" gives "4821". A body without ":
                                // " throws on index 1, and the catch leaves manual entry as the
                                // only path.
                                if (OTP.contains("Talradex")) {
                                    try {
                                        // Cancels the pending dialog timeout before the field is
                                        // filled and validation starts.
                                        mHandler.removeCallbacks(runnable);
                                        // Goes through the "OTP-" branch of onTaskCompleted to
                                        // fill the field. For example, "OTP-4821" sets "4821". The
                                        // same split value is then sent to Validate_User.
                                        onTaskCompleted("OTP" + "-" + OTP.split(": ")[1]);
                                        Activity activity = (Activity) context;
                                        Validate_User validate_user = new Validate_User(activity, OTPScreen.this);
                                        validate_user.execute(Constant.user_model.getUname(), OTP.split(": ")[1]);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders holding BROADCAST_SMS, i.e. the system telephony stack, can deliver to this
        // receiver. onPause unregisters it, so each resume registers it again.
        this.registerReceiver(br, new IntentFilter(SMS_RECEIVED), Manifest.permission.BROADCAST_SMS, null);

        // The SMS broadcast is not delivered without RECEIVE_SMS. If a rationale should be shown,
        // nothing is requested and the user has to type the code.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)) {

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_READ_SMS);
            }
        } else {
            // Shows the auto-verification dialog unless its timeout has already fired once.
            if (!isprogressshown)
                progress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(String result) {
        // Results are dispatched by content. "OTP-<code>" fills the field. "car" starts the
        // session check with id 110. Null means validation succeeded. Anything else is shown as an
        // error. onCreate resets task_type, so 110 holds only once this screen's session check ran.
        if (result != null && result.contains("OTP-")) {
            // Takes the text after the first "P-". For example, "OTP-4821" gives "4821".
            etOTP.setText(result.split("P-")[1]);
        }else if(result!=null && result.equals("car")){
            Is_session_active task = new Is_session_active(OTPScreen.this,OTPScreen.this,110);
            task.execute();
        }else if (MainActivity.task_type == 110) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (result == null) {
            // A null result with no password does nothing. With a password, the credentials are
            // copied to Constant. Signup then goes to payment method selection, and login fetches
            // the cars.
            if (Constant.user_model.getPwd() != null) {
                Constant.USERNAME = Constant.user_model.getUname();
                Constant.PASSWORD = Constant.user_model.getPwd();
                if (Constant.signup_process.equals("signup_otp")) {
                    Intent i = new Intent(this, Select_payment_method.class);
                    startActivity(i);
                    finish();
                } else {
                    Get_all_cars_Task task = new Get_all_cars_Task(OTPScreen.this,OTPScreen.this);
                    task.execute();
                }
            }
        } else {
           Utils.show_dialog(OTPScreen.this, "Error", result, false);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The signup flow goes back to Signup_activity, the login flow to LoginActivity, and
            // anything else just finishes. Any exception, such as a missing "from" extra, also
            // ends in finish().
            if (getIntent().getStringExtra("from").equals("signup")
                    ||Constant.signup_process.equals("signup_otp")) {
                Intent i = new Intent(getApplicationContext(), Signup_activity.class);
                startActivity(i);
                finish();
            } else if(getIntent().getStringExtra("from").equals("login")
                    ||Constant.signup_process.equals("login_otp")){
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }else{
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Returns the body unchanged. The callers do the "Talradex" and ": " matching.
     */
    public String search(String message){

        return message;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_SMS: {
                // If request is cancelled, the result arrays are empty.
                progress();
                Log.e("permission", "read sms granted");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same logic as the receiver built in onCreate. The old receiver was
                    // unregistered by onPause while the permission dialog had focus, so only this
                    // new instance gets registered.
                    br = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, Intent intent) {
                            Log.e(TAG, "Intent received: " + intent.getAction());
                            if (intent.getAction().equals(SMS_RECEIVED)) {
                                Bundle bundle = intent.getExtras();
                                if (bundle != null) {
                                    Object[] pdus = (Object[]) bundle.get("pdus");
                                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                                    for (int i = 0; i < pdus.length; i++) {
                                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                    }
                                    Log.e(TAG, "SMS received");
                                    if (messages.length > -1) {
                                        String OTP = search(messages[0].getMessageBody());
                                        if (Constant.otp_type.equals("watchman")) {
                                            Utils.save_data("watchman", OTP);
                                        } else {
                                            if (OTP.contains("Talradex")) {
                                                try {
                                                    mHandler.removeCallbacks(runnable);
                                                    onTaskCompleted("OTP" + "-" + OTP.split(": ")[1]);
                                                    Activity activity = (Activity) context;
                                                    Validate_User validate_user = new Validate_User(activity, OTPScreen.this);
                                                    validate_user.execute(Constant.user_model.getUname(), OTP.split(": ")[1]);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // onResume, which follows, registers it.

                } else {
                    // On denial no SMS arrives, so typing the code is the only path.
                    Toast.makeText(getApplicationContext(), "Read otp manually", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public void progress() {
        // Builds a new dialog only when none is showing, so repeated calls neither stack dialogs
        // nor post extra timeouts.
        if (progress == null || !progress.isShowing()) {
            progress = new ProgressDialog(OTPScreen.this);
            progress.setMessage("Sit back and relax, auto-verification is in process\u2026");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // The user can dismiss the dialog early. The posted timeout still runs and sets
            // isprogressshown.
            progress.setCancelable(true);
            progress.setProgress(0);
            progress.show();
            // Schedules runnable after DIALOG_DUR (20000 ms).
            mHandler.postDelayed(runnable, DIALOG_DUR);
        }
    }
}
