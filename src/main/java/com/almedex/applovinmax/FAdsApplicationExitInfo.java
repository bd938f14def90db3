/*
 * Reports, once per call, why the app's previous process last ended. reportExitReasons checks for
 * a listener and API level R or newer, then queues work on the dispatcher's background side.
 * There, getLastExitReason asks ActivityManager for at most one historical exit record and
 * parseExitInfo turns it into a reason code and description pair. The resulting event map is
 * delivered to the listener through the dispatcher's main-thread side. Every stage catches
 * Throwable and only logs it, so a failure never reaches the caller.
 */
package com.almedex.applovinmax;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.List;

import logger.FadsLogger;

class FAdsApplicationExitInfo {
    /**
     * @param listener FAdsApplovinMaxListener to send App info
     * */
    static void reportExitReasons(Context context, ThreadDispatcher d, FAdsApplovinMaxListener listener) {
        try {
            // Without a listener, or on releases before R, nothing is scheduled, since the
            // exit-history API exists only from R on.
            if (listener != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                d.runInBackground(new kotlin.jvm.functions.Function0<kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke() {
                        try {
                            final kotlin.Pair<Integer, String> reason = getLastExitReason(context);
                            // A null pair means the platform returned no exit record, and then no
                            // event is sent.
                            if (reason!=null) {
                                final HashMap<String, String> eventsMap = new HashMap<>();
                                eventsMap.put("event", "appExitReasonData");
                                eventsMap.put("reasonCode", String.valueOf(reason.getFirst()));
                                eventsMap.put("reasonDescription", reason.getSecond());
                                FAdsEventUtils.fillEventParams(eventsMap);
                                d.runOnMainThread(() -> {
                                    try {
                                        listener.FAdsEvent("ad_sdk_data", eventsMap, FAdsEventPriority.DEFAULT.getPriority());
                                    } catch (Throwable t) {
                                        FadsLogger.INSTANCE.log("FadsApplicationExitInfo throwable: %s ", t.getLocalizedMessage());
                                    }
                                    return kotlin.Unit.INSTANCE;
                                });
                            }
                        } catch (Throwable t) {
                            FadsLogger.INSTANCE.log("FadsApplicationExitInfo throwable: %s ", t.getLocalizedMessage());
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                });
            }
        } catch (Throwable t) {
            FadsLogger.INSTANCE.log("FadsApplicationExitInfo error: %s ", t.getLocalizedMessage());
        }
    }
    @RequiresApi(api = android.os.Build.VERSION_CODES.R)
    private static kotlin.Pair<Integer, String> parseExitInfo(List<ApplicationExitInfo> historicalExitReasons) {
        kotlin.Pair<Integer, String> reason = null;
        // A null or empty history yields null, which the caller treats as nothing to report.
        if (historicalExitReasons != null && !historicalExitReasons.isEmpty()) {
            // The platform lists records newest first and the query asks for one, so index 0 is
            // the latest exit.
            ApplicationExitInfo r = historicalExitReasons.get(0);
            // A null or empty description becomes "none" before formatting, so the event never
            // carries a missing value.
            final String description = FAdsEventUtils.formatValue(TextUtils.isEmpty(r.getDescription()) ? "none" : r.getDescription());
            reason = new kotlin.Pair<>(r.getReason(), description);
        }
        return reason;
    }
    private static kotlin.Pair<Integer, String> getLastExitReason(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A pid of 0 asks for records of every process of this package, and maxNum 1 limits the
        // result to the most recent one.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R ?
                parseExitInfo(am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1)) : null;
    }

}
