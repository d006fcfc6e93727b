/*
 * Wraps HTTP access for the service. Static address fields are built at class load by decodeString
 * from the ENCODED_STRINGS table, and setters can replace them later. Static methods send GET or
 * POST requests with Apache HttpClient and return the response body as a string. The two
 * single-parameter GETs and postDataToServer go through executeRequest, which applies the timeout
 * and user agent, reads a 200 body and records the outcome in the shared mExceptionCode.
 * getDataFromParkingServer instead retries and reports failures through MobilityService fields,
 * while the other methods run their own clients and swallow errors, so callers get null or an
 * empty string rather than an exception.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Managing connections with the server
 */
public class ServerClient {

    private static final String YOURS_ROUTING_URL = "http://www.yournavigation.org/api/1.0/gosmore.php?format=kml&X-Yours-client:www.mobility.example";

    /**
     * Static initializers run in textual order, so this table must stay declared above the address
     * fields that call decodeString in their initializers. Entries such as 433, 351 or 22 are also
     * read singly as decode parameters, so changing any byte can shift those parameters as well as
     * every string whose span covers it.
     */
    private static final byte[] ENCODED_STRINGS = {
            112, 34, 99, 84, -12, 0, 4, 54, 11, 0, -64, 5, -18, -1, 55, 12, 11, -70, 11, -24, 20, -13, 53, -48, 12, -15, 2, 5, -2, -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, -2, 61, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -60, 60,
            -12, 0, 4, 54, 11, 0, -6, 1, 6, -4, 0, -3, 7, -9, 7, 2, -3, -6, -2, 10,
            -12, 0, 4, 54, 11, 0, -6, 1, 6, -4, 0, -3, 7, -3, -1, -6, 10, -4, 2, -7, 8, -65, 1, 6, 58, -65, 15, -17, 7, 2, -5, 7, 8, -13, -3, -5, 1, 69, -66, 8, -8, 49,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, 6, -9, 62, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -52, -9, 61, -67,
            -12, 1, 0, 9, 2, -17, 11, -6, 1, 78, -84, -5, 9, 11, 43, 26, -45, 10, -14, 3, 6, 5,
            -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -75, 10, -6, 3, 4, 13, -21, 13, 2, 6, -19, 11, -6, 1, 64, -65, -3, 11, 56, -50, -15, 7, 58, -2, 3, -2, 1, -56, -8, -4, 6, -2, -3, 13, 55, -66, 8, -8, 49, -39, -9, -3, 5, 12, -19, 55, -46, -2, 1, 70, -50, 43, -44, -22, -6, 3, -1, 70, -54, -9, 3, 4, -9, -6, 58, -61, 0, 0, 73, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2,
            -12, 0, 4, 54, 11, 0, -2, 1, -7, 9, -4, 1, 3, -3, 1, -5, 7, -6, -1, 6,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, -3, 4, 58, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -61, 4,
            57, -47, 15, -2, -5, 3, 56, -27, -44, 0, 4, 45, -41, 3, 4, -9, -6, 69, -38, 7, 13, -21, 21, -8, -3, 11, -1, -10, 7, 37, -8, -66, 9, -21, 21, 65, -17,
            3, -6, 11, -78, 8, -3, 1, 49, -12, 1, 0, 9, 2, -17, 11, -13, 13, -11, -5,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, 21, 2, 36, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -69, 2, 67,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, -14, 73,-51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -72, 72,
            -12, 0, 4, 54, 11, 0, -6, 1, 6, -10, 5, 5, -6, 0, 6, -9, 3, 5,
            -12, 0, 4, 66, -53, -12, 1, 0, 9, 2, -17, 11, -6, 1, 64, -70, 11, -4, 8, -10, -6, 1,
            -12, 0, 4, 66, -69, 4, 12, -8, 6, -15, 70, -70, 11, -4, 8, -10, -6, 1, -27, -8, -3, 7, 1, 68, -84, 5, 79, -67, -12, 2, -3, -2, 13, -14, 0, 83, -84, 12, 3, 69, -69, -9, -6, 11, -11, 11, -16, -80, 57, 1, 14, 25, -11, -64, -6, -3, 1, 49,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, -7, 66, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -65, 65,
            -12, 0, 4, -3, 57, 11, 0, -54, 4, -15, 7, 40, -11, 30,-51, -13, 13, -6, -8, 8, 57, -53, -12, 2, 62, -50, -15, 7, 58, -50, -11, 61, -33, 19, -19, -1, 2, 83, -35, -44, 11, -1, 69,
            -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -75, 10, -6, 3, 4, 13, -21, 13, 2, 6, -19, 11, -6, 1, 64, -65, -3, 11, 56, -50, -15, 7, 58, -2, 3, -2, 1, -56, -8, -4, 6, -2, -3, 13, 55, -66, 8, -8, 49, -39, -9, -3, 5, 12, -19, 55, -46, -2, 1, 70, -50, 43, -44, -22, -6, 3, -1, 70, -54, -9, 3, 4, -9, -6, 58, -61, 0, 0, 73, -51, -13, 13, -6, -8, 8, 57, -53, -12, 2,
            71, -64, -6, 11, -19, 55, -65, 1, 6, 58, -65, 15, -17, 7, 2, -5, 7, 8, -13, -3, -5, 1, 69, -66, 8, -8, 49, 1, 14, 14, -78, 8, 11, -19, 55};

