/*
 * Lets the user pick up to five images into a grid backed by the url list of Constant.address, and
 * on confirmation turns each local entry into a string with Utils.file_to_base64, adds it to
 * Constant.address's spot_image list and closes. The pick button opens a multi-select image
 * chooser only while fewer than five urls are held. onActivityResult re-encodes each picked image
 * as a JPEG file in the cache directory, appends its path to the url list and refreshes the grid.
 * The grid is also refreshed one second after each resume.
 */
package io.talradex.customer.activities;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_grid_adapter;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Upload_Images extends AppCompatActivity {

    /**
     * Request code that ties the chooser started in getImages to its case in onActivityResult.
     */
    private static final int RESULT_CODE_PICKER_IMAGES = 9000;
    GridView gv;
    Button pick;
    Custom_grid_adapter adapter;
    /**
     * Static, so it is reachable from other classes; each onCreate replaces it with a new empty
     * list.
     */
    public static ArrayList<String> deleted_urls;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload__images);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        deleted_urls = new ArrayList<>();

        pick = (Button) findViewById(R.id.button);
        gv = (GridView) findViewById(R.id.gridView);
        // The adapter is built from Constant.address.getUrls(), so Constant.address must be set
        // before this screen opens.
        adapter = new Custom_grid_adapter(this, Constant.address.getUrls());
        gv.setAdapter(adapter);

        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImages();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CODE_PICKER_IMAGES:
                if (resultCode == RESULT_OK) {
                    // Each picked photo is written to a local file, whose path joins the urls.
                    ClipData clip = data.getClipData();
                    // With multiple selection the picks arrive as ClipData; a single pick may come
                    // only through getData, and then the loop runs once. The loop also stops once
                    // the list holds five entries: with 3 already held and 4 picked, only the
                    // first 2 are added.
                    for (int i = 0; i < (clip != null ? clip.getItemCount() : 1) && Constant.address.getUrls().size() < 5; i++) {
                        // A nanoTime-based name keeps successive picks from sharing one cache file
                        // name.
                        File file = new File(getCacheDir(), "spot_" + System.nanoTime() + ".jpg");
                        try {
                            InputStream in = getContentResolver().openInputStream(clip != null ? clip.getItemAt(i).getUri() : data.getData());
                            FileOutputStream out = new FileOutputStream(file);
                            // Decoding and re-compressing at JPEG quality 90 stores every pick in
                            // one format whatever its source type. If the stream cannot be
                            // decoded, the exception is caught, a toast is shown and no path is
                            // added.
                            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 90, out);
                            in.close();
                            out.close();
                            // The path is added only after the file is written, so a failed pick
                            // leaves the list unchanged.
                            Constant.address.getUrls().add(file.getPath());
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.error_picking_img_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs once after the whole batch, so the grid redraws with all the new paths
                    // together.
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {

        // Refresh the grid shortly after resuming
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second wait runs on a background thread. The refresh itself goes
                    // through runOnUiThread because the adapter may only be notified on the UI
                    // thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        t.start();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_ok) {

            // Encode newly picked local files; remote urls are already uploaded
            for (int i = 0; i < Constant.address.getUrls().size(); i++) {
                // Entries containing "http" are skipped, so only local cache paths are encoded.
                // For example, a list of two remote urls and one cache path adds one string to
                // spot_image.
                if (!Constant.address.getUrls().get(i).contains("http")) {
                    Constant.address.getSpot_image().add(Utils.file_to_base64(Constant.address.getUrls().get(i)));
                }
            }
            // The encoded strings stay in Constant.address after the screen closes.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getImages() {
        // limit counts the free slots out of five: 2 held gives 3, and 5 held opens no chooser.
        // The limit is not passed to the chooser, so the cap on extra picks is enforced in
        // onActivityResult.
        int limit = 5 - Constant.address.getUrls().size();
        if (limit > 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_CODE_PICKER_IMAGES);
        } else {
            Toast.makeText(this, getString(R.string.max_img_msg), Toast.LENGTH_SHORT).show();
        }

    }
}
