package io.talradex.customer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.talradex.customer.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OdooClientTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void loginUserIsAnsweredFromTheStoredUsers() throws Exception {
        OdooClient odoo = Constant.getOdoo();
        JSONObject auth = odoo.authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
        assertEquals("admin", auth.getJSONObject("result").getString("username"));

        JSONObject unknown = odoo.call_kw("res.users", "login_user", arg("{'phone' : '7100000001'}"));
        assertFalse(unknown.getJSONObject("result").getBoolean("available"));

        odoo.call_kw("res.users", "create_user", arg("{\"name\":\"Asha\",\"email\":\"asha@example.com\",\"phone\":\"7100000001\"}"));
        JSONObject known = odoo.call_kw("res.users", "login_user", arg("{'phone' : '7100000001'}"));
        assertTrue(known.getJSONObject("result").getBoolean("available"));
        assertTrue(StandIn.otpFor("7100000001").matches("\\d{6}"));
    }

    @Test
    public void aRefusedLoginLeavesNoSessionAndTheErrorReplyIsReturned() throws Exception {
        OdooClient odoo = Constant.getOdoo();
        odoo.authenticate(Constant.USERNAME, "wrong", Constant.DBNAME);
        JSONObject reply = odoo.call_kw("vehicle", "get_all_car", arg("{ }"));
        assertEquals(100, reply.getJSONObject("error").getInt("code"));
    }

    private static JSONArray arg(String s) {
        return new JSONArray().put(s);
    }
}
