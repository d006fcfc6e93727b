package io.talradex.customer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import io.talradex.customer.activities.Image_preview_uri;

/**
 * The spot's photos in a grid: a web address through Glide, a picked file from its path. A tap
 * opens the photo pager at that photo.
 */
public class Custom_grid_adapter extends BaseAdapter {

    Activity activity;
    ArrayList<String> urls;

    public Custom_grid_adapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView image = convertView != null ? (ImageView) convertView : new ImageView(activity);
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        show(activity, urls.get(position), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, Image_preview_uri.class).putExtra("position", position));
            }
        });
        return image;
    }

    static void show(Activity activity, String url, ImageView image) {
        if (url.contains("http")) {
            Glide.with(activity).load(url).into(image);
        } else {
            image.setImageBitmap(BitmapFactory.decodeFile(url));
        }
    }
}
