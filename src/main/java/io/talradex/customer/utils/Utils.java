package io.talradex.customer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by every screen and task. The Application class hands it its Context at start.
 */
public final class Utils {

    public static Context context;
    private static ProgressDialog progressDialog;

    public interface OnTaskCompleted {
        void onTaskCompleted(String result);
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("basic", Context.MODE_PRIVATE);
    }

    public static void save_data(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public static String get_saved_data(String key) {
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    public static void save_state() {
        save_data("state", "" + Constant.state);
    }

    public static void save_app_type() {
        save_data("app_type", "" + Constant.app_type);
    }

    /**
     * 0 shows the one shared progress dialog, 1 dismisses it.
     */
    public static void progress(Activity a, int mode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
        if (mode == 0 && a != null && !a.isFinishing()) {
            progressDialog = new ProgressDialog(a);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static String getcurrenttime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * An alert with an OK button; the flag finishes the activity on OK.
     */
    public static void show_dialog(final Activity a, String title, String msg, final boolean finish) {
        new AlertDialog.Builder(a).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            a.finish();
                        }
                    }
                }).show();
    }

    /**
     * Sets Constant.car_model to the car with that id; leaves it as it is when there is none.
     */
    public static void getCarModelfromid(int carId) {
        for (int i = 0; i < Constant.arr_car.size(); i++) {
            if (Constant.arr_car.get(i).getCar_id() == carId) {
                Constant.car_model = Constant.arr_car.get(i);
            }
        }
    }

    public static String getpaymode(int paymode) {
        return paymode == 1 ? "Cash" : "Paytm";
    }

    public static int getpaymodeid(String paymode) {
        return "Cash".equals(paymode) ? 1 : 0;
    }

    public static String bitmap_to_string(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap string_to_bitmap(String base64, Context c) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String file_to_base64(String path) {
        return bitmap_to_string(BitmapFactory.decodeFile(path));
    }

    /**
     * The file the camera writes its photo to.
     */
    public static File getTempFile(Context c) {
        return new File(c.getCacheDir(), "photo.jpg");
    }

    /**
     * Gallery (request 1) or camera (request 2), the codes the screens' onActivityResult expect.
     */
    public static void image_picker(final Activity a) {
        new AlertDialog.Builder(a).setItems(new String[]{"Gallery", "Camera"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    a.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                } else {
                    Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", getTempFile(a));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    a.startActivityForResult(intent, 2);
                }
            }
        }).show();
    }

    /**
     * The photo that image_picker's gallery (request 1) or camera (request 2) returned.
     */
    public static Bitmap picked_image(Activity a, int requestCode, Intent data) throws java.io.IOException {
        Uri uri = requestCode == 1 ? data.getData() : Uri.fromFile(getTempFile(a));
        return MediaStore.Images.Media.getBitmap(a.getContentResolver(), uri);
    }

    /**
     * "HH:MM:SS" in milliseconds.
     */
    public static long time_to_milli(String time) {
        String[] parts = time.split(":");
        return ((Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim())) * 60
                + Long.parseLong(parts[2].trim())) * 1000;
    }

    /**
     * The drawable with the text written across its middle.
     */
    public static Bitmap writeTextOnDrawable2(Context c, int drawableRes, String text) {
        Drawable drawable = ContextCompat.getDrawable(c, drawableRes);
        int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h / 3f);
        canvas.drawText(text, w / 2f, h / 2f + paint.getTextSize() / 3, paint);
        return bitmap;
    }

    public static String get_ip_address(Context c) {
        try {
            for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(i.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
