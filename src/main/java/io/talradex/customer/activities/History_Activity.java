/*
 * Lists the user's past parking sessions as cards. The parsed history is cached in
 * Constant.arr_history, so a later visit shows it without a request. History_Task runs only when
 * the cache is empty or the user swipes to refresh. Its reply is parsed by Gson into History_Model
 * objects and shown through History_Adapter, which fills each card with times, duration and a map
 * image of the session's point.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.History_Task;
import io.talradex.customer.helper.MapAPI;
import io.talradex.customer.models.History_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.ArrayList;

public class History_Activity extends AppCompatActivity implements Utils.OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener {
    History_Adapter adapter;
    ListView lv;
    TextView toolbar_text;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);

        toolbar_text.setText("User History");
        Localytics.tagScreen("History");
        lv = (ListView) findViewById(R.id.lvhistory);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A null cache means nothing has been loaded yet. Otherwise the stored list is shown
        // straight away.
        if (Constant.arr_history == null)
            new History_Task(this, this).execute();
        else {
            adapter = new History_Adapter(this, Constant.arr_history);
            lv.setAdapter(adapter);
        }

    }

    @Override
    public void onRefresh() {
        // execute only starts the task, so the spinner is hidden again at once, before the reply
        // arrives.
        swipeRefreshLayout.setRefreshing(true);
        new History_Task(this, this).execute();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onTaskCompleted(String result) {
        try {
            // The check is case sensitive: only "Error" marks a failure reply, whose text is shown
            // as a toast.
            if (result != null && !result.contains("Error")) {
                // The TypeToken keeps the generic list type for Gson. If parsing fails, the
                // earlier cache stays.
                Constant.arr_history = Constant.getGson().fromJson(result, new TypeToken<ArrayList<History_Model>>() {
                }.getType());
                adapter = new History_Adapter(this, Constant.arr_history);
                lv.setAdapter(adapter);
            } else Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to fetch history. Try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class History_Adapter extends BaseAdapter {
        View_holder_header holder_header;
        private final Activity _context;
        private final ArrayList<History_Model> sessions;

        public History_Adapter(Activity context, ArrayList<History_Model> sessions) {
            _context = context;
            this.sessions = sessions;
        }

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Rows are reached by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            History_Model model = sessions.get(position);
            holder_header = null;
            // Inflates a card only when no recycled view is available and keeps its child views in
            // a holder tag. Recycled views reuse the holder.
            if (convertView == null) {
                // inflate the history card layout
                LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.history_card_item, null);
                holder_header = new View_holder_header();
                holder_header.date = ((TextView) convertView.findViewById(R.id.date));
                holder_header.details = ((TextView) convertView.findViewById(R.id.details));
                holder_header.inttime = ((TextView) convertView.findViewById(R.id.inttime));
                holder_header.outtime = ((TextView) convertView.findViewById(R.id.outtime));
                holder_header.duration = ((TextView) convertView.findViewById(R.id.duration));
                holder_header.iv = (ImageView) convertView.findViewById(R.id.imageView2);
                convertView.setTag(holder_header);
            } else {
                // view already defined, retrieve view holder
                holder_header = (View_holder_header) convertView.getTag();
            }
            holder_header.date.setText(model.getTransaction_date() + "");
            holder_header.details.setText(model.getDetails() + "");
            // Shows the part after the first space. For example "day 10:15:00" shows "10:15:00". A
            // value without a space throws ArrayIndexOutOfBoundsException.
            holder_header.inttime.setText(model.getStart_time().split(" ")[1]);
            holder_header.outtime.setText(model.getEnd_time().split(" ")[1]);
            holder_header.duration.setText(model.getDuration() + "");
            // The coordinate strings are parsed with Double.valueOf. Glide shows the grey map
            // placeholder until the image loads.
            Glide.with(_context).load(MapAPI.getPointImage(Double.valueOf(model.getGeo_x()), Double.valueOf(model.getGeo_y()))).
                    placeholder(R.drawable.world_map_grey).into(holder_header.iv);

            return convertView;
        }


        /**
         * Holds the child views of one card, so findViewById runs only once per inflated card.
         */
        class View_holder_header {

            public TextView date;
            public TextView details;
            public TextView duration;
            public TextView inttime;
            public ImageView iv;
            public TextView outtime;
        }
    }
}
