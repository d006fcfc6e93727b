/*
 * Eleven int constants numbered 1 to 11 in order; as interface fields they are implicitly public,
 * static and final.
 */
package io.talradex.customer.models;

public interface States {
    int FRESH = 1;
    int SPOT_REQUESTED = 2;
    int METER_STARTED = 3;
    int METER_STOPPED = 4;
    int ETA_REQUESTED = 5;
    int VALET_REQUESTED = 6;
    int CAR_PICKED = 7;
    int CAR_PARKED = 8;
    int CAR_REQUESTED = 9;
    int REQUEST_CAR_PICKED = 10;
    int REQUEST_CAR_RETURNED = 11;

}
