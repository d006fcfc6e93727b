package io.talradex.customer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.LicenseUpload_Task;
import io.talradex.customer.utils.Utils;

/**
 * Sends a photo of the user's driving licence.
 */
public class License_upload extends AppCompatActivity implements Utils.OnTaskCompleted {

    ImageView preview;
    Bitmap licence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_upload);
        preview = (ImageView) findViewById(R.id.iv_license);
        Button pick = (Button) findViewById(R.id.btn_pick);
        Button upload = (Button) findViewById(R.id.btn_upload);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.image_picker(License_upload.this);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (licence == null) {
                    Toast.makeText(License_upload.this, getString(R.string.error_picking_img_msg), Toast.LENGTH_SHORT).show();
                } else {
                    new LicenseUpload_Task(License_upload.this, License_upload.this).execute(Utils.bitmap_to_string(licence));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            licence = Utils.picked_image(this, requestCode, data);
            preview.setImageBitmap(licence);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_picking_img_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskCompleted(String result) {
        if (result != null) {
            Toast.makeText(this, getString(R.string.account_info_updated), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Utils.show_dialog(this, getString(R.string.error), getString(R.string.error_in_updating), false);
        }
    }
}
