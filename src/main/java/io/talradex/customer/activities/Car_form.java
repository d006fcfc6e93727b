/*
 * Runs a form screen that adds, edits or deletes one car, working entirely through shared static
 * state in Constant: the add flag, car_model, arr_car, position and signup_process. onCreate fills
 * the fields from Constant.car_model in edit mode. onClick validates the input and writes it into
 * Constant.car_model, then starts Create_carTask or Delete_car with this activity as the callback.
 * onTaskCompleted then updates arr_car, stores it as JSON through Utils.save_data, tags Localytics
 * events, and either finishes or shows welcome_alert. When signup_process is "done", the screen
 * behaves as the last signup step rather than a plain editor.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Create_carTask;
import io.talradex.customer.asynctasks.Delete_car;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class Car_form extends AppCompatActivity implements Utils.OnTaskCompleted, View.OnClickListener {
    /**
     * Request codes handed to the tasks; onTaskCompleted compares the static type against these
     * two values.
     */
    public static final int delete_car = 1;
    public static final int add_update = 2;
    /**
     * Never assigned in this class and starts at -1, which matches neither case, so a successful
     * result does nothing unless other code sets it first.
     */
    public static int type = -1;
    public static Toolbar mToolbar;
    public static TextView toolbar_text;
    Button btn_submit,delete,cancel;
    EditText etBrand, etModel, etColor, etLicense;
    TextView tvskip,label;
    boolean islicence = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_demand);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_text = (TextView) mToolbar.findViewById(R.id.textView124);
        toolbar_text.setText("Add Car");
        etBrand = (EditText) findViewById(R.id.etBrand);
        etModel = (EditText) findViewById(R.id.etModel);
        etColor = (EditText) findViewById(R.id.etColor);
        etLicense = (EditText) findViewById(R.id.etLicense);
        tvskip = (TextView) findViewById(R.id.skip_demand);
        label=(TextView)findViewById(R.id.textView33);
        btn_submit = (Button) findViewById(R.id.submit_demand);
        delete=(Button)findViewById(R.id.delete_btn);
        cancel=(Button)findViewById(R.id.cancel_btn);
        btn_submit.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        tvskip.setOnClickListener(this);
        // Edit mode needs Constant.car_model to be non-null here, or the getters throw a
        // NullPointerException.
        if (!Constant.add) {
            Localytics.tagScreen("Update Car");
            etBrand.setText(Constant.car_model.getCar_brand());
            etModel.setText(Constant.car_model.getModel());
            etLicense.setText(Constant.car_model.getLisence());
            etColor.setText(Constant.car_model.getColor());
            delete.setVisibility(View.VISIBLE);
            btn_submit.setText("Update");
            toolbar_text.setText("Update Car");
        }
        else {
            Localytics.tagScreen("Add Car");
            delete.setVisibility(View.GONE);
            btn_submit.setText("Add");
            toolbar_text.setText("Add Car");
        }

        // When signup_process is "done", skip stays visible and delete and cancel are hidden, even
        // in edit mode; in every other state skip is hidden.
        if (!Constant.signup_process.equals("done")) {
            tvskip.setVisibility(View.GONE);
        }
        else{
            delete.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTaskCompleted(String result) {
        // A null result means success; any non-null string is shown as the error text.
        if (result == null) {

            switch (type) {
                case delete_car:
                    // The stored selection is cleared only if CarList.was_selected: car_id becomes
                    // -1 and is saved, and car_model is set to null.
                    if(CarList.was_selected){
                        Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("id", Constant.car_model.getCar_id()+"");
                        attributes.put("number", Constant.car_model.getLisence());
                        attributes.put("brand", Constant.car_model.getCar_brand());
                        attributes.put("model", Constant.car_model.getModel());
                        Localytics.tagEvent("Car deleted", attributes);
                        Constant.car_id=-1;
                        Utils.save_data("car_id", "" + Constant.car_id);
                        Constant.car_model=null;
                    }
                    // Saves arr_car under "car" whether or not the selection was cleared.
                    Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));
                    finish();
                    break;
                case add_update:
                    CarList.online_sync=true;
                    // In the "done" state the new car always becomes the selected car, and the
                    // list is saved before the welcome dialog leads on to MainActivity.
                    if(Constant.signup_process.equals("done")){
                        Constant.car_id=Constant.car_model.getCar_id();
                        Constant.arr_car.add(Constant.car_model);
                        Utils.getCarModelfromid(Constant.car_id);
                        Utils.save_data("car_id", "" + Constant.car_id);
                        Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));
                        welcome_alert(this);
                    }
                    else {

                        if (Constant.add) {
                            Constant.arr_car.add(Constant.car_model);
                            Map<String, String> attributes = new HashMap<String, String>();
                            attributes.put("id", Constant.car_model.getCar_id()+"");
                            attributes.put("number", Constant.car_model.getLisence());
                            attributes.put("brand", Constant.car_model.getCar_brand());
                            attributes.put("model", Constant.car_model.getModel());
                            Localytics.tagEvent("Car Added", attributes);
                            // The first car added becomes the default. A size of 1 after the add
                            // means the list was empty, so car_id is set and saved.
                            if (Constant.arr_car.size() == 1) {
                                Constant.car_id=Constant.car_model.getCar_id();
                                Utils.getCarModelfromid(Constant.car_id);
                                Utils.save_data("car_id", "" + Constant.car_id);
                            }
                            Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));
                            finish();
                        }
                        else if(!Constant.add){
                            // Constant.position must be a valid index into arr_car.
                            Constant.arr_car.set(Constant.position,Constant.car_model);
                            // Only the list is saved here; the stored car_id is left as it was,
                            // because an edit keeps the same car.
                            Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));

                            Map<String, String> attributes = new HashMap<String, String>();
                            attributes.put("id", Constant.car_model.getCar_id()+"");
                            attributes.put("number", Constant.car_model.getLisence());
                            attributes.put("brand", Constant.car_model.getCar_brand());
                            attributes.put("model", Constant.car_model.getModel());
                            Localytics.tagEvent("Car Updated", attributes);
                            finish();
                        }

                    }

                    break;
            }
        } else {
            Utils.show_dialog(this, "Error", result, false);
        }
    }


    @Override
    public void onClick(View v) {
        String[] arr;
        switch (v.getId()) {
            case R.id.submit_demand:
                if (validate()) {
                    // The length check counts spaces and dashes, so "AB 12-3" (7 chars) passes,
                    // although the duplicate check strips those characters.
                    if (etLicense.getText().toString().length()<7) {
                        Toast.makeText(this, "Enter Valid License Number", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Duplicates are checked only in add mode, so an edit can take a license
                    // already used by another car.
                    if(!checkisavailable()) {
                        if (Constant.add) {
                            // Add mode builds a fresh model. Edit mode changes the shared
                            // Constant.car_model in place before the task reports back, so a
                            // failed update still leaves the new values in memory.
                            Constant.car_model = new Car_Model();
                        }
                        Constant.car_model.setCar_brand(etBrand.getText().toString());
                        Constant.car_model.setModel(etModel.getText().toString());
                        Constant.car_model.setColor(etColor.getText().toString());
                        Constant.car_model.setLisence(etLicense.getText().toString());

                        // The order is model, brand, color, license, which differs from the setter
                        // order above; keep it in step with what Create_carTask expects.
                        arr = new String[4];
                        arr[0] = etModel.getText().toString();
                        arr[1] = etBrand.getText().toString();
                        arr[2] = etColor.getText().toString();
                        arr[3] = etLicense.getText().toString();

                        // This activity is both the context and the OnTaskCompleted callback;
                        // add_update is the request code.
                        Create_carTask createAttempt = new Create_carTask(this, this, add_update);
                        createAttempt.execute(arr);
                        break;
                    }
                    else
                        Toast.makeText(this,"Duplicate License Number. Try different License Number",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please add the remaining details", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.delete_btn:
                // Deletes the car at Constant.position in arr_car by its id as a string, so
                // position must be a valid index; car_model is not consulted.
                new Delete_car(this,this,delete_car).execute(Constant.arr_car.get(Constant.position).getCar_id()+"");
                break;
            case R.id.cancel_btn:
                this.finish();
                break;
            case R.id.skip_demand:

                // Skip leaves without saving anything, passing the open form straight to the
                // welcome dialog.
                welcome_alert(this);
                break;
            case R.id.button4:
                islicence=false;
                Utils.image_picker(this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true on a duplicate, and only checks in add mode. The entered text and the stored
     * licenses have spaces and dashes removed, so "AB 12-34" is compared as "AB1234". Each stored
     * license must be non-null.
     */
    private boolean checkisavailable() {
        if(Constant.add){
            for(int i=0;i<Constant.arr_car.size();i++){
                if(Constant.arr_car.get(i).getLisence().replace(" ","").replace("-","").equals(etLicense.getText().toString().replace(" ","").replace("-",""))){
                    return true;
                }
            }
            return false;

        }

        return false;
    }

    /**
     * All three required fields are checked even after one fails, so every empty field gets marked
     * at once; color is optional.
     */
    public boolean validate() {
        boolean valid = true;

        String license = etLicense.getText().toString();
        String brand = etBrand.getText().toString();
        String model = etModel.getText().toString();

        if (license.isEmpty()) {
            etLicense.setError("Cannot keep empty");
            valid = false;
        } else {
            // Clearing the error removes an old message once the field has been filled in.
            etLicense.setError(null);
        }

        if (brand.isEmpty()) {
            etBrand.setError("Cannot keep empty");
            valid = false;
        } else {
            etBrand.setError(null);
        }

        if (model.isEmpty()) {
            etModel.setError("Cannot keep empty");
            valid = false;
        } else {
            etModel.setError(null);
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        // Outside the "done" state, back just closes the screen. In that state it sets
        // signup_process to "signup_otp" and opens Select_payment_method before finishing.
        if (!Constant.signup_process.equals("done")) {
            this.finish();
        } else {
            Intent i=new Intent(this,Select_payment_method.class);
            Constant.signup_process="signup_otp";
            startActivity(i);
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so CONTINUE is the only way on:
     * it starts MainActivity and finishes the given activity.
     */
    public static void welcome_alert(final Activity context) {
        String msg = "Now find, book and pay for parking instantly";
        new AlertDialog.Builder(context)
                .setTitle("All done! You\u2019re good to go")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i=new Intent(context,MainActivity.class);
                        context.startActivity(i);
                        context.finish();
                    }
                }).show();
    }
}
