/*
 * Mutable data holder for one location record: address parts, coordinates, availability window, QR
 * code values, price, rating and watchman number, plus nested types for reviews, monthly
 * statistics and weekly schedules. The outer object links to these through rating_list, month_vals
 * and schedule_ids, and month_vals in turn holds a list of Stats. Rating_list, Stats and
 * Month_vals are fixed once built, while Schedule_ids keeps seven mutable day flags and converts
 * them to and from a Monday-first boolean array. No setter validates or copies its argument, so
 * lists and arrays passed in or returned stay shared with the caller.
 */
package io.talradex.customer.models;

import java.util.ArrayList;
import java.util.List;

public class Address_Model {
    private String type_of_parking;
    private String id;
    private String address1;
    private String address2;
    private String city;
    private String pin;
    private String notes;
    private String spot_size;
    private String status;
    private String parking_no;
    /**
     * geo_x and geo_y are doubles defaulting to 0.0, so an unset location reads as the point 0,0
     * rather than as null.
     */
    private double geo_x;
    private double geo_y;
    private String available_from;
    private String available_till;
    private String qrcode_in;
    private String qrcode_out;
    /**
     * price and rating are public and also have accessors; writes through the field or the setter
     * reach the same value.
     */
    public String price;
    public float rating;
    public Month_vals month_vals;
    public ArrayList<Rating_list> rating_list;
    /**
     * Only urls and spot_images start as empty lists; rating_list and schedule_ids stay null until
     * their setters run, so callers must null-check them before iterating.
     */
    ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> spot_images = new ArrayList<>();

    ArrayList<Schedule_ids> schedule_ids;
    private String watchman_no;

    public Address_Model() {
        super();
    }

    public String getType_of_parking() {
        return type_of_parking;
    }

