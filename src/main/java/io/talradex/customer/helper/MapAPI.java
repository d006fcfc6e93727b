package io.talradex.customer.helper;

import io.talradex.customer.utils.OdooClient;

/**
 * Addresses of static map images.
 */
public class MapAPI {

    /**
     * A map thumbnail centred on the point, served by the app's server.
     */
    public static String getPointImage(double lat, double lng) {
        return OdooClient.server_url + "/map/point?lat=" + lat + "&lng=" + lng;
    }
}
