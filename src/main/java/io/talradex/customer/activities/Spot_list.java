/*
 * Shows a "Coming soon!" screen whose link logs a Flurry event and opens a web page, and also
 * holds the handlers for a list of the user's parking spots. Get_spots replies are parsed into the
 * shared Constant.arr_addr and bound to a new Custom_SupplyAdapter. Context menu actions either
 * pass the chosen spot to SupplySettings through Constant fields, or start Delete_spot and then
 * remove the row at the stored index. The static type decides how onTaskCompleted reads a reply,
 * and index links the menu action to its callback.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonSyntaxException;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_SupplyAdapter;
import io.talradex.customer.asynctasks.Delete_spot;
import io.talradex.customer.asynctasks.Get_spots;
import io.talradex.customer.fragments.Contact_us;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spot_list extends AppCompatActivity implements Utils.OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Task kinds passed to the async tasks; onTaskCompleted compares the static type against
     * delete_spot.
     */
    public static final int refresh = 1, delete_spot = 2;
    /**
     * Static, and replaced with a fresh adapter every time a list reply is parsed.
     */
    public static Custom_SupplyAdapter adapter;
    /**
     * An index of -1 means no row is chosen yet; a type of -1 matches neither task kind, so a
     * reply is read as a list.
     */
    public static int index = -1, count, type = -1;
    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int SELECT_PHOTO = 1, CAMERA_PHOTO = 2;
    ListView lv;
    Button bAddParking;
    TextView learn_more;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The coming_soon layout supplies the toolbar and the learn-more text; the title is filled
        // in at the end of onCreate.
        setContentView(R.layout.coming_soon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        learn_more = (TextView)findViewById(R.id.textView123);
        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event parameters are the user's name, the current time and the fixed response
                // "learn more".
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model .getName());
                articleParams.put("date and time", Utils.getcurrenttime());
                articleParams.put("user reponse","learn more");
                FlurryAgent.logEvent("My parking", articleParams);
                String url = "http://parking.example/garage/";
                // An ACTION_VIEW intent with an http URI lets the system choose a browser to open
                // the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        toolbar_text.setText("Coming soon!");
        Localytics.tagScreen("Spot list");
    }


    /**
     * Drops the last character, splits the rest on commas and marks day i as true if its piece
     * contains "true". For example, "true,false,true,false,false,false,true," gives seven pieces
     * and true at 0, 2 and 6. The input needs at least seven pieces, or args[i] throws.
     */
    private boolean[] convertToBooleanArray(String days) {
        String[] args = days.substring(0, days.length() - 1).split("[,]");
        boolean[] arr = new boolean[7];
        for (int i = 0; i < 7; i++)
            if (args[i].contains("true"))
                arr[i] = true;
        return arr;
    }


    @Override
    public void onTaskCompleted(String result) {
        if (type == delete_spot) {
            // Only the exact reply "OK" counts as success; any other text is shown as the error
            // message.
            if (result.equals("OK")) {
                // Uses the row stored by onContextItemSelected, so a delete reply is only
                // meaningful after that handler has set index.
                Constant.arr_addr.remove(index);
                adapter.notifyDataSetChanged();
            } else {
                Utils.show_dialog(this, getString(R.string.error), result, false);
            }
        } else {
            // A null reply, or any reply containing "error", leaves the current list and adapter
            // untouched.
            if (result != null && !result.contains("error")) {
                // The list is cleared before parsing. If a later element fails, the entries parsed
                // so far are still bound below.
                Constant.arr_addr.clear();
                try {
                    JSONArray arr = new JSONObject(result).getJSONArray("result");
                    for (int i = 0; i < arr.length(); i++) {
                        Address_Model addr = Constant.getGson().fromJson(arr.get(i).toString(), Address_Model.class);
                        for (Address_Model.Schedule_ids s : addr.getSchedule_ids()) {
                            // Times without a "." get seconds appended; for example, "09:30"
                            // becomes "09:30:00".
                            if (!s.getEnd_time().contains("."))
                                s.setEnd_time(s.getEnd_time() + ":00");
                            if (!s.getStart_time().contains("."))
                                s.setStart_time(s.getStart_time() + ":00");
                        }
                        Log.d("address", addr.toString());
                        Constant.arr_addr.add(addr);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new Custom_SupplyAdapter(this, Constant.arr_addr, lv);
                lv.setAdapter(adapter);
            }
        }
    }


    @Override
    public void onRefresh() {

        // execute returns at once, so the indicator is switched off straight away rather than when
        // the task finishes.
        swipeRefreshLayout.setRefreshing(true);
       new Get_spots(this,this,refresh).execute();

        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the activity but still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu depends on which list view was long-pressed: spots get menu_list, cars get
        // menu_car_list.
        if (v.getId() == R.id.lvSupply) {
            getMenuInflater().inflate(R.menu.menu_list, menu);
        }
        if (v.getId() == R.id.lvCar) {
            getMenuInflater().inflate(R.menu.menu_car_list, menu);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored statically so that onTaskCompleted can remove the same row after a delete.
        index = info.position;
        switch (item.getItemId()) {
            case R.id.edit:

                edit_parking_spot(this, index);

                return true;

            case R.id.delete:
                // Sends the spot's id; the outcome comes back through onTaskCompleted with type
                // delete_spot.
                new Delete_spot(this, this, Spot_list.delete_spot).execute(Constant.arr_addr.get(index).getId());

                return true;


            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Points Constant.address at the same object held in the list, records its position and clears
     * Constant.add, so SupplySettings opens prefilled in update mode.
     */
    public static void edit_parking_spot(Activity context, int position) {
        Constant.address = new Address_Model();
        Constant.address = Constant.arr_addr.get(position);
        Intent i = new Intent(context, SupplySettings.class);
        Constant.position = position;
        Constant.add = false;
        context.startActivity(i);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.e("request code " + requestCode, "result code " + resultCode);

        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picked image is decoded from its content URI, and the stream is
                        // closed before encoding.
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // The encoded image is stored in Contact_us's static img field rather than
                        // in this activity.
                        Contact_us.img = Utils.bitmap_to_string(selectedImage);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                break;

            case CAMERA_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera result is read back from the temp file given by
                        // Utils.getTempFile, not from the intent.
                        File file = Utils.getTempFile(this);
                        Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(file));
                        Contact_us.img = Utils.bitmap_to_string(photo);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                break;
        }


    }


}
