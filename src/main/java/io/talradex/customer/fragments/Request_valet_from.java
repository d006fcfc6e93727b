/*
 * Builds the bottom-sheet card for requesting a valet at the map's camera target, and handles the
 * card's action button, which either moves the camera to the nearest valet zone or sends a valet
 * request. The view references are static, so setBottomSheet_valet can redraw the card from other
 * classes, but only after onCreateView has filled them. Most state is shared through static fields
 * of Constant and MainActivity. A request must pass may_request, then runs Request_ValetTask with
 * code 12, and onTaskCompleted hands a success to _request_valet, which moves the app to the
 * requested state and swaps in Driver_detail_fragment. A past due is handled by checkbal, which
 * leads to dialogs that withdraw the due, add money or open Paytm sign-in.
 */
package io.talradex.customer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.localytics.android.Localytics;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.talradex.customer.R;
import io.talradex.customer.activities.CarList;
import io.talradex.customer.activities.Check_Balance;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.activities.Paymode_selection;
import io.talradex.customer.activities.Paytm_integration;
import io.talradex.customer.asynctasks.Paytm_Add_fundsTask;
import io.talradex.customer.asynctasks.Paytm_manual_withdraw;
import io.talradex.customer.asynctasks.Request_ValetTask;
import io.talradex.customer.models.Distance_model;
import io.talradex.customer.models.States;
import io.talradex.customer.models.Valet_zone_Model;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the request, withdrawal and add-money tasks come back through onTaskCompleted, since
 * this fragment is passed to each task as its listener.
 */
public class Request_valet_from extends Fragment implements Utils.OnTaskCompleted {

    public Request_valet_from() {
        // Required empty public constructor
    }

