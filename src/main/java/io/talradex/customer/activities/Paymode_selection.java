/*
 * Shows a two-row list, Paytm and Cash, from which the user picks a payment mode. The row index is
 * the stored value: 0 is Paytm and 1 is Cash. A pick is accepted only while the shared
 * Constant.state is FRESH or ETA_REQUESTED. Then the index goes to saved data under paymode_id and
 * to Constant.paymode, and the screen closes. In any other state a toast refuses the change and
 * the screen stays open.
 */
package io.talradex.customer.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Paymode_selection extends AppCompatActivity {
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_method);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        toolbar_text.setText("Payment Mode");
        Localytics.tagScreen("Payment Mode");
        lv = (ListView) findViewById(R.id.listView3);
        final String[] values = new String[]{"Paytm", "Cash"};
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.selection_row, R.id.textView121, values) {
            // Belongs to the adapter object, so one value is shared by every row; -1 means no row
            // is checked.
            int selectedPosition = -1;

            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) Paymode_selection.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.selection_row, null);
                }
                TextView tv = (TextView) v.findViewById(R.id.textView121);
                tv.setText(values[position]);
                RadioButton r = (RadioButton) v.findViewById(R.id.radioButton11);
                try {
                    // Each bind re-reads the saved paymode_id once Constant.paymode is set, so the
                    // stored choice decides which radio is checked, not the last click. A saved
                    // value that is not a number is logged, and the previous selectedPosition is
                    // kept.
                    if (Constant.paymode != -1) {
                        selectedPosition = Integer.parseInt(Utils.get_saved_data("paymode_id"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                r.setChecked(position == selectedPosition);
                // The row index is kept as a tag on both the radio and the row, and the listeners
                // below read it back from the tapped view.
                r.setTag(position);
                v.setTag(position);
                v.setClickable(true);

                // Tapping the radio itself and tapping the rest of the row run the same steps, so
                // either one selects the mode.
                r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = (Integer) view.getTag();

                        if (Constant.state == States.FRESH || Constant.state == States.ETA_REQUESTED) {
                            Utils.save_data("paymode_id", "" + selectedPosition);
                            Constant.paymode = selectedPosition;
                            finish();
                        } else
                            Toast.makeText(Paymode_selection.this, "You cant select paymode while in session", Toast.LENGTH_SHORT).show();

                        // Redraws the rows so each radio reflects selectedPosition, or the saved
                        // choice when Constant.paymode is set.
                        notifyDataSetChanged();
                    }


                });
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = (Integer) v.getTag();
                        if (Constant.state == States.FRESH || Constant.state == States.ETA_REQUESTED) {
                            Utils.save_data("paymode_id", "" + selectedPosition);
                            Constant.paymode = selectedPosition;
                            finish();
                        } else
                            Toast.makeText(Paymode_selection.this, "You cant select paymode while in session", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });
                return v;
            }
        };
        lv.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen the same way back does.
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
