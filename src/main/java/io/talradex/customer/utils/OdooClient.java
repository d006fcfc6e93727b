package io.talradex.customer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.talradex.customer.R;
import io.talradex.customer.models.OdooRPC;

/**
 * JSON-RPC client of the Odoo server. One shared instance (Constant.getOdoo()) keeps the login
 * session (the session_id cookie) across calls.
 */
public class OdooClient {

    /**
     * The server's base address; when null it is read from the string resource server_url.
     */
    public static String server_url;

    private String session_id;
    private long id;

    public JSONObject authenticate(String login, String password, String db) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        params.put("db", db);
        params.put("login", login);
        params.put("password", password);
        params.put("context", new JSONObject());
        JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("method", "call");
        request.put("params", params);
        request.put("id", ++id);
        JSONObject reply = post("/web/session/authenticate", request.toString());
        JSONObject result = reply.optJSONObject("result");
        if (result != null && result.has("session_id")) {
            session_id = result.getString("session_id");
        }
        return reply;
    }

    public JSONObject call_kw(String model, String method, JSONArray args) throws IOException, JSONException {
        String[] strings = new String[args.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = args.getString(i);
        }
        OdooRPC request = new OdooRPC("2.0", "call", new OdooRPC.Params(model, method, strings,
                new OdooRPC.Params.Kwargs(), new OdooRPC.Params.Context()), ++id);
        return post("/web/dataset/call_kw", Constant.getGson().toJson(request));
    }

    private JSONObject post(String path, String body) throws IOException, JSONException {
        if (server_url == null) {
            server_url = Utils.context.getString(R.string.server_url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server_url + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (session_id != null) {
                connection.setRequestProperty("Cookie", "session_id=" + session_id);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    if (cookie.startsWith("session_id=")) {
                        session_id = cookie.substring(11).split(";")[0];
                    }
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
