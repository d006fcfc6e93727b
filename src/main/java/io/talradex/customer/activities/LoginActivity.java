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
import io.talradex.customer.asynctasks.Login_User;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Login of an existing user by phone number; the OTP screen follows.
 */
public class LoginActivity extends AppCompatActivity implements Utils.OnTaskCompleted {

    EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = (EditText) findViewById(R.id.et_phone);
        Button login = (Button) findViewById(R.id.btn_login);
        TextView signup = (TextView) findViewById(R.id.tv_signup);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone.getText().toString().trim().length() < 10) {
                    Toast.makeText(LoginActivity.this, getString(R.string.fill_remaining_details), Toast.LENGTH_SHORT).show();
                    return;
                }
                Constant.user_model.setPhone(phone.getText().toString().trim());
                new Login_User(LoginActivity.this, LoginActivity.this, Signup_activity.LOGIN).execute(Constant.user_model.getPhone());
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Signup_activity.class));
                finish();
            }
        });
    }

    @Override
    public void onTaskCompleted(String result) {
        if (result == null) {
            startActivity(new Intent(this, OTPScreen.class).putExtra("from", "login"));
            finish();
        } else {
            Utils.show_dialog(this, getString(R.string.error), result, false);
        }
    }
}
