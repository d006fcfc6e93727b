/*
 * Shows issue records in a list using the same layout, fetch task and adapter as the ticket
 * screen. Loading starts when the menu first becomes visible with no list held, and on each
 * swipe-to-refresh. Replies arrive in onTaskCompleted, which parses them into Issue_model objects
 * and rebinds the list. This class differs in which reply it accepts as data and in how it treats
 * a row that has no response.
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

public class User_stats extends Fragment implements Utils.OnTaskCompleted,
        SwipeRefreshLayout.OnRefreshListener {
    ListView lv;
    LinearLayout ll;
    /**
     * Null until a reply parses. This null is the load trigger in setMenuVisibility, and the row
     * lookup in onItemClick relies on the adapter being built from this same list.
     */
    ArrayList<Issue_model> arr_model;
    Custom_issue_adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public User_stats() {

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the ticket layout, so the view ids below are those of fragment_tickets.
        View v = inflater.inflate(R.layout.fragment_tickets, container, false);

        lv = (ListView) v.findViewById(R.id.listView4);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        ll = (LinearLayout) v.findViewById(R.id.ll);
        // Hidden here, and this class never shows it again.
        ll.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a null response counts as missing here, so a response that reads "false" is
                // still shown in the dialog.
                if(arr_model.get(position).getResponse()!=null) {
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
                    Toast.makeText(getActivity(),getString(R.string.error_in_fetching_data) , Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible) {

            // A successful parse leaves this non-null, so later visibility changes skip the fetch
            // and only a swipe reloads.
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
        // The flag is turned on and off again before this method returns; the spinner does not
        // wait for onTaskCompleted.
        swipeRefreshLayout.setRefreshing(true);
        new Get_issue_history(getActivity(),this).execute();
        swipeRefreshLayout.setRefreshing(false);
    }



    @Override
    public void onTaskCompleted(String val) {
        // The test here is the absence of "Error", so any non-null reply without that word goes to
        // Gson. For example, "Network Error" becomes a toast, while an empty JSON array "[]"
        // parses to an empty list.
        if (val != null && !val.contains("Error")) {
            Utils.progress(getActivity(), 1);
            try {
                arr_model = Constant.getGson().fromJson(val,new TypeToken<ArrayList<Issue_model>>() {
                }.getType());

                adapter = new Custom_issue_adapter(getActivity(), arr_model);
                // The new adapter replaces the old one, so a refresh discards the previous rows.
                lv.setAdapter(adapter);
            } catch (JsonSyntaxException e) {
                // A parse failure keeps whatever list was shown before, with a message.
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.error_in_fetching_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), val, Toast.LENGTH_SHORT).show();
        }
    }

}
