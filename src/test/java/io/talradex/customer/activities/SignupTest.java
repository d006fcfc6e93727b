package io.talradex.customer.activities;

import static io.talradex.customer.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.OdooClient;
import io.talradex.customer.utils.Utils;

/** Sign-up from the intro slides to the map, and login of an existing user, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void newUserSignsUpWithTheSmsOtpAndReachesTheMap() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        String phone = "9705515001";
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Carousel carousel = Robolectric.buildActivity(Carousel.class, next(splash)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) carousel.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.button).performClick();

        Signup_activity signup = Robolectric.buildActivity(Signup_activity.class, next(carousel)).setup().get();
        ((EditText) signup.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) signup.findViewById(R.id.et_email)).setText("asha@example.com");
        ((EditText) signup.findViewById(R.id.et_phone)).setText(phone);
        signup.findViewById(R.id.btn_signup).performClick();

        // The user looks at the SMS app and comes back before the SMS is read.
        OTPScreen otp = Robolectric.buildActivity(OTPScreen.class, next(signup)).setup().pause().resume().get();
        String code = StandIn.otpFor(phone);
        ((EditText) otp.findViewById(R.id.editText)).setText("000000".equals(code) ? "111111" : "000000");
        otp.findViewById(R.id.button2).performClick();
        waitFor(() -> dialogSaying("OTP did not match") != null);
        assertEquals(null, shadowOf(otp).peekNextStartedActivity());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("5551234", "Talradex OTP: " + code)});
        // Android hands a registered receiver the context that registered it, here the activity
        // (Robolectric would hand its ContextImpl), so the test delivers to the registered receivers.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(sms)) {
            receiver.onReceive(otp, sms);
        }
        Select_payment_method pay = Robolectric.buildActivity(Select_payment_method.class, next(otp)).setup().get();
        shadowOf((ListView) pay.findViewById(R.id.listView3)).performItemClick(1); // Cash

        Car_form form = Robolectric.buildActivity(Car_form.class, next(pay)).setup().get();
        ((EditText) form.findViewById(R.id.etBrand)).setText("Maruti");
        ((EditText) form.findViewById(R.id.etModel)).setText("Swift");
        ((EditText) form.findViewById(R.id.etLicense)).setText("KA01AB1234");
        form.findViewById(R.id.submit_demand).performClick();
        String welcome = "Now find, book and pay for parking instantly";
        waitFor(() -> dialogSaying(welcome) != null);
        ((AlertDialog) dialogSaying(welcome)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(MainActivity.class, next(form)).setup();

        JSONObject user = row(StandIn.state("users"), "login", phone);
        assertEquals(1, user.getInt("verified"));
        assertEquals(phone, Constant.USERNAME);
        assertEquals(1, Constant.paymode);
        JSONObject car = row(StandIn.state("cars"), "license", "KA01AB1234");
        assertEquals(user.getInt("id"), car.getInt("uid"));
        assertEquals(car.getInt("id"), Constant.car_id);
        assertEquals("Swift", Constant.car_model.getModel());
        assertEquals("completed", Constant.signup_process);

        // A restart offers the choice of role once; every later start reaches the map.
        assertEquals(Role_selection.class.getName(), next(Robolectric.buildActivity(SplashScreen.class).setup().get()).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(SplashScreen.class).setup().get()).getComponent().getClassName());
    }

    @Test
    public void existingUserLogsInWithATypedOtpAndGetsTheirCars() throws Exception {
        String phone = existingUserWithACar("9705515002");
        Utils.save_data("signup_process", "logout");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        OTPScreen otp = Robolectric.buildActivity(OTPScreen.class, next(login)).setup().get();
        EditText field = (EditText) otp.findViewById(R.id.editText);
        field.setText(StandIn.otpFor(phone));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(MainActivity.class.getName(), next(otp).getComponent().getClassName());
        assertEquals(phone, Constant.USERNAME);
        assertEquals(1, Constant.arr_car.size());
        assertEquals("KA02CD5678", Constant.arr_car.get(0).getLisence());
    }

    @Test
    public void signUpWithARegisteredNumberLogsIn() throws Exception {
        String phone = existingUserWithACar("9705515003");
        next(Robolectric.buildActivity(SplashScreen.class).setup().get()); // the intro slides lead here
        Signup_activity signup = Robolectric.buildActivity(Signup_activity.class).setup().get();
        ((EditText) signup.findViewById(R.id.et_name)).setText("Ravi");
        ((EditText) signup.findViewById(R.id.et_email)).setText("r@x.in");
        ((EditText) signup.findViewById(R.id.et_phone)).setText(phone);
        signup.findViewById(R.id.btn_signup).performClick();
        Intent otp = next(signup);
        assertEquals("login", otp.getStringExtra("from"));
        assertEquals(2, otp.getIntExtra("check_login", 0));
    }

    /** A signed-up user with one car, made on the stand-in directly; returns the phone. */
    private static String existingUserWithACar(String phone) throws Exception {
        JSONObject creds = StandIn.newUser(phone, "Ravi", "r@x.in");
        OdooClient odoo = Constant.getOdoo();
        odoo.authenticate(phone, creds.getString("password"), "park");
        odoo.call_kw("vehicle", "create_vehicle", new JSONArray().put("{'car_model':'City','car_brand':'Honda','car_color':'','car_no':'KA02CD5678'}"));
        return phone;
    }

    private static Intent next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }


    private static Dialog dialogSaying(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
            if (text != null && message.equals(text.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private static JSONObject row(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no row with " + key + " = " + value);
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text), as the telephony stack hands it to receivers. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        out.write(sender.length());
        out.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0x08);
        out.write(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
