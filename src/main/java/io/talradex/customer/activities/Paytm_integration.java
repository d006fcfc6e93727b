/*
 * Collects a phone number and an email to sign in to Paytm, then passes the user on to the Paytm
 * OTP screen. The phone field is prefilled from the saved paytm_phone, falling back to the user
 * model's phone. On submit with no saved access_token, a login task starts directly. With a saved
 * token, a logout task runs first, and its completion starts the same login. A successful login
 * reply opens the OTP screen, and the return from it closes this screen with result 101.
 */
package io.talradex.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Paytm_LogoutTask;
import io.talradex.customer.asynctasks.Paytm_loginTask;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Paytm_integration extends AppCompatActivity implements Utils.OnTaskCompleted {
    EditText phone, email;
    Button submit;
    public static final int login = 1;
    public static final int logout = 2;
    /**
     * Static, so the phone and email taken at click time are still there when the logout
     * completion re-runs the login.
     */
    public static String[] arr = new String[2];
    /**
     * Read by onTaskCompleted to tell a login reply from a logout reply, compared against login
     * (1) and logout (2).
     */
    public static int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_integration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        toolbar_text.setText("Paytm integration");
        Localytics.tagScreen("Paytm Login");
        phone = (EditText) findViewById(R.id.input_phone);
        email = (EditText) findViewById(R.id.input_mail);
        if (!Utils.get_saved_data("paytm_phone").equals(""))
            phone.setText(Utils.get_saved_data("paytm_phone"));
        else
            phone.setText(Constant.user_model.getPhone());
        if (Constant.user_model.getPhone() != null)
            email.setText(Constant.user_model.getEmail());
        submit = (Button) findViewById(R.id.btn_signin);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arr[0] = phone.getText().toString();
                arr[1] = email.getText().toString();
                // An empty saved access_token means no Paytm session is held, so the logout step
                // is skipped.
                if (Utils.get_saved_data("access_token").equals("")) {
                    new Paytm_loginTask(Paytm_integration.this, Paytm_integration.this, login).execute(arr);
                    Log.e("Paytm integration", "access token cleared");
                } else {
                    try {
                        new Paytm_LogoutTask(Paytm_integration.this, Paytm_integration.this, logout).execute(Utils.get_saved_data("access_token"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onTaskCompleted(String result) {
        if (result != null) {
            if (type == login) {
                // Only the exact reply paytm_login counts as success; any other non-null login
                // reply is ignored and the screen stays open.
                if (result.equals("paytm_login")) {
                    // The phone is saved only on success, so a later visit prefills the number
                    // that reached the OTP step.
                    Utils.save_data("paytm_phone", phone.getText().toString());
                    Intent intent = new Intent(getApplicationContext(), Otpscreen_paytm.class);
                    startActivityForResult(intent, 10);
                }
            } else if (type == logout) {
                // After a logout, the login always follows with the stored arr, whatever the
                // logout reply says, as long as it is not null.
                new Paytm_loginTask(Paytm_integration.this, Paytm_integration.this, login).execute(arr);
                Log.e("Paytm integration", "access token cleared");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the OTP screen, whatever its result code or data, closes this screen
        // with result 101 for its caller.
        if (requestCode == 10) {
            Intent i = new Intent();
            setResult(101, i);
            finish();
        }
    }
}
