/*
 * Provides a form for creating or editing one parking spot, held in the shared Constant.address.
 * When Constant.add is false, the form is prefilled from that object and the button reads
 * "update"; otherwise a new Address_Model is started. Submitting checks that every field is filled
 * in (and, for a new spot, that it has an image), copies the fields into Constant.address and
 * hands the joined address text to GeocodeTask. Images returned to onActivityResult are encoded
 * and added to the spot's image list. When Play services are available, a Google API client is
 * built in onCreate, connected in onStart, and reads the last known location once connected.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.GeocodeTask;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class SupplySettings extends Activity implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request codes for onActivityResult; any other code reaching it shows an image-picking error.
     */
    private static final int SELECT_PHOTO = 1;
    private static final int CAMERA_PHOTO = 2;
    /**
     * Passed to the Play services error dialog as its request code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    RadioGroup radioGroup;
    RadioButton rbRes, rbCom, rbRet, rbCompact, rbSedan, rbCity;
    EditText etSpot, addr1, addr2, etZip, etCity, etnotes,etprice,etwatchman,et_start_time,et_end_time;
    Button btn_spot, btn_submit;
    TextView tvskip;
    private int groupPosition;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private boolean mRequestingLocationUpdates = false;
    private LocationRequest mLocationRequest;
    // Location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    /**
     * The intervals are only applied in createLocationRequest.
     */
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // metres

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_supply);


        radioGroup = (RadioGroup) findViewById(R.id.rg);
        rbRes = (RadioButton) findViewById(R.id.r1);
        rbCom = (RadioButton) findViewById(R.id.r2);
        rbRet = (RadioButton) findViewById(R.id.r3);
        rbCompact = (RadioButton) findViewById(R.id.r12);
        rbCity = (RadioButton) findViewById(R.id.r22);
        rbSedan = (RadioButton) findViewById(R.id.r32);
        etSpot = (EditText) findViewById(R.id.parking_spot);
        addr1 = (EditText) findViewById(R.id.addr1);
        addr2 = (EditText) findViewById(R.id.addr2);
        etCity = (EditText) findViewById(R.id.city);
        etZip = (EditText) findViewById(R.id.pincode);
        etnotes = (EditText) findViewById(R.id.notes);
        etwatchman = (EditText)findViewById(R.id.watchman);
        etprice = (EditText)findViewById(R.id.et_price);
        et_start_time = (EditText)findViewById(R.id.et_start_time);
        et_end_time = (EditText)findViewById(R.id.et_out_time);
        tvskip = (TextView) findViewById(R.id.skip_to_main);
        btn_spot = (Button) findViewById(R.id.button4);
        btn_submit = (Button) findViewById(R.id.submit);
        btn_spot.setOnClickListener(this);
        btn_submit.setOnClickListener(this);


        Localytics.tagScreen("Add Spot");


        et_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each picker opens at the current time in 24-hour mode, and its result is padded
                // by format_data.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(SupplySettings.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        et_start_time.setText(format_data(selectedHour + ":" + selectedMinute));

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });


        et_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(SupplySettings.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        et_end_time.setText(format_data(selectedHour + ":" + selectedMinute));

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });



        // The skip link is shown only to new users.
        if (Constant.new_user)
            tvskip.setVisibility(View.VISIBLE);
        else
            tvskip.setVisibility(View.GONE);
        // checkPlayServices may close the activity. The client is built only when it returns true,
        // so mGoogleApiClient can stay null, which onStart checks.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        if (!Constant.new_user)
            tvskip.setVisibility(View.GONE);
        tvskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes to SplashScreen and finishes this form so it is not left on the
                // back stack.
                Intent i = new Intent(getApplicationContext(), SplashScreen.class);
                startActivity(i);
                finish();
            }
        });


        // Edit mode relies on Constant.address having been set by the caller, for example by
        // Spot_list.edit_parking_spot.
        if (!Constant.add) {

            // The type is compared with localized string resources, and any value other than
            // residential or commercial selects retail. A null type would throw here.
            if (Constant.address.getType_of_parking().equals(getString(R.string.residential)))
                rbRes.setChecked(true);
            else if (Constant.address.getType_of_parking().equals(getString(R.string.commercial)))
                rbCom.setChecked(true);
            else
                rbRet.setChecked(true);

            // Size codes are "1" for compact and "2" for city; anything else selects sedan, which
            // submit stores as "3".
            if (Constant.address.getSpot_size().equals("1"))
                rbCompact.setChecked(true);
            else if (Constant.address.getSpot_size().equals("2"))
                rbCity.setChecked(true);
            else
                rbSedan.setChecked(true);

            etwatchman.setText(Constant.address.getWatchman_no());
            etSpot.setText(Constant.address.getParking_no());
            addr1.setText(Constant.address.getAddress1());
            addr2.setText(Constant.address.getAddress2());
            etCity.setText(Constant.address.getCity());
            etZip.setText(Constant.address.getPin());
            etnotes.setText(Constant.address.getNotes());
            etprice.setText(Constant.address.getPrice());
            et_start_time.setText(Constant.address.getAvailable_from());
            et_end_time.setText(Constant.address.getAvailable_till());

            // The label changes only in edit mode; a new spot keeps the layout's text.
            btn_submit.setText(getString(R.string.update));


        } else
            Constant.address = new Address_Model();


    }




    /**
     * Sets a 10 s interval, a 5 s fastest interval, high accuracy and a 10 m minimum displacement.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }


    /**
     * Registers this activity as both the connection and the failure listener, with only the
     * location API added.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();


    }


    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog,
        // and any other error shows a toast and finishes. Because onResume calls this again, the
        // dialog can reappear on each resume.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.device_not_supported), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only if onCreate built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The location is read once per connection.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects on suspension using the same client.
        mGoogleApiClient.connect();
    }

    /**
     * Method to fetch the last known location
     */
    private void displayLocation() {


        // getLastLocation can return null when the device has no recent fix.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The switch is on the request code alone, so a cancelled result for a known code does
        // nothing.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // Appends the encoded image to the spot's image list, which validate
                        // counts for new spots.
                        Constant.address.getSpot_image().add(Utils.bitmap_to_string(selectedImage));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case CAMERA_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        File file = Utils.getTempFile(this);
                        Bitmap photo = MediaStore.Images.Media.getBitmap(this
                                .getContentResolver(), Uri.fromFile(file));
                        // The camera image is read back from Utils.getTempFile, the same file used
                        // in Spot_list.
                        Constant.address.getSpot_image().add(Utils.bitmap_to_string(photo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_picking_img_msg), Toast.LENGTH_SHORT)
                        .show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button4:
                // Opens Upload_Images to add images to the spot.
                Intent i = new Intent(getApplicationContext(), Upload_Images.class);
                startActivity(i);
                break;

            case R.id.submit:

                if (validate()) {
                    // Joined in the order address1, address2, zip, city with single spaces. For
                    // example, "A", "B", "123" and "C" give "A B 123 C" for geocoding.
                    String address = addr1.getText().toString() + " " + addr2.getText().toString() + " " + etZip.getText().toString() + " " + etCity.getText().toString();

                    Constant.address.setAddress1(addr1.getText().toString());
                    Constant.address.setAddress2(addr2.getText().toString());
                    Constant.address.setPin(etZip.getText().toString());
                    Constant.address.setCity(etCity.getText().toString());
                    Constant.address.setWatchman_no(etwatchman.getText().toString());
                    Constant.address.setPrice(etprice.getText().toString());
                    Constant.address.setAvailable_from(et_start_time.getText().toString());
                    Constant.address.setAvailable_till(et_end_time.getText().toString());
                    // Only a missing status is filled in, so editing keeps the status a spot
                    // already has.
                    if (Constant.address.getStatus() == null)
                        Constant.address.setStatus(getString(R.string.unavailable));
                    if (rbRes.isChecked())
                        Constant.address.setType_of_parking(getString(R.string.residential));
                    else if (rbCom.isChecked())
                        Constant.address.setType_of_parking(getString(R.string.commercial));
                    else
                        Constant.address.setType_of_parking(getString(R.string.retail));

                    // Writes the same size codes that onCreate reads back: 1 compact, 2 city, 3
                    // sedan.
                    if (rbCompact.isChecked())
                        Constant.address.setSpot_size("1");
                    else if (rbCity.isChecked())
                        Constant.address.setSpot_size("2");
                    else
                        Constant.address.setSpot_size("3");

                    Constant.address.setParking_no(etSpot.getText().toString());
                    Constant.address.setNotes(etnotes.getText().toString());
                    // Called only after Constant.address holds every form value, so the task sees
                    // the finished model.
                    new GeocodeTask(this).execute(address);
                } else
                    Toast.makeText(this, getString(R.string.fill_remaining_details), Toast.LENGTH_SHORT).show();

            default:
                break;
        }

    }


    /**
     * Checks every field rather than stopping at the first empty one, so each empty field is
     * marked, and filled ones have stale errors cleared. A new spot without images fails with no
     * field marked, so the caller's toast is the only message.
     */
    public boolean validate() {
        boolean valid = true;

        String add1 = addr1.getText().toString();
        String add2 = addr2.getText().toString();
        String city = etCity.getText().toString();
        String pin = etZip.getText().toString();
        String spot = etSpot.getText().toString();
        String note = etnotes.getText().toString();
        String price = etprice.getText().toString();
        String start_t = et_start_time.getText().toString();
        String end_t = et_end_time.getText().toString();


        if (add1.isEmpty()) {
            addr1.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            addr1.setError(null);
        }

        if (add2.isEmpty()) {
            addr2.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            addr2.setError(null);
        }


        if (city.isEmpty()) {
            etCity.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            etCity.setError(null);
        }

        if (pin.isEmpty()) {
            etZip.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            etZip.setError(null);
        }

        if (spot.isEmpty()) {
            etSpot.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        } else {
            etSpot.setError(null);
        }
        if (note.isEmpty()) {
            etnotes.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        }else
        {
            etnotes.setError(null);
        }
        if (price.isEmpty()) {
            etprice.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        }else
        {
            etprice.setError(null);
        }
        if (start_t.isEmpty()) {
            et_start_time.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        }else
        {
            et_start_time.setError(null);
        }
        if (end_t.isEmpty()) {
            et_end_time.setError(getString(R.string.cannot_keep_empty));
            valid = false;
        }else
        {
            et_end_time.setError(null);
        }

        // Applies only to new spots; edits may keep whatever images the spot already has.
        if (Constant.add)
            if (Constant.address.getSpot_image() == null || Constant.address.getSpot_image().size() == 0)
                valid = false;
        return valid;
    }

    /**
     * Splits "H:M" on ":" and pads each part to two digits; for example, 7 and 5 give "07:05",
     * while "14:30" stays as it is. Input needs at least one ":".
     */
    private String format_data(String time) {
        String pre, post;
        String parts[] = time.split(":");
        if (parts[0].length() == 1)
            pre = "0".concat(parts[0]);
        else
            pre = parts[0];
        if (parts[1].length() == 1) {
            post = "0".concat(parts[1]);
        } else
            post = parts[1];
        return pre + ":" + post;

    }


}
