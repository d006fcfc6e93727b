package io.talradex.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Create_User;
import io.talradex.customer.asynctasks.Login_User;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Sign-up: name, email and phone. A number the server already knows is logged in instead.
 */
public class Signup_activity extends AppCompatActivity implements Utils.OnTaskCompleted {

    /**
     * Which task answered: set by the Create_User and Login_User constructors.
     */
    public static int type;
    static final int CREATE = 1, LOGIN = 2;

    EditText name, email, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        name = (EditText) findViewById(R.id.et_name);
        email = (EditText) findViewById(R.id.et_email);
        phone = (EditText) findViewById(R.id.et_phone);
        Button signup = (Button) findViewById(R.id.btn_signup);
        TextView login = (TextView) findViewById(R.id.tv_login);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().trim().isEmpty() || email.getText().toString().trim().isEmpty()
                        || phone.getText().toString().trim().length() < 10) {
                    Toast.makeText(Signup_activity.this, getString(R.string.fill_remaining_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                Constant.user_model.setName(name.getText().toString().trim());
                Constant.user_model.setEmail(email.getText().toString().trim());
                Constant.user_model.setPhone(phone.getText().toString().trim());
                new Create_User(Signup_activity.this, Signup_activity.this, CREATE).execute(Constant.user_model.getName(),
                        Constant.user_model.getEmail(), Constant.user_model.getPhone(), "");
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Signup_activity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onTaskCompleted(String result) {
        if (type == CREATE && result != null) {
            // The number may belong to an existing user: log in with it.
            new Login_User(this, this, LOGIN).execute(Constant.user_model.getPhone());
        } else if (result == null) {
            Intent otp = new Intent(this, OTPScreen.class);
            otp.putExtra("from", type == CREATE ? "signup" : "login");
            if (type == LOGIN) {
                otp.putExtra("check_login", 2);
            }
            startActivity(otp);
            finish();
        } else {
            Utils.show_dialog(this, getString(R.string.error), result, false);
        }
    }
}