    /**
     * These views are static and shared by every instance, so each call to onCreateView replaces
     * them with the newest inflated view's widgets.
     */
    static FloatingActionButton park_fab1;
    static LinearLayout status_layout;
    static LinearLayout hours_layout;
    static TextView spot_name, time_away, status, timelot, price_hr, price, car_name, paytm_bal, fab_lable, rate_card;
    public static SmoothProgressBar progress_bar;
    static ProgressBar progressBar;
    /**
     * Holds the most recent alert shown by this class, whether for being too far, a past due,
     * sign-in or a low balance.
     */
    static Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.new_bottom_sheet_linear, container, false);
        progress_bar = (SmoothProgressBar) view.findViewById(R.id.smoothprogressbar);
        spot_name = (TextView) view.findViewById(R.id.textView102);
        time_away = (TextView) view.findViewById(R.id.textView103);
        status = (TextView) view.findViewById(R.id.textView106);
        timelot = (TextView) view.findViewById(R.id.textView107);
        price = (TextView) view.findViewById(R.id.textView112);
        price_hr = (TextView) view.findViewById(R.id.hr);
        paytm_bal = (TextView) view.findViewById(R.id.textView111);
        car_name = (TextView) view.findViewById(R.id.textView109);
        rate_card = (TextView) view.findViewById(R.id.textView129);
        fab_lable = (TextView) view.findViewById(R.id.textView122);
        status_layout = (LinearLayout) view.findViewById(R.id.layout_status);
        hours_layout = (LinearLayout) view.findViewById(R.id.layout_hours);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        park_fab1 = (FloatingActionButton) view.findViewById(R.id.fab1);
        // The button reads its current label to choose between moving to the nearest zone and
        // sending a request.
        park_fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lifts every StrictMode thread restriction on the main thread from here on, not
                // only for this click. The condition holds on all API levels above 9.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                try {
                    // SphericalUtil returns metres, so the pin (the camera target) must lie closer
                    // to the user's own location than MainActivity.USER_DISTANCE_FROM_REQUEST.
                    // Otherwise the Too Far dialog is shown.
                    if (SphericalUtil.computeDistanceBetween(MainActivity.mMap.getCameraPosition().target, MainActivity.user_location) < MainActivity.USER_DISTANCE_FROM_REQUEST) {
                        // outside any valet zone the button moves to the nearest one
                        if (fab_lable.getText().toString().replace("\n", " ").equals("GO TO VALET ZONE NEARBY")) {
                            // Newlines are replaced with spaces first, so the label still matches
                            // when it is stored or shown over two lines.
                            get_closest_valet_zone();
                        } else if (may_request()) {
                            // Called before the params are built, because params[3] reads
                            // Constant.car_model.
                            Utils.getCarModelfromid(Constant.car_id);
                            // Fixed positions: pin latitude and longitude, zone id, car id, pay
                            // mode string, customer id, IP address, Paytm access token, Paytm
                            // phone, then the user's latitude and longitude.
                            String params[] = new String[11];
                            params[0] = "" + MainActivity.mMap.getCameraPosition().target.latitude;
                            params[1] = "" + MainActivity.mMap.getCameraPosition().target.longitude;
                            params[2] = "" + Constant.current_valet_zone.zone_id;
                            params[3] = "" + Constant.car_model.getCar_id();
                            params[4] = Utils.getpaymode(Constant.paymode);
                            params[5] = Utils.get_saved_data("cust_id");
                            params[6] = Utils.get_ip_address(getActivity());
                            params[7] = Utils.get_saved_data("access_token");
                            params[8] = Utils.get_saved_data("paytm_phone");
                            params[9] = "" + MainActivity.user_location.latitude;
                            params[10] = "" + MainActivity.user_location.longitude;
                            // The 12 matches case 12 in onTaskCompleted, where a successful
                            // request is finished.
                            new Request_ValetTask(MainActivity.activity, Request_valet_from.this, 12).execute(params);
                        }
                    } else {
                        // Not cancelable, so only the Understood button closes it.
                        dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Too Far")
                                .setMessage("You are too far away from the request point. Please come closer and try again")
                                .setCancelable(false)
                                .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    // Any exception on this path ends here. For example, a null
                    // Constant.current_valet_zone or Constant.car_model throws when the params are
                    // built, and so does an unparsable cached Paytm balance inside may_request.
                    Toast.makeText(getActivity(), "Please add car and select payment mode", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn on each return too, so the card shows a car or pay mode chosen meanwhile.
        setBottomSheet_valet(Constant.current_valet_zone);
    }

    /**
     * The checks before a valet request, made before a spot booking from the map too
     * (MainActivity): a past due goes to checkbal(); otherwise a car and a pay mode are needed, and
     * Paytm needs a login and a balance of 200. True when the request may go on; otherwise the
     * user has been told.
     */
    public boolean may_request() {
        // Any nonzero due, positive or negative, skips the car and pay-mode checks and goes to
        // checkbal.
        if (Constant.user_model.getDue() == 0) {
            // make sure car is added and paymode is selected
            if (Constant.car_id != -1 && Constant.paymode != -1) {

                // paytm needs a login and a minimum balance of 200
                if (Constant.paymode == 0 && Utils.get_saved_data("access_token").equals("")) {
                    Toast.makeText(getActivity(), "Please login to Paytm account", Toast.LENGTH_SHORT).show();
                } else if (Constant.paymode == 0 && Double.parseDouble(Utils.get_saved_data("paytm_balance")) < 200) {
                    Toast.makeText(getActivity(), "Please add minimum balance of ₹ 200", Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            } else {
                // Names whichever of the two is missing, or both when neither is set (-1 marks
                // unset).
                if (Constant.car_id == -1 && Constant.paymode == -1) {
                    Toast.makeText(getActivity(), "Please add car and select payment mode", Toast.LENGTH_SHORT).show();
                } else if (Constant.car_id == -1) {
                    Toast.makeText(getActivity(), "Please add car", Toast.LENGTH_SHORT).show();
                } else if (Constant.paymode == -1) {
                    Toast.makeText(getActivity(), "Please select payment mode", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            //user have due, check if valid
            checkbal();
        }
        // Also reached after checkbal, so paying or adding money from its dialogs does not resume
        // the request; the button has to be pressed again.
        return false;
    }

    public static final int cancel_parking_task = 1;
    public static final int start_my_meter = 5;
    public static int task_type = -1;
    public static Fragment newFragment;

    @Override
    public void onTaskCompleted(String result) {
        // Dispatches on MainActivity.task_type, not on the fields declared in this class. 12 is
        // the valet request started from the FAB, 102 is the due withdrawal started from
        // due_dialog and 103 the add-money order of low_bal_dialog.
        switch (MainActivity.task_type) {
            case 12:
                // Only the exact string "request_valet" counts as success. Null or any other
                // result shows the no-drivers toast.
                if (result != null && result.equals("request_valet")) {

                    // Runs before the analytics map is built, and that map also reads
                    // Constant.driver_model1 for the driver name and session id.
                    _request_valet();

                    //Flurry
                    Map<String, String> articleParams = new HashMap<String, String>();
                    // The same map is logged to both Flurry and Localytics under the same event
                    // name.
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("valet zone", Constant.current_valet_zone.zone_name);
                    articleParams.put("driver name", Constant.driver_model1.getDriver_name());
                    articleParams.put("session id", Constant.driver_model1.getValet_session_id());
                    FlurryAgent.logEvent("[v] Valet_requested", articleParams);

                    //localytics
                    Localytics.tagEvent("[v] Valet_requested", articleParams);
                } else {
                    Toast.makeText(getActivity(), "No drivers available nearby. Please try again later", Toast.LENGTH_SHORT).show();
                }
                break;

            case 102:
                if (result != null) {
                    // Any non-null result counts as success. The due is cleared and the user model
                    // is saved as JSON under k_user_data.
                    Constant.user_model.setDue(0);
                    Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
                    Toast.makeText(getActivity(), "Due amount successfully debited", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Error in withdraw api", Toast.LENGTH_SHORT).show();
                }

                break;

            case 103:
                // the add-money order is paid on the wallet screen
                if (result != null) {
                    // Any non-null result opens Check_Balance.
                    startActivity(new Intent(getActivity(), Check_Balance.class));
                } else {
                    Toast.makeText(getActivity(), "Error in add money", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    private void _request_valet() {
        // Switches the map screen from choosing a pin to following a booked session: the toolbar,
        // markers, state, car and pay mode all come from Constant.driver_model1.
        MainActivity.toolbar_text.setText("Go to pin location");
        MainActivity.toggle_layout_ll.setVisibility(View.INVISIBLE);

        // store state and session id in local storage
        Constant.state = States.VALET_REQUESTED;
        Utils.save_state();
        // The session id from the driver model is saved alongside the state.
        Utils.save_data("session_id", Constant.driver_model1.getValet_session_id());

        // The drawer is unlocked, and the hamburger icon replaces the up arrow.
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.toggle.setDrawerIndicatorEnabled(true);
        // The walking marker is placed at the driver model's geo_x and geo_y. The reference is
        // kept in MainActivity so other screens can move or remove it.
        MainActivity.session_marker = MainActivity.mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Constant.driver_model1.getGeo_x(),
                        Constant.driver_model1.getGeo_y()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_walking)));
        // Pin coordinates arrive as strings and are parsed to doubles. The marker icon is the ETA
        // board drawable with the saved "eta" text drawn on it.
        MainActivity.pin_location_marker = MainActivity.mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(Constant.driver_model1.getPin_x()), Double.parseDouble(Constant.driver_model1.getPin_y())))
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.writeTextOnDrawable2(getActivity(), R.drawable.ic_eta_board, Utils.get_saved_data("eta")))));
        // The current zone is looked up from the session's zone id rather than from the pin just
        // dragged.
        MainActivity.get_current_valet_zone(Constant.driver_model1.getValet_zone_id());

        //animate to pin location marker
        MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLng(MainActivity.pin_location_marker.getPosition()));
        // change the state and bottom sheet
        MainActivity.rlsearch.setVisibility(View.INVISIBLE);
        Constant.state = States.VALET_REQUESTED;
        MainActivity.ivMarker.setVisibility(View.INVISIBLE);
        Utils.save_state();

        // retrive car and paymode
        Utils.getCarModelfromid(Constant.driver_model1.getCar_id());
        Constant.paymode = Utils.getpaymodeid(Constant.driver_model1.getPaymode());
        // Poll_service_valet is started here.
        getActivity().startService(new Intent(getActivity(), Poll_service_valet.class));
        Fragment newFragment = new Driver_detail_fragment();
        FragmentTransaction ft = getActivity()
                .getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.pull_up_from_bottom,
                R.anim.push_out_to_bottom);
        // The new content replaces whatever fragment is in the bottom sheet, with a slide-up
        // animation in and a slide-down animation out.
        ft.replace(R.id.design_bottom_sheet, newFragment).commit();
    }

    /**
     * Shows a non-cancelable alert whose OK button also stops Polling_service, using the
     * fragment's current activity rather than mActivity.
     */
    public void show_dialog(Activity mActivity, String title, String message) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().stopService(new Intent(getActivity(), Polling_service.class));
                    }
                }).show();
    }

    /**
     * With a null model, the card shows the out-of-zone state, and its action label becomes the
     * text the button click checks for. With a model, the card shows the zone, its hours and
     * price, the chosen car and the pay mode, and the car and pay-mode rows open their pickers.
     */
    public static void setBottomSheet_valet(final Valet_zone_Model model) {
        if (model == null) {
            spot_name.setText("Out of zone");
            time_away.setText("Please select pickup inside valet zone");
            status.setText("N/A");
            timelot.setText("N/A");
            // This exact text is what the button click compares against to decide on moving to the
            // nearest zone.
            fab_lable.setText("GO TO VALET ZONE NEARBY");
            status_layout.setVisibility(View.INVISIBLE);
            hours_layout.setVisibility(View.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                park_fab1.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.ic_near_me_white_24dp, MainActivity.activity.getTheme()));

            } else {
                park_fab1.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.ic_near_me_white_24dp));
            }

            try {
                price.setText("");
                price_hr.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty listener replaces any earlier one, so tapping the rate card does nothing
            // while out of zone.
            rate_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        } else {
            fab_lable.setText("REQUEST VALET");
            spot_name.setText(model.zone_name);
            status_layout.setVisibility(View.VISIBLE);
            hours_layout.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                park_fab1.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.fab_request_valet, MainActivity.activity.getTheme()));

            } else {
                park_fab1.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.fab_request_valet));
            }

            try {
                // Refreshes Constant.car_model from Constant.car_id before the car row is drawn
                // below. A failure is only printed.
                Utils.getCarModelfromid(Constant.car_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pay mode 0 is Paytm, 1 is cash, and any other value asks the user to select. For
            // Paytm with no token, the row asks for verification. Otherwise it shows the cached
            // balance, or a spinner while the balance is empty.
            if (Constant.paymode == 0) {
                if (Utils.get_saved_data("access_token").equals("")) {
                    progressBar.setVisibility(View.GONE);
                    paytm_bal.setVisibility(View.VISIBLE);
                    paytm_bal.setText("VERIFY Paytm");
                } else {
                    if (!Utils.get_saved_data("paytm_balance").equals("")) {
                        progressBar.setVisibility(View.GONE);
                        paytm_bal.setVisibility(View.VISIBLE);
                        paytm_bal.setText("₹ " + Utils.get_saved_data("paytm_balance"));
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        paytm_bal.setVisibility(View.GONE);
                        paytm_bal.setText("Checking...");
                        paytm_bal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // Set image
                    paytm_bal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);
                }

            } else if (Constant.paymode == 1) {
                paytm_bal.setText("CASH");
                progressBar.setVisibility(View.GONE);
                paytm_bal.setVisibility(View.VISIBLE);
                paytm_bal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
            } else {
                progressBar.setVisibility(View.GONE);
                paytm_bal.setVisibility(View.VISIBLE);
                paytm_bal.setText("SELECT PAYMENT");
                paytm_bal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (Constant.car_model != null){
                // Only the last four characters of the licence are shown, so "KA01AB1234" shows as
                // "1234". A licence shorter than four characters makes substring throw, and
                // nothing here catches it.
                car_name.setText(Constant.car_model.getCar_brand()+" "+
                        Constant.car_model.getModel()+"\n"+Constant.car_model.getLisence().substring(Constant.car_model.getLisence().length()-4));
            }else {
                // With no chosen car, the row reads SELECT CAR if the car list has entries, and
                // ADD CAR if the list is null or empty.
                if (Constant.arr_car != null && Constant.arr_car.size() > 0) {
                    car_name.setText("SELECT CAR");
                } else {
                    car_name.setText("ADD CAR");
                }
            }

            car_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // new_user is cleared before opening CarList, and the "from" extra tells it
                    // the card opened it.
                    Constant.new_user = false;
                    Intent i = new Intent(MainActivity.activity, CarList.class);
                    i.putExtra("from", "card");
                    MainActivity.activity.startActivity(i);
                }
            });

            paytm_bal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Paymode_selection; onResume redraws the card when the user returns.
                    Constant.new_user = false;
                    Intent i = new Intent(MainActivity.activity, Paymode_selection.class);
                    MainActivity.activity.startActivity(i);
                }
            });

            time_away.setText("Valet zone");
            status.setText("Available");
            // Shown as "available_from - available_till", exactly as the zone model holds them.
            timelot.setText(model.available_from + " - " + model.available_till);
            try {
                // "₹" and the raw price form the text, and "/hr" goes in the separate view beside
                // it.
                price.setText("₹" + model.price);
                price_hr.setText("/hr");
            } catch (Exception e) {
                e.printStackTrace();
            }
            rate_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rate card is shown with a null argument.
                    MainActivity.show_rate_card(null);
                }
            });
        }

    }

    /**
     * Both a cached Paytm balance and a token are needed, or the user is asked to sign in. The
     * balance must reach 200 plus the due: with a due of 50 it must be at least 250.
     */
    private void checkbal() {
        if (!Utils.get_saved_data("paytm_balance").equals("") && !Utils.get_saved_data("access_token").equals("")) {
            // The comparison is inclusive, so a balance of exactly 200 plus the due is enough.
            if (Double.parseDouble(Utils.get_saved_data("paytm_balance")) >= (200 + Constant.user_model.getDue())) {
                //balance present, show due dialog
                due_dialog();
            } else {
                //balance does not cover due plus 200, show low bal dialog
                low_bal_dialog();
            }
        } else {
            //user not signed in paytm
            sign_in_for_due();
        }
    }

    /**
     * Not cancelable. Pay Due starts Paytm_manual_withdraw with code 102, which matches case 102
     * in onTaskCompleted, where the due is cleared.
     */
    private void due_dialog() {
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Past Due")
                .setMessage("Something went wrong while we were processing your payment method. Before you can book again you must settle the balance by paying ₹ " + Constant.user_model.getDue() + " Due amount")
                .setCancelable(false)
                .setPositiveButton("Pay Due", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        new Paytm_manual_withdraw(getActivity(), Request_valet_from.this, 102).execute();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Pay Due here opens Paytm_integration with request code 101 for the user to sign in.
     */
    private void sign_in_for_due() {
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Past Due")
                .setMessage("Please login and Add ₹ " + Constant.user_model.getDue() + " to pay for your last trip and meet the minimum balance to book again")
                .setCancelable(false)
                .setPositiveButton("Login into Paytm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent i = new Intent(getActivity(), Paytm_integration.class);
                        startActivityForResult(i, 101);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Offers three choices. Add Money adds what the balance lacks of 200 plus the due, in whole
     * rupees, directly; Change opens that amount editable first, and Cancel closes.
     */
    private void low_bal_dialog() {
        // Rounded up to whole rupees. With a due of 50 and a balance of 120.4, 200 + 50 - 120.4 =
        // 129.6, which rounds up to 130.0. The message shows "130.0" because a double is joined
        // into the text.
        final double amount = Math.ceil(200 + Constant.user_model.getDue() - Double.parseDouble(Utils.get_saved_data("paytm_balance")));
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Low balance")
                .setMessage("Add ₹ " + amount + " to pay for your last trip and meet the minimum balance to book again")
                .setCancelable(false)
                .setPositiveButton("Add Money", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // Requests exactly that amount from the saved Paytm account.
                        String params[] = new String[]{Utils.get_saved_data("access_token"), "" + amount, Utils.get_saved_data("cust_id")};
                        new Paytm_Add_fundsTask(getActivity(), Request_valet_from.this).execute(params);
                    }
                }).setNeutralButton("Change", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The first dialog is dismissed before the edit dialog opens, so only one
                        // is on screen at a time.
                        dialog.dismiss();
                        // Opens the edit dialog prefilled with that amount and the current
                        // cached balance. The cursor is placed at the end of the amount.
                        final Dialog fund_dialog = new Dialog(getActivity());
                        fund_dialog.setContentView(R.layout.edit_fund_dialog);
                        final EditText fund = (EditText) fund_dialog.findViewById(R.id.editText3);
                        // The prefilled text is the double's string form, such as "130.0".
                        fund.setText("" + amount);
                        fund.setSelection(fund.getText().length());
                        TextView balance = (TextView) fund_dialog.findViewById(R.id.textView8);
                        balance.setText("₹ " + Utils.get_saved_data("paytm_balance"));

                        Button dialogButton = (Button) fund_dialog.findViewById(R.id.button2);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Map<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("Username", Constant.user_model.getName());
                                articleParams.put("Add paytm fund clicked", Utils.getcurrenttime());
                                FlurryAgent.logEvent("Paytm", articleParams);

                                //localytics
                                Localytics.tagEvent("Add Payment", articleParams);

                                // The typed text is sent as it stands, as a string, together with
                                // the saved token and customer id.
                                String params[] = new String[]{Utils.get_saved_data("access_token"), fund.getText().toString(), Utils.get_saved_data("cust_id")};
                                new Paytm_Add_fundsTask(getActivity(), Request_valet_from.this).execute(params);
                                // The edit dialog closes after the task is started.
                                fund_dialog.dismiss();
                            }
                        });
                        fund_dialog.show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Moves the map and the card to the valet zone nearest the camera target. Zones are ranked by
     * great-circle distance from the target, and the first one is chosen.
     */
    public void get_closest_valet_zone() {
        try {
            List<Distance_model> distances = new ArrayList<>();
            for (int i = 0; i < Constant.arr_valet_zone.size(); i++) {
                double distance = SphericalUtil.computeDistanceBetween(MainActivity.mMap.getCameraPosition().target, new LatLng(Constant.arr_valet_zone.get(i).geo_x, Constant.arr_valet_zone.get(i).geo_y));
                // Each distance is stored with the zone id as a string, so zones can be matched
                // again after sorting.
                distances.add(new Distance_model(distance, Constant.arr_valet_zone.get(i).zone_id + ""));
            }

            // Sorts in ascending order of distance. Zones 800 m and 300 m away end up as 300 then
            // 800, so the 300 m zone is chosen.
            Collections.sort(distances, new Comparator<Distance_model>() {
                @Override
                public int compare(Distance_model o1, Distance_model o2) {
                    int returnVal = 0;
                    if (o1.getDistance() < o2.getDistance()) {
                        returnVal = -1;
                    } else if (o1.getDistance() > o2.getDistance()) {
                        returnVal = 1;
                    } else if (o1.getDistance() == o2.getDistance()) {
                        returnVal = 0;
                    }

                    return returnVal;
                }
            });

            for (int i = 0; i < Constant.arr_valet_zone.size(); i++) {
                // The zone id is held as a string in Distance_model and parsed back to match. With
                // an empty zone list, distances.get(0) throws and the catch below skips the move.
                if (Constant.arr_valet_zone.get(i).zone_id == Integer.parseInt(distances.get(0).getValet_zone_id())) {
                    Constant.current_valet_zone = Constant.arr_valet_zone.get(i);
                    break;
                }
            }
            // If no zone id matched, this uses whatever Constant.current_valet_zone already held.
            // A null value throws here and is caught below.
            MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.current_valet_zone.geo_x, Constant.current_valet_zone.geo_y), 16.0f));
            // Redraws the card, so the label changes from the nearby-zone text to REQUEST VALET.
            setBottomSheet_valet(Constant.current_valet_zone);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch as well, so the flag is cleared even when no zone could be reached.
        MainActivity.outofzone = false;

    }


}
