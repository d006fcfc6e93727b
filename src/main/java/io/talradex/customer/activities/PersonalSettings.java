/*
 * Form screen for the user's name, email and phone, with a link to the login screen. The save
 * button copies the three fields into the shared Constant.user_model and stores the whole model as
 * JSON under k_user_data; the screen stays open afterwards. The login link opens LoginActivity and
 * finishes this screen.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class PersonalSettings extends Activity implements View.OnClickListener {

    Button bNextSettings;
    EditText etEmail, etName, etPhone;
    TextView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_personal);
        etName = (EditText) findViewById(R.id.name);
        etEmail = (EditText) findViewById(R.id.email);
        etPhone = (EditText) findViewById(R.id.phone);
        login = (TextView) findViewById(R.id.tv_login);
        bNextSettings = (Button) findViewById(R.id.button1);
        login.setOnClickListener(this);
        bNextSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                if (detailsValid()) {
                    // details are kept in the user model and persisted locally
                    Constant.user_model.setName(etName.getText().toString());
                    Constant.user_model.setPhone(etPhone.getText().toString());
                    Constant.user_model.setEmail(etEmail.getText().toString());
                    // The model is serialized after all three setters, so the stored JSON matches
                    // the fields as typed, including empty ones.
                    Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
                } else {
                    Toast.makeText(this, getString(R.string.fill_remaining_details), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_login:
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                // Finishing here takes this form out of the back stack, so leaving LoginActivity
                // does not bring it back.
                finish();
                break;
        }

    }

    private boolean detailsValid() {
        // fields are read but not checked; any input is accepted
        if (!etName.getText().toString().equals(""))
            ;
        if (!etEmail.getText().toString().equals(""))
            ;
        if (!etPhone.getText().toString().equals(""))
            ;
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
