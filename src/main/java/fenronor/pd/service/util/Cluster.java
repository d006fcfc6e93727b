package fenronor.pd.service.util;

import java.util.List;

public class Cluster {

    private int clusterID;
    private List<String> stations;
    /**
     * lat, lon and num stay 0 until their setters run, because the constructor leaves them unset.
     */
    private double lat;
    private double lon;
    private int num;


    /**
     * The list reference is stored as passed, not copied, so later changes by the caller show
     * through getStations.
     */
    public Cluster(int clusterID, List<String> stations) {
        this.clusterID = clusterID;
        this.stations = stations;
    }

    public int getClusterID() {
        return clusterID;
    }

    public List<String> getStations() {
        return stations;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
