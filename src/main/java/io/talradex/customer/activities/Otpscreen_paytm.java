/*
 * Verifies the one-time code from a Paytm wallet login, either typed by the user or read from an
 * SMS. Resend calls Paytm_loginTask with the phone number and email. Verify sends the code
 * together with the saved "paytm_state" to Otp_verify_paytmTask. When that task reports "OK",
 * Paytm_Validate_tokenTask checks the saved access_token, and a "token" result finishes the screen
 * with result code 10. onResume registers the SMS receiver and asks for RECEIVE_SMS, onPause
 * unregisters it, and a granted permission replaces the receiver before the next registration.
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
import android.telephony.SmsManager;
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
import io.talradex.customer.asynctasks.Otp_verify_paytmTask;
import io.talradex.customer.asynctasks.Paytm_Validate_tokenTask;
import io.talradex.customer.asynctasks.Paytm_loginTask;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Otpscreen_paytm extends AppCompatActivity implements Utils.OnTaskCompleted {
    public static Toolbar mToolbar;
    public static TextView toolbar_text;
    EditText etOTP;
    Button signin;
    TextView resend;
    /**
     * Request code passed with the RECEIVE_SMS request. onRequestPermissionsResult acts only on
     * this value.
     */
    final int MY_PERMISSIONS_REQUEST_READ_SMS = 101;
    /**
     * onRequestPermissionsResult replaces this receiver when permission is granted. onResume
     * registers the current instance and onPause unregisters it.
     */
    BroadcastReceiver br;
    ProgressDialog progress;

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
        resend = (TextView) findViewById(R.id.button_resend);
        signin = (Button) findViewById(R.id.button2);
        // Reuses the OTPScreen layout with the button relabelled.
        signin.setText("Verify");

        Localytics.tagScreen("Otp Screen Paytm");

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone number first, then email. onTaskCompleted shows "OTP sent" when the reply
                // is "paytm_login".
                String arr[] = new String[2];
                arr[0] = Constant.user_model.getPhone();
                arr[1] = Constant.user_model.getEmail();
                Paytm_loginTask paytm_loginTask = new Paytm_loginTask(Otpscreen_paytm.this, Otpscreen_paytm.this, 0);
                paytm_loginTask.execute(arr);
            }
        });

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Otp_verify_paytmTask paytmTask = new Otp_verify_paytmTask(Otpscreen_paytm.this, Otpscreen_paytm.this);
                // Sends the typed code with the state saved as "paytm_state". An "OK" result goes
                // on to token validation.
                paytmTask.execute(etOTP.getText().toString(), Utils.get_saved_data("paytm_state"));
            }
        });

        etOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits. Other actions return false, so the
                // system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Otp_verify_paytmTask paytmTask = new Otp_verify_paytmTask(Otpscreen_paytm.this, Otpscreen_paytm.this);
                    paytmTask.execute(etOTP.getText().toString(), Utils.get_saved_data("paytm_state"));
                    handled = true;
                }
                return handled;
            }
        });

        // Unlike OTPScreen, this receiver examines every PDU in the broadcast. The code is the
        // first space-separated word of any body containing "Paytm". For example, "482193 is your
        // Paytm OTP" gives "482193".
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsManager.getDefault();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // An exception anywhere in the loop stops processing of the remaining PDUs and
                    // is only logged.
                    try {
                        // retrieve the SMS messages received
                        Object[] pdusObj = (Object[]) bundle.get("pdus");

                        for (int i = 0; i < pdusObj.length; i++) {

                            // convert the SMS protocol data units to SmsMessage
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            String senderNum = currentMessage.getDisplayOriginatingAddress();
                            String message = currentMessage.getDisplayMessageBody();

                            Log.i("SmsReceiver", "senderNum: " + senderNum);

                            if (message != null) {
                                if (message.contains("Paytm")) {
                                    // Fills the field through the "OTP-" branch of
                                    // onTaskCompleted, then verifies the same first word straight
                                    // away.
                                    onTaskCompleted("OTP" + "-" + message.split(" ")[0]);
                                    Otp_verify_paytmTask paytmTask = new Otp_verify_paytmTask((Activity) context, Otpscreen_paytm.this);
                                    paytmTask.execute(message.split(" ")[0], Utils.get_saved_data("paytm_state"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SmsReceiver", "Exception smsReceiver" + e);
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
        this.registerReceiver(br, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Manifest.permission.BROADCAST_SMS, null);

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
        // Null shows an error toast. "OTP-<code>" fills the field. "OK" (the OTP was accepted)
        // starts token validation with the saved access_token. "token" means validation is
        // complete. Any other result is the resend's login reply.
        if (result != null) {
            if (result.contains("OTP-")) {
                // Takes the text after the first "P-". For example, "OTP-482193" gives "482193".
                etOTP.setText(result.split("P-")[1]);
            } else {
                if (result.equals("OK")) {
                    Paytm_Validate_tokenTask task = new Paytm_Validate_tokenTask(Otpscreen_paytm.this,
                            Otpscreen_paytm.this);
                    // Validates the token stored under "access_token". A "token" result then
                    // finishes the screen.
                    task.execute(Utils.get_saved_data("access_token"));
                }else if (result.equals("token")) {
                    // Result code 10 is returned to the calling screen, which decides what follows.
                    Intent i = new Intent();
                    setResult(10, i);
                    Toast.makeText(Otpscreen_paytm.this, "Paytm Successfully logged in", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Only "paytm_login" counts as a successful resend. Every other leftover
                    // string is reported as "error".
                    Toast.makeText(this, result.equals("paytm_login") ? "OTP sent" : "error", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back returns to the calling screen without result 10, which decides what follows.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_SMS: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same logic as the receiver built in onCreate. It replaces br so the next
                    // onResume registers this instance.
                    br = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            SmsManager.getDefault();
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                try {
                                    // retrieve the SMS messages received
                                    Object[] pdusObj = (Object[]) bundle.get("pdus");

                                    for (int i = 0; i < pdusObj.length; i++) {

                                        // convert the SMS protocol data units to SmsMessage
                                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                                        String senderNum = currentMessage.getDisplayOriginatingAddress();
                                        String message = currentMessage.getDisplayMessageBody();

                                        Log.i("SmsReceiver", "senderNum: " + senderNum);

                                        if (message != null) {
                                            if (message.contains("Paytm")) {
                                                onTaskCompleted("OTP" + "-" + message.split(" ")[0]);
                                                Otp_verify_paytmTask paytmTask = new Otp_verify_paytmTask((Activity) context, Otpscreen_paytm.this);
                                                paytmTask.execute(message.split(" ")[0], Utils.get_saved_data("paytm_state"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("SmsReceiver", "Exception smsReceiver" + e);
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

    /**
     * Unlike OTPScreen, each call builds a new dialog and a new Handler. It dismisses the dialog
     * after 5000 ms if it is still showing.
     */
    public void progress() {
        progress = new ProgressDialog(this);
        progress.setMessage("Sit back and relax, auto-verification is in process\u2026");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }, 5000);
    }

}