    /**
     * Each address is built once at class load from a start value, a length parameter and a
     * position parameter, some of them read from table entries. The setters below overwrite these
     * values for the rest of the process.
     */
    public static String PARKING_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[351], 192);
    public static String TEST_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], -ENCODED_STRINGS[186], 665);
    public static String KEEP_ALIVE_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[351], 695);
    public static String PARKING_LOTS_SERVER = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[22], 645);
    public static String HYPERLOCAL_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], -ENCODED_STRINGS[186], -ENCODED_STRINGS[186] | 0x180);
    public static String TRAFFIC_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[200] - 1, 352);
    public static String YOURS_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] + 5, 290);
    public static String WIFI_STATIONARY_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[351], 320);
    public static String LOCATION_HISTORY_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[200] - 1, 439);
    public static String CALENDAR_LOCATION_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[200] - 1, 603);
    public static String ACCELEROMETER_LABELING_SERVER_ADDR = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[200] - 1, 162);

    /**
     * Outcome of the most recent executeRequest call, shared by all callers. It is 0 on success, 1
     * for a protocol error, 2 for an I/O error during execute, 5 for a body read failure, 7 for a
     * release failure, 8 for a null pointer and 6 for a missing status line. Otherwise it holds
     * the HTTP status of a reply that gave no body. Read it right after the call, because the next
     * request resets it.
     */
    public static int mExceptionCode = 0;

    // DEFAULT SERVER
    public static final String PARKING_SERVER_DEFAULT_ENPOINT = "https://eapip.mobility.example/api/p/";
    public static final String KEEP_ALIVE_DEFAULT_ENDPOINT = "https://eapik.mobility.example/api/k/";
    public static final String TRAFFIC_DEFAULT_ENDPOINT = "https://eapiTR.mobility.example/api/tr/";    
    public static final String WIFI_STATIONARY_DEFAULT_ENDPOINT = "https://eapiw.mobility.example/api/w/";
    public static final String LOCATION_HISTORY_DEFAULT_ENDPOINT = "https://eapilh.mobility.example/api/lh/";
    public static final String CALENDAR_LOCATION_DEFAULT_ENDPOINT = "https://eapicl.mobility.example/api/cl/";
    public static final String ACCELEROMETER_LABELING_DEFAULT_ENDPOINT = "https://eapiAL.mobility.example/api/al/";

    /**
     * Stores the argument unchanged, unlike the TEST, PARKING_LOTS and HYPERLOCAL setters, which
     * wrap theirs. getDataFromParkingServer joins this value to each path with no separator added.
     */
    public static void setPARKING_SERVER_ADDR(String pARKING_SERVER_ADDR) {
		PARKING_SERVER_ADDR = pARKING_SERVER_ADDR;
	}

	public static void setTEST_SERVER_ADDR(String tEST_SERVER_ADDR) {
        // The argument is wrapped between a fixed prefix and suffix produced by decodeString, so
        // callers pass only the variable middle part. Passing a full address would duplicate the
        // prefix, and a null argument becomes the text null inside the result.
        TEST_SERVER_ADDR = (decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] | 0x11, 720) + tEST_SERVER_ADDR)
                + decodeString(ENCODED_STRINGS[105], ENCODED_STRINGS[105] | 0x50, 714);
	}

	public static void setKEEP_ALIVE_ADDR(String kEEP_ALIVE_ADDR) {
		KEEP_ALIVE_ADDR = kEEP_ALIVE_ADDR;
	}

	public static void setPARKING_LOTS_SERVER(String pARKING_LOTS_SERVER) {
        // Uses the same prefix as setTEST_SERVER_ADDR but a different suffix, whose parameters
        // come from table entries 185 and 19 instead of literals.
        PARKING_LOTS_SERVER = (decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] | 0x11, 720) + pARKING_LOTS_SERVER)
                + decodeString(ENCODED_STRINGS[105], ENCODED_STRINGS[185] + 1, -ENCODED_STRINGS[19]);
	}

	public static void setHYPERLOCAL_SERVER_ADDR(String hYPERLOCAL_SERVER_ADDR) {
        // Uses exactly the same prefix and suffix calls as setTEST_SERVER_ADDR, so both fields
        // come out identical when given the same argument.
        HYPERLOCAL_SERVER_ADDR = (decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] | 0x11, 720) + hYPERLOCAL_SERVER_ADDR)
                + decodeString(ENCODED_STRINGS[105], ENCODED_STRINGS[105] | 0x50, 714);
	}

	public static void setTRAFFIC_SERVER_ADDR(String tRAFFIC_SERVER_ADDR) {
		TRAFFIC_SERVER_ADDR = tRAFFIC_SERVER_ADDR;
	}

	public static void setWIFI_STATIONARY_ADDR(String wIFI_STATIONARY_ADDR) {
		WIFI_STATIONARY_ADDR = wIFI_STATIONARY_ADDR;
	}

	public static void setLOCATION_HISTORY_SERVER_ADDR(
			String lOCATION_HISTORY_SERVER_ADDR) {
		LOCATION_HISTORY_SERVER_ADDR = lOCATION_HISTORY_SERVER_ADDR;
	}

	public static void setCALENDAR_LOCATION_SERVER_ADDR(
			String cALENDAR_LOCATION_SERVER_ADDR) {
		CALENDAR_LOCATION_SERVER_ADDR = cALENDAR_LOCATION_SERVER_ADDR;
	}
	
	public static void setACCELEROMETER_LABELING_SERVER_ADDR(String aCCELEROMETER_LABELING_SERVER_ADDR) {
		ACCELEROMETER_LABELING_SERVER_ADDR = aCCELEROMETER_LABELING_SERVER_ADDR;
	}

	/**
	 * Try to get data from the server. If no data is collected, try again -
	 * maximum 10 attempts.
	 * 
	 * @param url
	 * @param data
	 * @param timeout
	 * @return
	 */
	public static String getDataFromServerBoth(String url, String data,
			int timeout) {
		// Passes straight through to getDataFromParkingServer, so url is relative to
		// PARKING_SERVER_ADDR and the retry loop there applies. On failure the result is an empty
		// string, not null.
		return getDataFromParkingServer(url, data, timeout);
		
	}
    /**
     * Returns result of a GET request with one parameter for a given URL. The
     * single parameter is supposed to be in the URL, e.g. www.domain.com/method/param.
     * The resulted string is null if no connection was established or some
     * other IO exception occurred.
     */
    public static String getDataFromServerSingle(String url, String parameter,String userAgent, int timeout) {
        // The parameter is appended with no separator, so url must already end with the path
        // delimiter. For example, url ending in method/ and parameter 42 gives method/42.
        String completeUrl = url + parameter;
        HttpGet request = new HttpGet(completeUrl);
        // A new client is created for each call. executeRequest sets the timeout and user-agent
        // parameters, so after a null return the reason is found in mExceptionCode.
        return executeRequest(new DefaultHttpClient(),request, timeout);

    }

    
    /**
     * Returns result of a GET request with one parameter for a given URL. The
     * single parameter is supposed to be in the URL, e.g. www.domain.com/method/param.
     * The resulted string is null if no connection was established or some
     * other IO exception occurred.
     */
    public static String getDataFromServerSingleAndroid(String url, String parameter,String userAgent, int timeout) {
        String completeUrl = url + parameter;
        HttpGet request = new HttpGet(completeUrl);
        // Builds an AndroidHttpClient with its own agent string; executeRequest then sets the
        // agent parameter again. executeRequest has read the body, so the client is closed after.
        AndroidHttpClient client = AndroidHttpClient.newInstance(decodeString(-ENCODED_STRINGS[594], DECODE_KEY - 4, 554));
        // executeRequest catches only protocol, I/O and null-pointer exceptions, so the finally
        // block also closes the client when another unchecked exception escapes.
        try {
            return executeRequest(client, request, timeout);
        } finally {
            client.close();
        }

    }

    public static String postDataToServer(Context context, String url,
                                          String data, String method,String userAgent, int timeout) {
        // method is appended to url as a path suffix and is not used as the HTTP verb. The request
        // is always a POST.
        String completeUrl = url + method;
        AbstractHttpEntity ahe = null;
        try {
            // A null data argument or an unsupported charset throws here and is caught below.
            // getCompressedEntity may gzip the bytes, depending on their size and the system
            // settings read through the content resolver.
            byte[] byteArray = data.getBytes(decodeString(ENCODED_STRINGS[22], DECODE_KEY - 2, 201));
            ahe = AndroidHttpClient.getCompressedEntity(byteArray, context.getContentResolver());
        } catch (Exception e) {
            // Logging and returning null skips the network call entirely. mExceptionCode is not
            // updated on this path, so it still holds the previous request's outcome.
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,decodeString(-ENCODED_STRINGS[334], ENCODED_STRINGS[455], 232));
            return null;
        }
        HttpPost request = new HttpPost(completeUrl);
        request.setEntity(ahe);
        return executeRequest(new DefaultHttpClient(),request, timeout);
    }
    
    /**
     * Sends a form POST without waiting for a result: the response is never read and every
     * exception is dropped, so callers learn nothing about success.
     */
    public static void sendDataToServer(String url, Map<String, String> args,String userAgent, int timeout) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // The parameter value here is fixed at 30000 and does not depend on the timeout argument.
        httpParams.setParameter(decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] + 5, 250), 30000);
        HttpPost request = new HttpPost(url);
        try {

            // With null args the POST goes out with no body. Otherwise each map entry becomes one
            // URL-encoded form field, in the map's iteration order.
            if (args != null) {
                List<NameValuePair> nameValues = new ArrayList<NameValuePair>(args.size());
                for (Map.Entry<String, String> kv : args.entrySet()) {
                    nameValues.add(new BasicNameValuePair(kv.getKey(), kv.getValue()));
                }
                // The UrlEncodedFormEntity constructor can throw an encoding exception, which the
                // empty catch below absorbs.
                UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValues);
                request.setEntity(e);
            }

            client.execute(request);

        } catch (Exception e) {
        }
    }

    /**
     * Returns result of a GET request for a given URL. The resulted string is
     * null if no connection was established or some other IO exception
     * occurred.
     */
    public static String getDataFromServer(String url, String data, String userAgent,int timeout) {
        // Stays null unless a 200 reply with an entity is read in full. Any exception, including
        // one partway through the read, discards the collected bytes and returns null.
        String response = null;
        try {
            String completeUrl = url + data;
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(completeUrl);
            HttpParams httpParams = client.getParams();
            // Unlike executeRequest, this method sets only this client parameter, sets no user
            // agent and does not touch mExceptionCode.
            httpParams.setParameter(decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] + 5, 250), timeout);
            HttpResponse httpResponse = client.execute(request);
            HttpEntity he = httpResponse.getEntity();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK && he != null) {
                InputStream in = he.getContent();
                ByteArrayOutputStream str = new ByteArrayOutputStream();
                byte[] inStr = new byte[256];

                // Copies the stream in chunks of up to 256 bytes. Only the ret bytes actually read
                // are written, so a short final chunk adds no padding.
                int ret = in.read(inStr);
                while (-1 != ret) {
                    str.write(inStr, 0, ret);
                    inStr = new byte[256];
                    ret = in.read(inStr);
                }
                // The charset name is built by decodeString, with its position parameter read from
                // table entry 173.
                response = str.toString(decodeString(ENCODED_STRINGS[22], DECODE_KEY - 1, ENCODED_STRINGS[173]));
            }
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Requests data from the parking server, retrying up to 10 times when the
     * request fails. ONLY for parking purpose.
     */
    public static String getDataFromParkingServer(String url, String data,
                                                  int defaultTimeout) {
        HttpResponse httpResponse = null;
        // Rebinds the parameter so that every attempt targets PARKING_SERVER_ADDR followed by url.
        url = PARKING_SERVER_ADDR + url;
        int numAttempts = 10;
        if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
        }
        // Starts as an empty string, so a caller gets empty text, not null, when every attempt
        // fails or the status is not 200.
        String response = "";
        // The loop exits on the first execute call that returns, whatever the HTTP status. Only a
        // thrown exception causes another attempt, giving at most 10 requests with no delay
        // between them.
        for (int i = 0; i < numAttempts; i++) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpParams httpParams = client.getParams();
                httpParams.setParameter(decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] + 5, 250), defaultTimeout);
                httpResponse = client.execute(request);
                break;
            } catch (Exception e) {
                if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
                }
                // Each failed attempt increments the shared MobilityService.mExceptions counter,
                // so ten failures add ten.
                MobilityService.mExceptions++;
                try {
                    // Records the latest failure in MobilityService.mExceptionStr together with
                    // the active network's type name, or an empty type when no network is active.
                    // A missing context or service makes this throw, and the inner catch swallows
                    // that so the retries continue.
                    ConnectivityManager cm = ((ConnectivityManager) MobilityService.myContext.getSystemService(decodeString(ENCODED_STRINGS[403], ENCODED_STRINGS[3], 363)));
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    String type = "";
                    if (ni != null) {
                        type = ni.getTypeName();
                    }
                    if (httpResponse != null) {
                        MobilityService.mExceptionStr = decodeString(-ENCODED_STRINGS[42], ENCODED_STRINGS[3], 130)
                                + httpResponse.getStatusLine().getStatusCode() + decodeString(ENCODED_STRINGS[5], ENCODED_STRINGS[163], 571) + type;
                    } else {
                        MobilityService.mExceptionStr = decodeString(-ENCODED_STRINGS[42], ENCODED_STRINGS[3], 130)
                                + e + decodeString(ENCODED_STRINGS[5], ENCODED_STRINGS[163], 571) + type;

                    }
                } catch (Exception ee) {

                }
            }
        }
        try {
            // A non-200 response is treated as a failure and returns the empty string. The body is
            // read one byte at a time and decoded with the same charset call that executeRequest
            // uses.
            if (httpResponse != null
                    && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity he = httpResponse.getEntity();
                if (he != null) {
                    InputStream in = he.getContent();
                    ByteArrayOutputStream str = new ByteArrayOutputStream();
                    int read;
                    while ((read = in.read()) != -1) {
                        str.write(read);
                    }
                    response = str.toString(decodeString(ENCODED_STRINGS[22], DECODE_KEY - 2, 201));
                }
            }

        } catch (Exception e) {

        }
        return response;
    }

    /**
     * Shared core of the single-parameter GETs and postDataToServer. It changes the given client's
     * parameters, executes the request and returns the body of a 200 reply, or null with the
     * reason left in mExceptionCode.
     */
    private static String executeRequest(HttpClient httpclient,HttpRequestBase request, int timeout){

        HttpParams httpParams = httpclient.getParams();
        // Stores timeout under a parameter name built by decodeString. The other methods build
        // their parameter name with a different decodeString call.
        httpParams.setParameter(decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[185], 272), timeout);
        // Replaces any user agent already on the client, including the one AndroidHttpClient was
        // created with, so every request through here carries this agent.
        HttpProtocolParams.setUserAgent(httpParams, decodeString(-ENCODED_STRINGS[594], ENCODED_STRINGS[204], 407));


        HttpResponse httpResponse = null;	
        // Reset before each execute so that a code left by an earlier call is not read as this
        // call's outcome.
        mExceptionCode = 0;
        try {			
            httpResponse = httpclient.execute(request);
            
        } catch (ClientProtocolException e) {
            mExceptionCode = 1;// ClientProtocolException
            return null;
        } catch (IOException e1) {
            mExceptionCode = 2;//IOException
            return null;
        } catch (NullPointerException e1) {
            mExceptionCode = 8;//NullPointerException
            return null;
		}
		
		

        String response = null;
        HttpEntity he = httpResponse.getEntity();
        // All three checks must pass before the body is read. Otherwise response stays null, and
        // the block at the end derives a code from the status line.
        if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK && he != null) {

            try {
                he = httpResponse.getEntity();
                response = EntityUtils.toString(he,decodeString(ENCODED_STRINGS[22], DECODE_KEY - 2, 201));
            }
            catch (IOException e) {
                mExceptionCode = 5;
            }finally {
                try {
                    // consumeContent releases the entity even when toString failed. If it fails,
                    // it sets 7 and overrides any 5 set just before.
                    he.consumeContent();
                }
                catch (IOException e) {
                    mExceptionCode = 7;
                }
            }
        }

     
        // Fills in a code only when nothing has failed yet. For example, a 404 reply sets
        // mExceptionCode to 404, and a 200 reply with no entity sets it to 200.
        if(response==null   && mExceptionCode==0 ){
            if(httpResponse.getStatusLine() !=null )	{
                mExceptionCode = httpResponse.getStatusLine().getStatusCode();
            }		
            else{	
                mExceptionCode = 6;// NULL
            }	
        }	
        return response;
    }

    // ==========YOURS================================================

    /**
     * Sends a query to YOURS engine to calculate route between two points.
     * Returns the response body with the route, or null if the request failed.
     */
    public static String getRouteFromYOURS(String fromLat, String fromLon,String toLat, String toLon,
                                           String toName, int defaultTimeout, String format) {

        // The URL is assembled from decodeString fragments around the coordinates and format.
        // These are inserted verbatim without URL encoding, so callers must pass text that is
        // already valid, such as 52.1 for a latitude.
        String url = decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[5], ENCODED_STRINGS[5] | 0x77) + fromLat + decodeString(ENCODED_STRINGS[67], DECODE_KEY - 3, 197) + fromLon
                + decodeString(ENCODED_STRINGS[67], DECODE_KEY - 3, ENCODED_STRINGS[5])
                + toLat + decodeString(ENCODED_STRINGS[67], DECODE_KEY - 3, 368) + toLon
                + decodeString(ENCODED_STRINGS[67], DECODE_KEY, 203) + format
                + decodeString(ENCODED_STRINGS[67], DECODE_KEY & 0x1ee, 714);

        HttpResponse response = null;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpParams httpParams = client.getParams();
            httpParams.setParameter(decodeString(ENCODED_STRINGS[433], ENCODED_STRINGS[433] + 5, 250), defaultTimeout);
            response = client.execute(request);
            HttpEntity he = response.getEntity();
            // Returns the body only for a 200 reply with an entity. Any other status, and any
            // Throwable including errors, falls through to the null below.
            if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    && (he != null)) {
                InputStream in = he.getContent();
                ByteArrayOutputStream str = new ByteArrayOutputStream();
                int read;
                while ((read = in.read()) != -1)
                    str.write(read);
                return str.toString(decodeString(ENCODED_STRINGS[22], DECODE_KEY - 2, 201));
            }
        } catch (Exception e) {

		} catch (Throwable e) {

		}
		return null;
	}


    /**
     * Read only inside method bodies. It is declared after the static address fields, so using it
     * in their initializers would see 0 rather than 93.
     */
    private static int DECODE_KEY = 93;

    // Rebuilds a string from ENCODED_STRINGS: each character is the previous one minus the next table entry.
    private static String decodeString(int from, int k, int to)
    {
        byte[] source = ENCODED_STRINGS;
        int i = -1;
        // count = 96 - k sets the output length, letter = from + 32 is the first character, and
        // reading starts at table index 724 - to. For example, k = DECODE_KEY - 2 = 91 gives 5
        // characters, and to = 250 starts reading at index 474.
        int keyPosition = 724 - to;
        int count = 96 - k;
        int letter = from + 32;
        byte[] tmp = new byte[count];
        int len = count - 1;

        if (source == null) {
            letter = keyPosition + -letter;
            keyPosition++;
        }

        while (true) {
            i++;
            tmp[i] = (byte) letter;
            if (i == len) {
                // The cast keeps only the low 8 bits of letter. The String(byte[], int)
                // constructor uses each of these bytes as the low byte of a char, with 0 as the
                // high byte. intern makes repeated calls share one instance.
                return new String(tmp, 0).intern();
            }
            // Over count - 1 steps, keyPosition must stay inside the table, so 724 - to + count -
            // 2 may not pass the last index. Otherwise an ArrayIndexOutOfBoundsException reaches
            // the caller, and during class load that fails the class's initialization.
            letter += -source[keyPosition];
            keyPosition++;
        }
    }


}
