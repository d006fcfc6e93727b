/*
 * Opens a full-screen camera scanner and checks each scanned code against the expected entry or
 * exit code, chosen by the "in" intent extra. Creation logs an analytics event with the user name,
 * the current time and a session id. The camera runs only between onResume and onPause. A match
 * finishes the activity with result code 1 for entry or 2 for exit, plus a true "result" extra. A
 * mismatch shows "Try Again" and scanning continues.
 */
package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
import com.localytics.android.Localytics;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Zxing_scanner extends Activity implements ZXingScannerView.ResultHandler {

    String TAG = Zxing_scanner.class.getSimpleName();
    private ZXingScannerView mScannerView;
    /**
     * Chooses which code to match: true compares with the entry code of request_spot, false with
     * the exit code. It defaults to true when the extra is absent.
     */
    boolean in = true;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Map<String, String> articleParams= new HashMap<String,String>();
        // Constant.user_model must be set before this screen opens; the session id comes from
        // request_spot, or from the active session after a restore.
        articleParams.put("Username" , Constant.user_model.getName());
        articleParams.put("time n date" , Utils.getcurrenttime());
        articleParams.put("session_id", Constant.request_spot != null ? Constant.request_spot.getSession_id() : Constant.session_active_model.getSession_id());
        Localytics.tagEvent("QR_scanning", articleParams);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        in = getIntent().getBooleanExtra("in", true);
        Localytics.tagScreen("QR Scanner");


    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
            Log.v(TAG, rawResult.getText()); // Prints scan results
            Log.v(TAG, rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
            if( in ) {
                // Entry mode reads Constant.request_spot with no fallback, so it must be set for
                // this mode.
                Log.d("codes in", rawResult.getText()+" :: "+Constant.request_spot.qrcode_in);
                if (rawResult.getText().equals(Constant.request_spot.qrcode_in)) {

                    Intent intent= new Intent();
                    intent.putExtra("result", true);
                    // Result codes 1 and 2 are custom values rather than RESULT_OK, and they tell
                    // the caller which check passed.
                    setResult(1, intent);
                    finish();
                } else {
                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                try {
                    // Used only for logging. The try keeps a missing request_spot from halting the
                    // check below.
                    Log.d("codes out ", rawResult.getText() + " :: " + (Constant.request_spot.getQrcode_out()!=null?Constant.request_spot.getQrcode_out():Constant.session_active_model.getQrcode_out()));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The exit code comes from request_spot when it holds one, otherwise from the
                // active session.
                if (rawResult.getText().equals(Constant.request_spot!=null && Constant.request_spot.getQrcode_out()!=null?Constant.request_spot.getQrcode_out():Constant.session_active_model.getQrcode_out())) {

                    Intent intent= new Intent();
                    intent.putExtra("result", true);
                    setResult(2, intent);
                    finish();
                } else {
                    Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        // The preview resumes after every scan so the next code can be read; after a match, finish
        // has already been requested.
        mScannerView.resumeCameraPreview(this);

    }
}
