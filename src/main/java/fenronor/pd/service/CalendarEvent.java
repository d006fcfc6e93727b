/*
 * Holds one calendar event's start time and address as a mutable pair. It is set either through
 * the package-private two-argument constructor or through the no-argument constructor followed by
 * the setters.
 */
package fenronor.pd.service;

public class CalendarEvent {

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    private long eventStartTime;
    private String eventAddress;

    CalendarEvent(long eventStartTime , String eventAddress)
    {
        this.eventStartTime = eventStartTime;
        this.eventAddress = eventAddress;
    }

    public CalendarEvent() {
        //default
    }

    public long  getEventStartTime()
    {
        return eventStartTime;
    }

    /**
     * Returns the stored address.
     */
    public String getEventAddress()
    {
        return eventAddress;
    }

}
