/*
 * Mutable schedule row holding from and till text, a progress int, a schedule id and a boolean day
 * array.
 */
package io.talradex.customer.models;

public class ChildModel {
    String from;
    String till;

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    String schedule_id;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTill() {
        return till;
    }

    public void setTill(String till) {
        this.till = till;
    }

    int progress;
    public boolean[] state;

    public boolean[] getState() {
        return state;
    }

    public void setState(boolean[] state) {
        this.state = state;
    }

    /**
     * The array is kept by reference, so later changes by the caller show through getState;
     * schedule_id stays null until its setter runs.
     */
    public ChildModel(String from, int progress, String till, boolean[] state){
        this.from=from;
        this.progress=progress;
        this.till=till;
        this.state=state;
    }
}
