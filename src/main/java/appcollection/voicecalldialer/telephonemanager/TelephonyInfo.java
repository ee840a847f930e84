/*
 * getInstance fetches the TelephonyManager and refreshes all five fields through getSimState and
 * getImsi. Those two helpers use the per-slot API where the SDK level has it and fall back to the
 * default SIM otherwise. The getters only return what the last getInstance read. Because the
 * instance is shared, a refresh by one caller changes what every holder of it sees.
 */
package appcollection.voicecalldialer.telephonemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The phone's SIM slots as the dial pad routes calls: whether it has two, whether the SIM in each
 * is ready, and each SIM's IMSI (null where it can't be read). There is one instance; every
 * getInstance reads the slots again.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imsiSIM1;
    private String imsiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;
    private boolean isDualSIM;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Phone count and per-slot SIM state came with API 23 and 26; before them one slot is seen.
        telephonyInfo.isDualSIM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1;
        telephonyInfo.isSIM1Ready = getSimState(telephonyManager, 0) == TelephonyManager.SIM_STATE_READY;
        // The && short-circuits, so slot 1 is never queried on a one-slot phone and reports not
        // ready.
        telephonyInfo.isSIM2Ready = telephonyInfo.isDualSIM && getSimState(telephonyManager, 1) == TelephonyManager.SIM_STATE_READY;
        telephonyInfo.imsiSIM1 = getImsi(context, telephonyManager, 0);
        // Slot 1's IMSI is read even when isDualSIM is false, and it comes back null when no
        // active subscription sits there.
        telephonyInfo.imsiSIM2 = getImsi(context, telephonyManager, 1);
        return telephonyInfo;
    }

    private static int getSimState(TelephonyManager telephonyManager, int slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getSimState(slot);
        }
        // Before API 26 only the default SIM's state can be read, so slot 1 reads
        // SIM_STATE_UNKNOWN and never counts as ready.
        return slot == 0 ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @SuppressLint("MissingPermission")
    private static String getImsi(Context context, TelephonyManager telephonyManager, int slot) {
        // The catch also turns a missing phone-state permission into a null IMSI, since the read
        // then throws SecurityException.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return slot == 0 ? telephonyManager.getSubscriberId() : null;
            }
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            // createForSubscriptionId scopes the manager to that subscription, so getSubscriberId
            // returns that SIM's IMSI rather than the default SIM's.
            return info == null ? null : telephonyManager.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (SecurityException e) {
            // From API 29 only privileged apps may read the IMSI.
            return null;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public boolean isDualSIM() {
        return isDualSIM;
    }
}
