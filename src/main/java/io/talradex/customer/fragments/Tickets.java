/*
 * Shows a list of issue records fetched by Get_issue_history, parsed from JSON into Issue_model
 * objects and bound to the ListView through Custom_issue_adapter. A fetch starts when the
 * fragment's menu becomes visible while no list is held, and on every swipe-to-refresh. Results
 * come back through onTaskCompleted, which replaces both the list and the adapter. Tapping a row
 * opens its response text in a dialog.
 */
package io.talradex.customer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_issue_adapter;
import io.talradex.customer.asynctasks.Get_issue_history;
import io.talradex.customer.models.Issue_model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

public class Tickets extends Fragment implements Utils.OnTaskCompleted,
        SwipeRefreshLayout.OnRefreshListener {
    ListView lv;
    LinearLayout ll;
    /**
     * Stays null until the first successful parse. setMenuVisibility uses that null as its "not
     * loaded yet" test, and onItemClick indexes into this list by row position, which lines up
     * because the adapter is built from this same list.
     */
    ArrayList<Issue_model> arr_model;
    Custom_issue_adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public Tickets() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tickets, container, false);

        lv = (ListView) v.findViewById(R.id.listView4);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        ll = (LinearLayout) v.findViewById(R.id.ll);
        // Hidden at creation, and nothing in this class makes it visible again.
        ll.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The literal text "false" is treated as having no recorded response, so it gets a
                // toast instead of a dialog.
                if(!arr_model.get(position).getResponse().equals("false")) {
                    new AlertDialog.Builder(getActivity())
                    .setTitle("Response")
                    .setMessage(arr_model.get(position).getResponse())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
                }
                else {
                    Toast.makeText(getActivity(),getString(R.string.no_response_recorded) , Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {

            // Once a parse has succeeded, later visibility changes do not fetch again, and swipe
            // refresh is the only way to reload.
            if(arr_model==null) {
                new Get_issue_history(getActivity(),this).execute();
            }
        }
        super.setMenuVisibility(menuVisible);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }



    @Override
    public void onRefresh() {
        // The refreshing flag is set and cleared within this one call; onTaskCompleted never
        // touches it.
        swipeRefreshLayout.setRefreshing(true);
        new Get_issue_history(getActivity(),this).execute();
        swipeRefreshLayout.setRefreshing(false);
    }



    @Override
    public void onTaskCompleted(String val) {
        // A reply counts as data if it contains "status" anywhere, for example a JSON array whose
        // items carry a status key. Any other reply, such as "Error: timeout", is shown as it is
        // in a toast.
        if (val != null && val.contains("status")) {
            Utils.progress(getActivity(), 1);
            try {
                // Gson builds a fresh list from the whole reply, and the new adapter replaces the
                // old one, so rows are never merged.
                arr_model = Constant.getGson().fromJson(val,new TypeToken<ArrayList<Issue_model>>() {
                }.getType());

                adapter = new Custom_issue_adapter(getActivity(), arr_model);
                lv.setAdapter(adapter);
            } catch (JsonSyntaxException e) {
                // Malformed JSON keeps the previous list and adapter on screen, with a message.
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.error_in_fetching_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), val, Toast.LENGTH_SHORT).show();
        }
    }

}
