/*
 * Lists the user's cars from the shared Constant.arr_car in a single-choice list, fetching with
 * Get_all_cars_Task when that list is null and on swipe refresh. After a fetch in onTaskCompleted
 * and on each onResume, entries whose id equals Constant.car_id are checked; if none matches,
 * car_model is cleared and car_id is set and saved as -1, except while the first fetch runs. The
 * add button and edit_car both open Car_form, with Constant.add set to true or false respectively.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_Car_adapter;
import io.talradex.customer.asynctasks.Get_all_cars_Task;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

public class CarList extends AppCompatActivity implements Utils.OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener {
    FloatingActionButton bAddParking;
    public static boolean online_sync = true;
    static ListView listView;
    /**
     * Taken from the "from" intent extra in onCreate, defaulting to "new"; "card" with cars
     * present leaves the add button as the layout sets it.
     */
    public static String from = "new";
    /**
     * Reset to false on every onResume.
     */
    public static boolean was_selected = false;
    /**
     * -1 means no car in arr_car matches Constant.car_id.
     */
    int selectedPosition = -1;
    // True while the first visit's fetch fills the empty list: onResume then keeps the selection.
    boolean fetching = false;
    Custom_Car_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);
        Localytics.tagScreen("Car List");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = (TextView) toolbar.findViewById(R.id.textView124);
        textView.setText("My Cars");
        from = getIntent().getStringExtra("from");
        if (from == null) from = "new";
        bAddParking = (FloatingActionButton) findViewById(R.id.bAddParking);
        listView = (ListView) findViewById(R.id.lvCar);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The add button is hidden only when opened from "card" with a non-empty car list.
        if (!from.equals("card") || Constant.arr_car == null || Constant.arr_car.size() <= 0)
        {
            bAddParking.setVisibility(View.VISIBLE);
        }

        bAddParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CarList.this, Car_form.class);
                Constant.add = true;
                startActivity(i);
            }
        });
        // Only a visit with no cached list fetches; the empty list created first gives the adapter
        // and onResume's loop a non-null list while the task runs.
        if (Constant.arr_car == null) {
            Constant.arr_car = new ArrayList<Car_Model>();
            fetching = true;
            new Get_all_cars_Task(this, this).execute();
        }

        adapter = new Custom_Car_adapter(this, Constant.arr_car);
        listView.setAdapter(adapter);
    }
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        new Get_all_cars_Task(this, this).execute();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * position must index Constant.arr_car, or get throws IndexOutOfBoundsException; the list
     * entry itself, not a copy, becomes Constant.car_model, and position and add=false are stored
     * before Car_form starts.
     */
    public static void edit_car(Activity context, int position) {
        Constant.car_model = new Car_Model();
        Constant.car_model = Constant.arr_car.get(position);
        Intent i = new Intent(context, Car_form.class);
        Constant.position = position;
        Constant.add = false;
        context.startActivity(i);
    }
    @Override
    public void onTaskCompleted(String result) {
        // fetching is cleared here, so later onResume calls may reset car_id when no entry
        // matches.
        adapter.notifyDataSetChanged();
        fetching = false;
        // Cars matching car_id are checked, and the last match sets selectedPosition. Other
        // entries are never unchecked.
        selectedPosition = -1;
        for (int i = 0; i < Constant.arr_car.size(); i++) {
            if (Constant.car_id == Constant.arr_car.get(i).getCar_id()) {
                Constant.arr_car.get(i).setIschecked(true);
                selectedPosition = i;

            }
        }
        // No match, such as a car_id absent from the fetched list, clears the selection both in
        // memory and in storage.
        if (selectedPosition == -1) {
            Constant.car_model = null;
            Constant.car_id = -1;
            Utils.save_data("car_id", "-1");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectedPosition = -1;
        for (int i=0;i<Constant.arr_car.size();i++)
        {
            if (Constant.car_id == Constant.arr_car.get(i).getCar_id()) {
                Constant.arr_car.get(i).setIschecked(true);
                selectedPosition=i;
            }
        }
        try {
            // Errors from the refresh are caught and printed so onResume continues.
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        was_selected = false;
        // Example: on the first visit arr_car is still empty, so nothing matches, but fetching is
        // true and the saved car_id survives until onTaskCompleted checks it against the fetched
        // cars.
        if (selectedPosition==-1 && !fetching) {
            Constant.car_model = null;
            Constant.car_id = -1;
            Utils.save_data("car_id", "-1");
        }
    }
}
