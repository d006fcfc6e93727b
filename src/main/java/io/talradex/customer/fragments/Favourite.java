/*
 * Lists the user's favourite spots and refreshes them from the server. Any list already in the
 * static spot_details is shown at once, then Get_favourite_task runs with "1", and onTaskCompleted
 * parses its JSON result into a new spot_details and adapter. A swipe refresh sends the same
 * request again.
 */
package io.talradex.customer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_fav_adapter;
import io.talradex.customer.asynctasks.Get_favourite_task;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

public class Favourite extends Fragment implements Utils.OnTaskCompleted,SwipeRefreshLayout.OnRefreshListener {

    ListView lv;
    Custom_fav_adapter adapter;
    public static boolean plot_fav = false;
    /**
     * The favourite tapped last; MainActivity plots it when plot_fav is set.
     */
    public static Spot_details fav_spot;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static, so the last loaded list outlives this fragment and fills the view right away in
     * onCreateView before the fresh request returns.
     */
    public static ArrayList<Spot_details> spot_details ;


    public Favourite() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_tickets,container , false);
        lv = (ListView) v.findViewById(R.id.listView4);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        if(spot_details!=null)
        {
            adapter = new Custom_fav_adapter(getActivity(), spot_details);
            lv.setAdapter(adapter);

        }
        // The result arrives later through onTaskCompleted on this fragment.
        new Get_favourite_task(getActivity(), this).execute("1");


        return v;
    }


    @Override
    public void onRefresh() {
        // execute returns without waiting for the task, so the refresh indicator is cleared here,
        // before onTaskCompleted runs.
        swipeRefreshLayout.setRefreshing(true);
        new Get_favourite_task(getActivity(), this).execute("1");
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onTaskCompleted(final String result) {
        // A null result, or any result containing "Error", goes to the toast. Malformed JSON is
        // caught and logged, and the shown list is left as it was.
        if(result!=null&&!result.contains("Error")) {

            try {

                spot_details = Constant.getGson().fromJson(result, new TypeToken<ArrayList<Spot_details>>() {}.getType());
                adapter = new Custom_fav_adapter(getActivity(), spot_details);
                lv.setAdapter(adapter);


            } catch (JsonSyntaxException e) {
                e.printStackTrace();

            }
        }
        else {
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();

        }
    }



}
