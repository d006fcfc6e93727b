package io.talradex.customer.activities;

import static io.talradex.customer.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void signedInUser() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Constant.state = 1;
        Constant.signup_process = "completed";
    }

    @Test
    public void linkTheWalletSeeItsBalanceAndAnUnpaidTopUpLeavesIt() throws Exception {
        String phone = signUp("7199000001");
        // the map's drawer "Payment" entry
        ActivityController<Select_payment_method> screen = Robolectric.buildActivity(Select_payment_method.class).setup();
        Select_payment_method modes = screen.get();
        tapRow(modes, 0);
        Intent next = shadowOf(modes).getNextStartedActivity();
        assertEquals(Paytm_integration.class.getName(), next.getComponent().getClassName());

        final Paytm_integration link = Robolectric.buildActivity(Paytm_integration.class, next).setup().get();
        link.findViewById(R.id.btn_signin).performClick();
        final Intent[] otpScreen = new Intent[1];
        waitFor(() -> (otpScreen[0] = openedForResult(link)) != null);
        assertEquals(Otpscreen_paytm.class.getName(), otpScreen[0].getComponent().getClassName());

        // The user looks at the SMS app and comes back before the SMS is read.
        final Otpscreen_paytm otp = Robolectric.buildActivity(Otpscreen_paytm.class, otpScreen[0]).setup().pause().resume().get();
        String sms = StandIn.smsFor(phone);
        assertTrue(sms, sms.endsWith("is your Paytm wallet OTP"));
        smsArrives(otp, sms);
        waitFor(otp::isFinishing);
        assertEquals(10, shadowOf(otp).getResultCode());
        assertEquals(sms.split(" ")[0], ((EditText) otp.findViewById(R.id.editText)).getText().toString());
        shadowOf(link).receiveResult(otpScreen[0], 10, new Intent());
        assertTrue(link.isFinishing());

        // back on the pay modes, the wallet row now leads to its balance
        screen.pause().resume();
        tapRow(modes, 0);
        next = shadowOf(modes).getNextStartedActivity();
        assertEquals(Check_Balance.class.getName(), next.getComponent().getClassName());
        Constant.user_model.setDue(40); // left by an earlier session
        final Check_Balance wallet = Robolectric.buildActivity(Check_Balance.class, next).setup().get();
        final TextView balance = (TextView) wallet.findViewById(R.id.textView8);
        waitFor(() -> balance.getText().toString().startsWith("\u20B9"));
        String shown = balance.getText().toString();
        assertEquals("\u20B9 " + wallet(phone).getString("balance"), shown);
        wallet.findViewById(R.id.button3).performClick(); // pay the due
        assertEquals("Insufficient funds, Please add sufficient amount first", ShadowToast.getTextOfLatestToast());

        wallet.findViewById(R.id.button2).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText3)).setText("50");
        dialog.findViewById(R.id.button2).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("add money failure").isEmpty());
        assertEquals("50.00", Check_Balance.hashmap_model.getTXN_AMOUNT());
        assertEquals(shown, "\u20B9 " + wallet(phone).getString("balance"));
        assertEquals(shown, balance.getText().toString());

        // "Change Paytm account" logs the linked wallet out before the new login
        wallet.findViewById(R.id.textView89).performClick();
        Paytm_integration change = Robolectric.buildActivity(Paytm_integration.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        change.findViewById(R.id.btn_signin).performClick();
        waitFor(() -> wallet(phone).isNull("token") && !wallet(phone).isNull("state"));
    }

    @Test
    public void inSignUpTheLinkedWalletLeadsOnToTheFirstCar() throws Exception {
        String phone = signUp("7199000002");
        Constant.signup_process = "signup_otp";
        Constant.state = 6;
        final Select_payment_method modes = Robolectric.buildActivity(Select_payment_method.class).setup().get();
        tapRow(modes, 0);
        assertEquals("You cant change payment mode while in transaction", ShadowToast.getTextOfLatestToast());
        Constant.state = 1;
        tapRow(modes, 0);
        final Intent[] otpScreen = new Intent[1];
        waitFor(() -> (otpScreen[0] = openedForResult(modes)) != null);
        assertEquals(Otpscreen_paytm.class.getName(), otpScreen[0].getComponent().getClassName());

        final Otpscreen_paytm otp = Robolectric.buildActivity(Otpscreen_paytm.class, otpScreen[0]).setup().get();
        otp.findViewById(R.id.button_resend).performClick();
        waitFor(() -> "OTP sent".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.editText)).setText(StandIn.smsFor(phone).split(" ")[0]);
        otp.findViewById(R.id.button2).performClick();
        waitFor(otp::isFinishing);
        assertEquals(10, shadowOf(otp).getResultCode());
        assertEquals(null, shadowOf(otp).getNextStartedActivity());

        shadowOf(modes).receiveResult(otpScreen[0], 10, new Intent());
        Intent splash = shadowOf(modes).getNextStartedActivity();
        assertEquals("0", Utils.get_saved_data("paymode_id"));
        Activity restart = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        assertEquals(Car_form.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void duringABookingThePayModeChangesOnlyOutsideASession() throws Exception {
        Constant.paymode = 1;
        Utils.save_data("paymode_id", "1");
        Constant.state = 3;
        Paymode_selection pick = Robolectric.buildActivity(Paymode_selection.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) pick.findViewById(R.id.listView3);
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radioButton11)).isChecked());
        list.getChildAt(0).performClick();
        assertEquals("You cant select paymode while in session", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Utils.get_saved_data("paymode_id"));
        Constant.state = 5;
        list.getChildAt(0).performClick();
        assertEquals("0", Utils.get_saved_data("paymode_id"));
        assertTrue(pick.isFinishing());
    }

    /** A user signed up and confirmed through the stand-in, as Validate_User leaves it. */
    static String signUp(String phone) throws Exception {
        JSONObject user = StandIn.newUser(phone, "Ravi", "ravi@example.com");
        Constant.user_model = new User_Model();
        Constant.user_model.setUname(phone);
        Constant.user_model.setPhone(phone);
        Constant.user_model.setEmail(user.getString("email"));
        Constant.user_model.setName(user.getString("name"));
        Constant.user_model.setPwd(user.getString("password"));
        Constant.USERNAME = phone;
        Constant.PASSWORD = Constant.user_model.getPwd();
        Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
        return phone;
    }

    /** The screen last opened for result 10 (the wallet OTP), if any; forgets the screens opened so far. */
    static Intent openedForResult(Activity a) {
        Intent opened = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            opened = r.requestCode == 10 ? r.intent : opened;
        }
        shadowOf(a).clearNextStartedActivities();
        return opened;
    }

    static void tapRow(Activity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.listView3);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static JSONObject wallet(String phone) throws Exception {
        JSONArray rows = StandIn.state("wallets");
        for (int i = 0; i < rows.length(); i++) {
            if (phone.equals(rows.getJSONObject(i).optString("phone"))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no wallet for " + phone);
    }

    /**
     * Delivers an incoming SMS as the system does: to the receivers registered for SMS_RECEIVED
     * under BROADCAST_SMS, with the registering activity as their context (Robolectric would hand
     * them its ContextImpl).
     */
    static void smsArrives(Activity screen, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{deliverPdu(body)});
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(sms.getAction()) && Manifest.permission.BROADCAST_SMS.equals(w.broadcastPermission)) {
                w.getBroadcastReceiver().onReceive(screen, sms);
            }
        }
    }

    /** An SMS-DELIVER PDU (3GPP, UCS-2 text) from "1234" with this body. */
    static byte[] deliverPdu(String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(4); // address: 4 digits, national
        pdu.write(0x81);
        pdu.write(0x21);
        pdu.write(0x43);
        pdu.write(0); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x71, (byte) 0x90, 0, 0, 0}, 0, 7); // 2026-12-17 09:00:00
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Runs the main looper and the background tasks until the condition holds (10 s at most). */
}
