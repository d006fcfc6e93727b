/*
 * Shows the user's name, phone and email from Constant.user_model on a settings screen and lets
 * the user change name, email and photo, sending changes through the UpdateUserInfo task. The
 * fields start disabled, and the edit menu item enables the children of the layout. Tapping the
 * photo opens a dialog offering camera or gallery. On Android M and later, each option asks for
 * its runtime permission first. The picked or captured bitmap is scaled to 600 by 600, shown, and
 * kept as a string in userimg. The save button calls UpdateUserInfo only when something differs
 * from the stored model, and onTaskCompleted reports the outcome with a toast. The menu also
 * offers license upload and logout.
 */
package io.talradex.customer.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.localytics.android.Localytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.UpdateUserInfo;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

public class User_Info_Activity extends AppCompatActivity implements View.OnClickListener, Utils.OnTaskCompleted {

    LinearLayout layout;
    EditText etName, etPhone, etEmail;
    /**
     * Set to true whenever the photo or the change-photo icon opens the picker.
     */
    boolean userpic = false;

    Button bNextSettings;
    /**
     * Static, so the toolbar title view is reachable from outside this activity; each onCreate
     * reassigns it.
     */
    public static TextView toolbar_text;
    CircleImageView user_img;
    /**
     * Holds the chosen photo as a string from Utils.bitmap_to_string. It stays empty until a photo
     * is picked or taken, and it is sent as the third value to UpdateUserInfo.
     */
    String userimg = "";
    private static final int SELECT_PHOTO = 1;
    private static final int CAMERA_PHOTO = 2;
    /**
     * 1 and 2 are activity request codes, the cases of onActivityResult. 3 and 4 are permission
     * request codes.
     */
    private static final int REQUEST_CAMERA = 3, REQUEST_SDCARD = 4;
    ImageView change_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__info_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        toolbar_text.setText("Settings");
        // The screen is tagged with the toolbar title just set, so the analytics screen name is
        // "Settings".
        Localytics.tagScreen(toolbar_text.getText().toString());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        etName = (EditText) findViewById(R.id.name);
        etPhone = (EditText) findViewById(R.id.phone);
        // Phone is disabled here and is not among the values sent to UpdateUserInfo.
        etPhone.setEnabled(false);
        etEmail = (EditText) findViewById(R.id.email);
        bNextSettings = (Button) findViewById(R.id.button1);
        change_photo = (ImageView) findViewById(R.id.imageview126);
        user_img = (CircleImageView) findViewById(R.id.view3);
        layout = (LinearLayout) findViewById(R.id.layout);
        bNextSettings.setOnClickListener(this);

