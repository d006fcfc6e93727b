package io.talradex.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.models.CarouselObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

/**
 * Intro screen with three slides that advance on a timer until the user touches a slide.
 */
public class Carousel extends AppCompatActivity {


    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. A
     * {@link FragmentPagerAdapter} derivative keeps every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    int page = 0;
    /**
     * Static, so pageSwitcher replaces whatever timer was stored, and onDestroy and the touch
     * handler cancel only the latest one.
     */
    static Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);
        Localytics.tagScreen("Carousel");
        ArrayList<CarouselObject> list = new ArrayList<>();

        list.add(new CarouselObject("The Parking Solution", "On demand parking and \n valet at the push of a button", R.drawable.c_1));
        list.add(new CarouselObject("Valet at Your Location", "Pick up and drop off valet service \n across our valet zones", R.drawable.c2));
        list.add(new CarouselObject("Over 7,000 Spots", "Find and book parking spots nearby \n No hassle of advance booking", R.drawable.c3));
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), list);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // 3 seconds gives a period of 3 * 1000 = 3000 ms, with the first tick at once.
        pageSwitcher(3);
    }

    @Override
    protected void onDestroy() {
        // Stop switching pages once the activity is gone
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_carousel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
        // Runs on the Timer's own thread, which is why RemindTask posts to the UI thread.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {

            // As the TimerTask run on a separate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // setCurrentItem(page++) shows page and then increments it. Ticks show 0, 1,
                    // 2, then page is 3 and resets to 0. The next tick shows 0 again, so slide 0
                    // stays for two ticks each cycle.
                    if (page > 2) {
                        page = 0;
                        mViewPager.setCurrentItem(page);
                    } else {
                        mViewPager.setCurrentItem(page++);
                    }
                }
            });

        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Fragments need a public no-arg constructor so the framework can recreate them; data
         * travels in the arguments.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment showing the given image,
         * title and subtitle.
         */
        public static PlaceholderFragment newInstance(int image, String title, String subtitle) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("image", image);
            args.putString("title", title);
            args.putString("subtitle", subtitle);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_carousel, container, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.carousel_image);
            TextView title=(TextView)rootView.findViewById(R.id.carousel_title);
            TextView subtitle=(TextView)rootView.findViewById(R.id.carousel_subtitle);
            Button button=(Button)rootView.findViewById(R.id.button);

            // Values are read from the arguments rather than fields, so they survive recreation.
            imageView.setImageResource(getArguments().getInt("image"));
            title.setText(getArguments().getString("title"));
            subtitle.setText(getArguments().getString("subtitle"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startup = new Intent(getActivity(), Signup_activity.class);
                    startActivity(startup);
                    // Finishing the host keeps the carousel out of the back stack after signup
                    // opens.
                    getActivity().finish();
                }
            });
            RelativeLayout fragment=(RelativeLayout)rootView.findViewById(R.id.fragment);
            // A cancelled Timer cannot schedule again, so automatic switching stays off until
            // pageSwitcher creates a new one. Returning true consumes the touch.
            fragment.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stop automatic page switching once the user touches the page
                    timer.cancel();
                    return true;

                }
            });
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        ArrayList<CarouselObject> list;
        public SectionsPagerAdapter(FragmentManager fm, ArrayList<CarouselObject> list) {
            super(fm);
            this.list=list;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds each slide from the list entry at the same position, so the list must hold at
            // least getCount() entries.
            return PlaceholderFragment.newInstance(list.get(position).imageId, list.get(position).title,list.get(position).subtitle);
        }

        @Override
        public int getCount() {
            // Fixed at 3. It must match the list size and the page > 2 wrap in RemindTask.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            // Positions beyond 2 have no title.
            return null;
        }
    }
}
