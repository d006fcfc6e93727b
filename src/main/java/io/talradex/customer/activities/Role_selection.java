/*
 * Saves the user's role from two checkboxes and moves on to SupplySettings. Both checked stores
 * both, and exactly one checked stores supplier or consumer. With none checked nothing is stored,
 * so any earlier user_role stays in place. The screen moves on in every case.
 */
package io.talradex.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import io.talradex.customer.R;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Role_selection extends AppCompatActivity {
    Button submit;
    CheckBox consumer, supplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_selection);

        consumer = (CheckBox) findViewById(R.id.checkbox);
        supplier = (CheckBox) findViewById(R.id.checkBox2);
        submit = (Button) findViewById(R.id.btn_select_role);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consumer.isChecked() && supplier.isChecked()) {
                    Utils.save_data("user_role", "both");
                } else if (supplier.isChecked()) {
                    Utils.save_data("user_role","supplier");
                } else if (consumer.isChecked()) {
                    Utils.save_data("user_role","consumer");
                }
                // Sets the shared add flag before SupplySettings opens, and finish removes this
                // screen from the back stack.
                Constant.add = true;
                Intent intent = new Intent(getApplicationContext(), SupplySettings.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
