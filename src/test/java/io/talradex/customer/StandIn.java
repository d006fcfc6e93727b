package io.talradex.customer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import io.talradex.customer.utils.OdooClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: runs the Odoo server stand-in (stubs/odoo_server.py) once per JVM on a free port
 * of 127.0.0.1 and points the app's client at it. Its log holds the SMS a phone would receive.
 */
public final class StandIn {

    private static String base;
    private static final List<String> log = new ArrayList<>();

    private StandIn() {
    }

    /** Starts the stand-in if it is not running and sets OdooClient.server_url; returns the address. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = s.getLocalPort();
            }
            File dir = new File(System.getProperty("basedir", "."));
            File store = File.createTempFile("odoo-stand-in", ".sqlite");
            store.deleteOnExit();
            final Process p = new ProcessBuilder("python3", new File(dir, "stubs/odoo_server.py").getPath(),
                    String.valueOf(port), store.getPath())
                    .redirectError(new File(dir, "target/odoo-stand-in.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        synchronized (log) {
                            log.add(line);
                            log.notifyAll();
                        }
                    }
                } catch (IOException ignored) {
                    // the process ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (waitFor("Odoo stand-in listening", null) == null) {
                p.destroy();
                throw new IOException("the Odoo stand-in did not start");
            }
            base = "http://127.0.0.1:" + port;
        }
        OdooClient.server_url = base;
        return base;
    }

    /** The last SMS body the stand-in sent to this phone, waiting up to 5 s for one. */
    public static String smsFor(String phone) {
        return waitFor("SMS " + phone + ": ", null);
    }

    /** The app's OTP for this phone: the text after the first ": " of its last "Talradex" SMS. */
    public static String otpFor(String phone) {
        String body = waitFor("SMS " + phone + ": ", "Talradex");
        return body == null ? null : body.split(": ", 2)[1];
    }

    /** Plays the valet driver's app: step is picked, parked, picked_again or returned. */
    public static JSONObject driverStep(String valetSessionId, String step, double lat, double lng) throws Exception {
        JSONObject body = new JSONObject().put("valet_session_id", valetSessionId).put("step", step)
                .put("geo_x", lat).put("geo_y", lng);
        HttpURLConnection c = (HttpURLConnection) new URL(start() + "/driver/step").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(c));
    }

    /** The rows of one table of the stand-in's store, e.g. "bookings", "valets", "users", "wallets". */
    public static JSONArray state(String table) throws Exception {
        return new JSONArray(read((HttpURLConnection) new URL(start() + "/state/" + table).openConnection()));
    }

    private static String read(HttpURLConnection c) throws IOException {
        boolean ok = c.getResponseCode() < 400;
        try (Scanner s = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The rest of the last log line that starts with prefix (and holds marker), waiting up to 5 s. */
    private static String waitFor(String prefix, String marker) {
        try {
            Thread.sleep(200); // lets the reader take in a line the stand-in has just written
        } catch (InterruptedException e) {
            return null;
        }
        long end = System.currentTimeMillis() + 5000;
        synchronized (log) {
            while (true) {
                for (int i = log.size() - 1; i >= 0; i--) {
                    String line = log.get(i);
                    if (line.startsWith(prefix) && (marker == null || line.contains(marker))) {
                        return line.substring(prefix.length());
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    log.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s: the app's tasks answer from the background. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A new user signed up on the stand-in and confirmed with its SMS's OTP: validate_user's result (password ...). */
    public static JSONObject newUser(String phone, String name, String email) throws Exception {
        start();
        OdooClient odoo = io.talradex.customer.utils.Constant.getOdoo();
        odoo.authenticate("admin", "admin", "park");
        odoo.call_kw("res.users", "create_user", new JSONArray().put(
                "{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"phone\":\"" + phone + "\"}"));
        return odoo.call_kw("res.users", "validate_user", new JSONArray().put(
                "{'login' : '" + phone + "', 'otp' : '" + otpFor(phone) + "'}")).getJSONObject("result");
    }
}
