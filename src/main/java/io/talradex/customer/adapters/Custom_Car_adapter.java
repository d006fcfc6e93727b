/*
 * Lists Car_Model entries as rows with a name and a radio button, letting the user pick one car or
 * open it for editing. mSelectedPosition and mSelectedRB hold the current row and its button,
 * while changecheck marks the same index as checked in the shared Constant.arr_car list and
 * refreshes the rows. A pick updates Constant.car_id and saves it through Utils. Picking and
 * editing are allowed only while Constant.state is FRESH or ETA_REQUESTED; otherwise the tap is
 * logged to Flurry and refused with a toast.
 */
package io.talradex.customer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import io.talradex.customer.R;
import io.talradex.customer.activities.CarList;
import io.talradex.customer.activities.Car_form;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Custom_Car_adapter extends ArrayAdapter<Car_Model> {
    /**
     * Index of the selected row, -1 until a checked model is bound or a row is picked; mSelectedRB
     * is the radio button last shown for it.
     */
    private int mSelectedPosition = -1;
    private RadioButton mSelectedRB;
    View_holder_header holder_header;
    private final Activity _context;
    private final ArrayList<Car_Model> cars;

    public Custom_Car_adapter(Activity context, ArrayList<Car_Model> cars) {
        super(context, R.layout.custom_car_item, cars);
        this._context = context;
        this.cars = cars;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Car_Model model = cars.get(position);

        holder_header = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selection_row, null);
            holder_header = new View_holder_header();
            holder_header.tvname = (TextView) convertView.findViewById(R.id.textView121);
            holder_header.radioBtn = (RadioButton) convertView.findViewById(R.id.radioButton11);
            convertView.setTag(holder_header);
        } else {
            holder_header = (View_holder_header) convertView.getTag();
        }
        holder_header.tvname.setText(model.toString());
        // A model already marked checked makes its row the selected one during binding, so a saved
        // choice shows when the list first appears.
        if (model.ischecked()) {
            holder_header.radioBtn.setChecked(model.ischecked());
            mSelectedPosition = position;
            mSelectedRB = holder_header.radioBtn;
        } else {
            holder_header.radioBtn.setChecked(false);
        }
        holder_header.radioBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Constant.state == States.FRESH|| Constant.state==States.ETA_REQUESTED)  {
                    // Clears the previous row's button before this one becomes the selection;
                    // tapping the already selected row skips this.
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                    model.setIschecked(true);
                    changecheck(position);
                    // The row position indexes Constant.arr_car, so that list has to hold the cars
                    // in the same order as this adapter's list.
                    Constant.car_id = Constant.arr_car.get(position).getCar_id();
                    Utils.getCarModelfromid(Constant.car_id);
                    Utils.save_data("car_id", "" + Constant.car_id);
                    // When the list was opened with from set to "card", a pick also closes this
                    // activity.
                    if(CarList.from.equals("card")){
                        _context.finish();
                    }
                } else {
                    holder_header.radioBtn.setChecked(false);
                    notifyDataSetChanged();
                    // Records the refused change with the user's phone, the current time and the
                    // booking session id.
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Phone", Constant.user_model.getPhone());
                    articleParams.put("time n date", Utils.getcurrenttime());
                    articleParams.put("session", Constant.booking_model.getSession_id());
                    FlurryAgent.logEvent("Changing car in session", articleParams);
                    Toast.makeText(_context, "You cant change the car while in transaction", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Reapplies the selection by position so a recycled row does not keep the check state of
        // the car it showed before; the selected row's button also becomes mSelectedRB.
        if (mSelectedPosition != position) {
            holder_header.radioBtn.setChecked(false);
        } else {
            holder_header.radioBtn.setChecked(true);
            if (mSelectedRB != null && holder_header.radioBtn != mSelectedRB) {
                mSelectedRB = holder_header.radioBtn;
            }
        }
        holder_header.tvname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.state == States.FRESH||Constant.state==States.ETA_REQUESTED) {
                    // With from set to "card", tapping a name in an allowed state does nothing.
                    if(!CarList.from.equals("card")) {
                        edit_car(_context, position);
                    }
                } else {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Phone", Constant.user_model.getPhone());
                    articleParams.put("time n date", Utils.getcurrenttime());
                    articleParams.put("session", Constant.booking_model.getSession_id());
                    FlurryAgent.logEvent("Changing car in session", articleParams);
                    Toast.makeText(_context, "You cant change the car while in transaction", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Makes the chosen arr_car entry the shared Constant.car_model, records its position, clears
     * Constant.add and, for a checked car, sets CarList.was_selected before starting Car_form.
     */
    public static void edit_car(Activity context, int pos) {
        Constant.car_model = new Car_Model();
        Constant.car_model = Constant.arr_car.get(pos);

        Intent i = new Intent(context, Car_form.class);
        Constant.position = pos;
        Constant.add = false;
        if(Constant.car_model.ischecked())
        {
            CarList.was_selected=true;
        }
        context.startActivity(i);
    }

    /**
     * Walks all of Constant.arr_car so only index pos stays checked; pos 2 in a list of four
     * leaves entries 0, 1 and 3 unchecked. Then the rows are redrawn.
     */
    public void changecheck(int pos) {
        for (int i = 0; i < Constant.arr_car.size(); i++) {
            if (i == pos)
                Constant.arr_car.get(i).setIschecked(true);
            else
                Constant.arr_car.get(i).setIschecked(false);

        }
        notifyDataSetChanged();

    }

    /**
     * Caches a row's radio button and name view in the row's tag so recycled rows skip
     * findViewById.
     */
    static class View_holder_header {
        public RadioButton radioBtn;
        public TextView tvname;

    }


}
