/*
 * Pages through the image URLs of the shared Constant.address, starting at the "position" intent
 * extra. The delete menu item removes the current image from that shared list. Entries containing
 * "http" are first recorded in Upload_Images.deleted_urls. An address always keeps at least one
 * image.
 */
package io.talradex.customer.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.adapters.Custom_pager_Adapter_uri;
import io.talradex.customer.utils.Constant;

public class Image_preview_uri extends AppCompatActivity{
    ViewPager pager;
    Custom_pager_Adapter_uri adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_uri);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pager = (ViewPager)findViewById(R.id.pager);
        adapter = new Custom_pager_Adapter_uri(this, Constant.address.getUrls());
        pager.setAdapter(adapter);
        // Defaults to the first image when no position is passed.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onBackPressed() {
        // Just closes the screen. Deletions already happened on the shared list.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {
            // Blocks deleting the last remaining image and shows an error toast instead.
            if(Constant.address.getUrls().size()>1){
                // remember already uploaded images so they can be deleted remotely
                if(Constant.address.getUrls().get(pager.getCurrentItem()).contains("http"))
                Upload_Images.deleted_urls.add(Constant.address.getUrls().get(pager.getCurrentItem()));
                Log.d("deleted urls", "" + Upload_Images.deleted_urls.size());
                // Removed only after recording, because both steps read the URL at the same
                // current page index.
                Constant.address.getUrls().remove(pager.getCurrentItem());
                // Refreshes the pager so it no longer shows the removed image.
                adapter.notifyDataSetChanged();
            }
            else Toast.makeText(this, getString(R.string.min_image_error_msg), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
