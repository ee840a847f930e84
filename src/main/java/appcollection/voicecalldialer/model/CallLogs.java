/*
 * Plain holder whose setters store values unchecked; each instance is one row of the call-history
 * list.
 */
package appcollection.voicecalldialer.model;

/**
 * One call-log row as shown: name, number, type, formatted time and duration, plus the raw call
 * time in milliseconds (callDate) that the newest-first sort uses.
 */
public class CallLogs {
    private String name;
    private String number;
    private String type;
    private String time;
    private String duration;
    /**
     * This is a primitive, so a row whose date was never set reads 0 and sorts last when newest
     * comes first.
     */
    private long callDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getCallDate() {
        return callDate;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }
}