        // Without a stored user the fields stay empty, but the save button still reads
        // Constant.user_model, so it must be set before saving.
        if (Constant.user_model != null) {
            etName.setText(Constant.user_model.getName());
            etPhone.setText(Constant.user_model.getPhone());
            etEmail.setText(Constant.user_model.getEmail());

        }
        // Fields start read-only; the action_edit menu item calls enable to unlock them.
        disable();
        user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userpic = true;
                image_picker(User_Info_Activity.this);
            }
        });
        change_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userpic = true;
                image_picker(User_Info_Activity.this);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button1:
                if (detailsValid()) {
                    String name = etName.getText().toString();

                    // The update is skipped with a toast only when name, email and photo all match
                    // the stored model. Name and email are compared by content, and the photo
                    // string with ==.
                    if (name.equals(Constant.user_model.getName()) && etEmail.getText().toString().equals(Constant.user_model.getEmail()) && Constant.user_model.getUser_img() == userimg) {
                        Log.e("Info", "UpdateUserInfo was not called");
                        Toast.makeText(this, "There is no change in the data to update", Toast.LENGTH_LONG).show();
                    } else {
                        // Values are passed in the order name, email, photo string. The activity
                        // itself is passed as the OnTaskCompleted listener that receives the
                        // result.
                        String[] data = {name, etEmail.getText().toString(), userimg};

                        new UpdateUserInfo(this, this).execute(data);
                    }

                } else {
                    Toast.makeText(User_Info_Activity.this, getString(R.string.fill_remaining_details), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private boolean detailsValid() {
        if (etName.getText().toString().equals("") && etEmail.getText().toString().equals("") && etPhone.getText().toString().equals("") && userimg == null) {


        }
        return true;
    }

    @Override
    public void onTaskCompleted(String result) {

        // Only the exact string "true" counts as success; any other result shows the error toast.
        if (result.equals("true")) {
            Toast.makeText(User_Info_Activity.this, getString(R.string.account_info_updated), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(User_Info_Activity.this, getString(R.string.error_in_updating), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
                enable();
                break;

            case R.id.action_upload:
                Intent i = new Intent(getApplicationContext(), License_upload.class);
                startActivity(i);

                break;
            case R.id.action_logout:
                // Logout clears the Facebook session, sets the in-memory flow to "logout", saves
                // "login" as the signup step, clears the saved user data, then closes the screen.
                // A failure in the Facebook logout is only logged, so the local state is still
                // cleared.
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Constant.signup_process = "logout";
                Utils.save_data("signup_process", "login");
                Utils.save_data("k_user_data", null);
                finish();

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Changes only the direct children of layout; views nested deeper keep their enabled state.
     * enable below mirrors this.
     */
    public void disable() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            view.setEnabled(false);
        }
    }

    public void enable() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            view.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnedIntent) {

        Log.e("request code " + requestCode, "result code " + resultCode);


        switch (requestCode) {
            case SELECT_PHOTO:
                // A missing intent or uri means the chooser returned no image, so the current
                // photo and userimg stay as they are.
                if (resultCode == RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                    Uri filePath = imageReturnedIntent.getData();
                    try {
                        // A failed read is only logged; the shown photo and userimg keep their
                        // previous values.
                        Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), filePath);
                        selectedImage = resizeImage(selectedImage);
                        user_img.setImageBitmap(selectedImage);
                        userimg = Utils.bitmap_to_string(selectedImage);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
                break;
            case CAMERA_PHOTO:

                if (resultCode == RESULT_OK) {

                    // The camera intent is started without an output uri, so the result carries a
                    // small bitmap in the "data" extra. Any failure reading it, including a
                    // missing extra, is logged and leaves the photo as it was.
                    try{Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
                        photo = resizeImage(photo);
                        user_img.setImageBitmap(photo);
                        userimg = Utils.bitmap_to_string(photo);}
                    catch (Exception e){
                        e.printStackTrace();
                    }




                }
                break;
        }
        // Forwarded for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    Bitmap resizeImage(Bitmap original) {
        // Scales to exactly 600 by 600 without keeping the aspect ratio. A 1200 by 800 photo
        // becomes 600 by 600, with its width halved and its height scaled by 0.75.
        return Bitmap.createScaledBitmap(original, 600, 600, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Reached after the dialog asked for a permission. On grant, the camera or the chooser
        // starts from here; on denial, a toast is shown.
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //start camera intent Code here.
                    camera_intent();
                } else {
                    Toast.makeText(User_Info_Activity.this, "Camera access denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_SDCARD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //start gallery intent code here.
                    showFileChooser();

                } else {
                    Toast.makeText(User_Info_Activity.this, "SD card access denied", Toast.LENGTH_SHORT).show();
                }

        }
    }

    public void image_picker(final AppCompatActivity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_image_dialog);
        ImageView camera = (ImageView) dialog.findViewById(R.id.button6);
        ImageView gallery = (ImageView) dialog.findViewById(R.id.button5);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pass intent and trigger the camera;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int camera_permission = context.checkSelfPermission(Manifest.permission.CAMERA);
                    if (camera_permission != PackageManager.PERMISSION_GRANTED) {
                        // The dialog stays open while the permission request is shown.
                        context.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        //start camera intent Code here.
                        camera_intent();
                        dialog.dismiss();

                    }
                } else {
                    //start camera intent Code here.
                    camera_intent();
                    dialog.dismiss();
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below M the permission counts as granted, so the gallery opens at once. The
                // nested M check keeps requestPermissions from running on older versions.
                int sdcard_permission = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sdcard_permission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    sdcard_permission = PackageManager.PERMISSION_GRANTED;
                }
                if (sdcard_permission != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_SDCARD);
                    }
                } else {
                    //start gallery intent code here.
                    showFileChooser();
                    dialog.dismiss();
                }

            }
        });

        dialog.show();

    }


    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back in onActivityResult under SELECT_PHOTO.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PHOTO);
    }

    private void camera_intent() {
        Intent cIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo comes back in onActivityResult under CAMERA_PHOTO.
        startActivityForResult(cIntent, CAMERA_PHOTO);
    }

}
