/*
 * Summary screen for a finished booking, filled from the shared Constant.booking_model: onCreate
 * sets payment, car, spot, times and prices, choosing valet or parking labels by
 * Constant.app_type, then stops Polling_service and clears stored session data. The OK button
 * opens a rating dialog whose submit starts Rating_Task or Valet_rating_Task, both reporting back
 * to onTaskCompleted. A null result there resets the app state, saves it, restores MainActivity's
 * static search views and map gestures, and finishes; back presses are ignored, and finish is
 * called from onTaskCompleted alone.
 */
package io.talradex.customer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Rating_Task;
import io.talradex.customer.asynctasks.Valet_rating_Task;
import io.talradex.customer.fragments.Ratings;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.States;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class Billing_card extends AppCompatActivity implements Utils.OnTaskCompleted {
    TextView pay_status, car_no, spot_name, total_dur, amt, intime, outtime, spot_price, inc_price, valet_zone, checkin_lable, checkout_lable;
    /**
     * Set true once a rating completes with a null result in onTaskCompleted; this class never
     * sets it back to false.
     */
    public static boolean session_end=false;
    /**
     * rateDialog holds the main rating dialog and subdialog the low-rating follow-up;
     * onTaskCompleted dismisses both.
     */
    Dialog rateDialog, subdialog;
    Button ok;
    private String blockCharacterSet = "~#^|$%&*!";
    /**
     * Drops an insertion only when the whole inserted text is a substring of blockCharacterSet:
     * typing "#" gives source "#", contains is true, and "" replaces it, while a pasted "a#" is
     * not a substring, so returning null keeps it unchanged.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_card);
        Localytics.tagScreen("Summary Card");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_text=(TextView)toolbar.findViewById(R.id.textView124);
        pay_status = (TextView) findViewById(R.id.textView83);
        car_no = (TextView) findViewById(R.id.textView88);
        spot_name = (TextView) findViewById(R.id.textView90);
        total_dur = (TextView) findViewById(R.id.textView92);
        intime = (TextView) findViewById(R.id.textView96);
        outtime = (TextView) findViewById(R.id.textView97);
        amt = (TextView) findViewById(R.id.textView99);
        spot_price = (TextView) findViewById(R.id.brate);
        inc_price = (TextView) findViewById(R.id.irate);
        valet_zone=(TextView)findViewById(R.id.valet_zone);
        checkin_lable=(TextView)findViewById(R.id.checkin_lable);
        checkout_lable=(TextView)findViewById(R.id.checkout_lable);
        ok=(Button)findViewById(R.id.button3);


        Constant.arr_history = null;
        Utils.save_data("base", "");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ratings.session_id=Constant.booking_model.getSession_id();
                Ratings.type="talradex";
                rate("talradex",Constant.booking_model.getSession_id());
            }
        });

        // Only a payment mode equal to "Cash", ignoring case, shows the cash label; any other
        // value, including empty, shows the wallet label.
        if (Constant.booking_model.getPayment_mode().equalsIgnoreCase("Cash")) {
            pay_status.setText("CASH TO PAY");
            pay_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
        } else {
            pay_status.setText("PAID VIA WALLET");
            pay_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);
        }

        // Valet bookings put the pickup and return addresses on a second line under each time; any
        // other app type shows the times only.
        if (Constant.app_type== App_type.VALET)
        {
            toolbar_text.setText("Valet Summary");
            valet_zone.setText("Valet zone");
            checkin_lable.setText("Pickup");
            checkout_lable.setText("Return");
            intime.setText(Constant.booking_model.getIntime()+"\n"+Constant.booking_model.getAddress1());
            outtime.setText(Constant.booking_model.getOuttime()+"\n"+Constant.booking_model.getAddress2());

        }
        else
        {
            toolbar_text.setText("Parking Summary");
            valet_zone.setText("Parked at");
            checkin_lable.setText("Checkin");
            checkout_lable.setText("Checkout");
            intime.setText(Constant.booking_model.getIntime());
            outtime.setText(Constant.booking_model.getOuttime());
        }
        car_no.setText(Constant.booking_model.getCar_no());
        spot_name.setText(Constant.booking_model.getName());
        total_dur.setText(Constant.booking_model.getTotal_dur());
        // Amounts are shown as a rupee sign followed by the model's value, with no number
        // formatting.
        amt.setText("₹ "+Constant.booking_model.getTotal_amt());
        spot_price.setText("₹ "+Constant.booking_model.getPer_hour_price());
        inc_price.setText("₹ "+Constant.booking_model.getInc_price());
        // The polling service is stopped and the stored session data is cleared; the booking_model
        // read above is left in place.
        stopService(new Intent(this, Polling_service.class));
        resetdata();

    }

    /**
     * Opens the rating dialog for the session id. App type TALRADEX gets a star rating with
     * comment sent as {type, id, rating, comment} to Rating_Task; every other type, VALET
     * included, gets the driver rating dialog sent through Valet_rating_Task as {id, rating,
     * comment, target}.
     */
    private void rate(final String type,final String id) {
        if (Constant.app_type== App_type.TALRADEX) {
            rateDialog = new Dialog(Billing_card.this);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.fragment_ratings_dialog);
            final EditText comment = (EditText) rateDialog.findViewById(R.id.input_comment);
            final RatingBar rating = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
            comment.setFilters(new InputFilter[]{filter});
            Button dialogButton = (Button) rateDialog.findViewById(R.id.bConfirmRating);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _comment = comment.getText().toString();
                    // RatingBar.getRating returns a float, so a four-star rating is sent as "4.0".
                    new Rating_Task(Billing_card.this, Billing_card.this, -1).execute(new String[]{type, id, "" + rating.getRating(), _comment});
                }
            });
            rateDialog.show();

        } else {
            rateDialog = new Dialog(Billing_card.this);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.valet_rating_dialog);
            final CircleImageView driver1_photo= (CircleImageView) rateDialog.findViewById(R.id.imageView9);
            final CircleImageView driver2_photo=(CircleImageView)rateDialog.findViewById(R.id.imageView10);
            final TextInputEditText comment = (TextInputEditText) rateDialog.findViewById(R.id.input_comment);
            final RatingBar rating = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
            comment.setFilters(new InputFilter[]{filter});
            Button dialogButton = (Button) rateDialog.findViewById(R.id.bConfirmRating);

            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, final float v, boolean b) {
                    // Each change to a rating below 3 builds a new follow-up dialog in place of
                    // the one shown before. onTaskCompleted dismisses the one left.
                    if (v<3)
                    {
                        if(subdialog!=null)
                            subdialog.dismiss();
                        subdialog=new Dialog(Billing_card.this);
                        subdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        subdialog.setContentView(R.layout.low_rating_dialog);
                        final RadioButton pickup=(RadioButton)subdialog.findViewById(R.id.radioButton12);
                        final RadioButton dropoff=(RadioButton)subdialog.findViewById(R.id.radioButton13);
                        final EditText comment=(EditText)subdialog.findViewById(R.id.editText4);
                        comment.setFilters(new InputFilter[]{filter});
                        Button dialogButton = (Button)subdialog.findViewById(R.id.button14);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String _comment = comment.getText().toString();
                                if(pickup.isChecked())
                                {
                                    // The target follows the radio choice: pickup sends "first",
                                    // dropoff "second", and no choice "both"; v is the rating that
                                    // opened this follow-up, e.g. 2.0 is sent as "2.0".
                                    new Valet_rating_Task(Billing_card.this,Billing_card.this).execute(new String[]{id, "" + v, _comment,"first"});
                                }
                                else if(dropoff.isChecked())
                                {
                                    new Valet_rating_Task(Billing_card.this,Billing_card.this).execute(new String[]{id, "" + v, _comment,"second"});
                                }
                                else
                                {
                                    new Valet_rating_Task(Billing_card.this,Billing_card.this).execute(new String[]{id, "" + v, _comment,"both"});
                                }
                            }
                        });
                        subdialog.show();
                    }
                }
            });
            // The main confirm always sends target "both" with the bar's current rating,
            // independent of any follow-up dialog.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _comment = comment.getText().toString();
                    new Valet_rating_Task(Billing_card.this,Billing_card.this).execute(new String[]{id, "" + rating.getRating(), _comment,"both"});
                }
            });
            // Each driver photo is decoded in its own try block, so a failure on the first still
            // lets the second load; a failed image keeps the layout's default and the stack trace
            // is printed.
            try
            {
                if (Constant.driver_model1 != null) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), Utils.string_to_bitmap(Constant.driver_model1.getImage(),Billing_card.this));
                    circularBitmapDrawable.setCircular(true);
                    driver1_photo.setImageDrawable(circularBitmapDrawable);


                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                if(Constant.driver_model2!=null)
                {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), Utils.string_to_bitmap(Constant.driver_model2.getImage(),Billing_card.this));
                    circularBitmapDrawable.setCircular(true);
                    driver2_photo.setImageDrawable(circularBitmapDrawable);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // hide the second driver's photo when the same driver handled both legs
            if(Constant.driver_model1!=null && Constant.driver_model2!=null && Constant.driver_model1.getDriver_id().equals(Constant.driver_model2.getDriver_id()))
            {
                driver2_photo.setVisibility(View.GONE);
            }
            rateDialog.show();
        }

    }


    @Override
    public void onTaskCompleted(String result) {
        if (result == null) {
            if(subdialog!=null)
                subdialog.dismiss();
            rateDialog.dismiss();
            // Valet returns to ETA_REQUESTED with MainActivity's toolbar title reset; other types
            // return to FRESH. save_state runs after this choice so the new state is the one
            // persisted.
            if (Constant.app_type== App_type.VALET) {
                Constant.state=States.ETA_REQUESTED;
                MainActivity.toolbar_text.setText("Request for Valet");
            } else
                Constant.state=States.FRESH;
            Utils.save_state();
            session_end=true;
            MainActivity.rlsearch.setVisibility(View.VISIBLE);
            MainActivity.toggle_layout_ll.setVisibility(View.VISIBLE);
            // finish() does not return early, so the MainActivity map settings below still run in
            // this call, re-enabling scroll and zoom and zeroing the padding.
            finish();
            MainActivity.mMap.getUiSettings().setScrollGesturesEnabled(true);
            MainActivity.mMap.getUiSettings().setZoomGesturesEnabled(true);
            MainActivity.mMap.setPadding(0, 0, 0, 0);
        } else {
            Toast.makeText(Billing_card.this, "Try once again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {

    }
    /**
     * Clears the stored session: session_id is saved as "", the valet timer returns to "00:00:00",
     * and each model is nulled and saved as Gson's serialization of null, the string "null".
     */
    private void resetdata()
    {
        Constant.valet_time_diff="00:00:00";
        Utils.save_data("session_id", "");
        Constant.session_active_model = null;
        Utils.save_data("session_active_model", Constant.getGson().toJson(Constant.session_active_model));
        Constant.session_rating_model = null;
        Utils.save_data("session_rating_model", Constant.getGson().toJson(Constant.session_rating_model));
        Constant.current_spot = null;
        Utils.save_data("current_spot", Constant.getGson().toJson(Constant.current_spot));
    }

}
