/*
 * Stand-in for the call of the providers library, which no registry here serves: one row of the
 * phone's call log.
 */
package me.everything.providers.android.calllog;

public class Call {

    /**
     * CallLog.Calls.TYPE's values 1 to 6 in order.
     */
    public enum CallType {
        INCOMING, OUTGOING, MISSED, VOICEMAIL, REJECTED, BLOCKED
    }

    public long callDate;
    public long duration;
    public String name;
    public String number;
    public CallType type;
}