    public void setType_of_parking(String type_of_parking) {
        this.type_of_parking = type_of_parking;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public double getGeo_x() {
        return geo_x;
    }

    public void setGeo_x(double geo_x) {
        this.geo_x = geo_x;
    }

    public double getGeo_y() {
        return geo_y;
    }

    public void setGeo_y(double geo_y) {
        this.geo_y = geo_y;
    }

    public String getAvailable_till() {
        return available_till;
    }

    public void setAvailable_till(String available_till) {
        this.available_till = available_till;
    }

    /**
     * getSpot_images and getSpot_image further down read the same field, as do their two setters,
     * so a list set under either name is seen under both; the list itself is returned, so adding
     * to it changes this model.
     */
    public ArrayList<String> getSpot_images() {
        return spot_images;
    }

    public void setSpot_images(ArrayList<String> spot_images) {
        this.spot_images = spot_images;
    }

    public Month_vals getMonth_vals() {
        return month_vals;
    }

    public void setMonth_vals(Month_vals month_vals) {
        this.month_vals = month_vals;
    }

    public float getRating() {
        return rating;
    }

    /**
     * A long argument picks this overload and is widened to float, so setRating(4L) stores 4.0f;
     * an int argument also lands here, because int widens to long and long is more specific than
     * float in overload resolution.
     */
    public void setRating(long rating) {
        this.rating = rating;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public ArrayList<Rating_list> getRating_list() {
        return rating_list;
    }

    public void setRating_list(ArrayList<Rating_list> rating_list) {
        this.rating_list = rating_list;
    }

    public String getAvailable_from() {
        return available_from;
    }

    public void setAvailable_from(String available_from) {
        this.available_from = available_from;
    }

    public String getQrcode_in() {
        return qrcode_in;
    }

    public void setQrcode_in(String qrcode_in) {
        this.qrcode_in = qrcode_in;
    }

    public String getQrcode_out() {
        return qrcode_out;
    }

    public void setQrcode_out(String qrcode_out) {
        this.qrcode_out = qrcode_out;
    }

    /**
     * Fixed review entry whose rating is kept as text, unlike the outer float rating, so it must
     * be parsed before any arithmetic.
     */
    public static final class Rating_list {
        public final String comment;
        public final String rating;
        public final String user;
        public final String date;

        public Rating_list(String comment, String rating, String user, String date) {
            this.comment = comment;
            this.rating = rating;
            this.user = user;
            this.date = date;
        }
    }

    /**
     * One dated row of string values inside Month_vals.stats; the list is stored as passed, so
     * other holders of it can still change its contents.
     */
    public static final class Stats {
        public final String date;
        public final ArrayList<String> data;

        public Stats(String date, ArrayList<String> data) {
            this.date = date;
            this.data = data;
        }
    }

    public static final class Month_vals {
        public final String month_amount;
        public final String month_year;
        public final String spot_count;
        public final String total_duration;
        public final ArrayList<Stats> stats;

        /**
         * The year_month argument is stored in month_year; it is the second parameter despite the
         * differing name.
         */
        public Month_vals(String month_amount, String year_month, String spot_count, String total_duration,
                          ArrayList<Stats> stats) {
            this.month_amount = month_amount;
            this.month_year = year_month;
            this.spot_count = spot_count;
            this.total_duration = total_duration;
            this.stats = stats;
        }
    }

    /**
     * Weekly time window with one flag per day; getState rebuilds its answer from these flags
     * rather than returning the array last given to setState.
     */
    public static class Schedule_ids{
        private String activated;
        private String id;
        private boolean[] state;

        private boolean monday;
        private boolean thursday;
        private boolean wednesday;
        private String end_time;
        private String start_time;
        private boolean saturday;
        private boolean tuesday;
        private boolean friday;
        private boolean sunday;

        public boolean getMonday() {
            return monday;
        }

        public void setMonday(boolean monday) {
            this.monday = monday;
        }

        public boolean getThursday() {
            return thursday;
        }

        public void setThursday(boolean thursday) {
            this.thursday = thursday;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean getWednesday() {
            return wednesday;
        }

        public void setWednesday(boolean wednesday) {
            this.wednesday = wednesday;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getActivated() {
            return activated;
        }

        public void setActivated(String activated) {
            this.activated = activated;
        }

        public boolean getSunday() {
            return sunday;
        }

        public void setSunday(boolean sunday) {
            this.sunday = sunday;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public boolean getSaturday() {
            return saturday;
        }

        public void setSaturday(boolean saturday) {
            this.saturday = saturday;
        }

        public boolean getTuesday() {
            return tuesday;
        }

        public void setTuesday(boolean tuesday) {
            this.tuesday = tuesday;
        }

        public boolean getFriday() {
            return friday;
        }

        public void setFriday(boolean friday) {
            this.friday = friday;
        }

        @Override
        public String toString() {
            // Prints the day flags in a different order from getState and leaves out progress; the
            // outer toString reaches this through the list's own toString of schedule_ids.
            return "ClassPojo [ monday = "+monday+", thursday = "+thursday+", id = "+id+",  wednesday = "+wednesday+",  end_time = "+end_time+", activated = "+activated+", sunday = "+sunday+", start_time = "+start_time+", saturday = "+saturday+", tuesday = "+tuesday+", friday = "+friday+"]";
        }


        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Written by the constructor and setProgress and returned by getProgress; no other member
         * here reads it.
         */
        private int progress;

        /**
         * Day arguments run Monday to Sunday. activated, id and state are not set here and stay
         * null until their setters run.
         */
        public Schedule_ids(String start_time, int progress, String end_time,
                            boolean monday,boolean tuesday,boolean wednesday,boolean thursday,boolean friday,boolean saturday,boolean sunday){
            this.progress=progress;
            this.monday=monday;
            this.thursday=thursday;
            this.wednesday=wednesday;
            this.end_time=end_time;
            this.start_time=start_time;
            this.saturday=saturday;
            this.tuesday=tuesday;
            this.friday=friday;
            this.sunday=sunday;
        }

        /**
         * Returns a new Monday-first array on each call, so editing it changes nothing here; call
         * setState to apply edits. Example: monday and sunday true give
         * {true,false,false,false,false,false,true}.
         */
        public boolean[] getState() {
            return new boolean[]{getMonday(), getTuesday(), getWednesday(), getThursday(), getFriday(), getSaturday(), getSunday()};
        }

        /**
         * Index 0 is Monday and 6 is Sunday, matching getState. The array needs at least seven
         * entries: a shorter one throws ArrayIndexOutOfBoundsException after the field is already
         * replaced, leaving the days before the missing index set and the later ones unchanged.
         */
        public void setState(boolean[] state) {
            this.state = state;
            setMonday(state[0]);
            setTuesday(state[1]);
            setWednesday(state[2]);
            setThursday(state[3]);
            setFriday(state[4]);
            setSaturday(state[5]);
            setSunday(state[6]);
        }

    }

    public String getWatchman_no() {
        return watchman_no;
    }

    public void setWatchman_no(String watchman_no) {
        this.watchman_no = watchman_no;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpot_size() {
        return spot_size;
    }

    public void setSpot_size(String spot_size) {
        this.spot_size = spot_size;
    }

    /**
     * Declared as List although the field and setter use ArrayList; returns the stored list, which
     * is null until setSchedule_ids is called.
     */
    public List<Schedule_ids> getSchedule_ids() {
        return schedule_ids;
    }

    public void setSchedule_ids(ArrayList<Schedule_ids> schedule_ids) {
        this.schedule_ids = schedule_ids;
    }

    public String getParking_no() {
        return parking_no;
    }

    public void setParking_no(String parking_no) {
        this.parking_no = parking_no;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getSpot_image() {
        return spot_images;
    }

    public void setSpot_image(ArrayList<String> spot_images) {
        this.spot_images = spot_images;
    }

    @Override
    public String toString() {
        // Prints type, address, status, location, schedule and watchman fields; price, rating,
        // reviews, images, URLs, QR codes, availability times and month_vals are not included.
        return "Address_Model{" +
                "type_of_parking='" + type_of_parking + '\'' +
                ", id='" + id + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", city='" + city + '\'' +
                ", pin='" + pin + '\'' +
                ", notes='" + notes + '\'' +
                ", spot_size='" + spot_size + '\'' +
                ", status='" + status + '\'' +
                ", parking_no='" + parking_no + '\'' +
                ", geo_x=" + geo_x +
                ", geo_y=" + geo_y +
                ", schedule_ids=" + schedule_ids +
                ", watchman_no=" + watchman_no +
                '}';
    }
}
