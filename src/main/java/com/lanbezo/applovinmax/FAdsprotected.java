/*
 * Reports why the app's previous process ended. On Android R and later, reportExitInfo reads the
 * newest ApplicationExitInfo for this package on a background thread and turns it into a reason
 * code and a trimmed description. It then posts an "ad_sdk_data" event to the listener on the UI
 * thread. Nothing is sent when there is no listener, on older Android versions, or when the system
 * has no exit record. Every failure along the way is logged rather than thrown.
 */
package com.lanbezo.applovinmax;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import functions.VoidCallback;
import logging.AppLogger;
import coroutines.i0_2;
import coroutines.r_2;

class FAdsprotected {

    @Nullable
    private static r_2<Integer, String> getLastExitReason(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationExitInfo> mExitReasons = null;
        // On older versions the list stays null, so parseExitInfo returns null and nothing is
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // pid 0 matches any process of the package, and a maximum of 1 keeps only the newest
            // record.
            mExitReasons = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
        }

        return parseExitInfo(mExitReasons);
    }

    static void reportExitInfo(final Context activity, final TaskScheduler taskScheduler, final FAdsApplovinMaxListener listener) {
        try {
            if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The system query runs off the UI thread, and only the listener call is posted
                // back to it.
                taskScheduler.runOnBackgroundThread(new VoidCallback<i0_2>() {
                    @Override
                    public i0_2 invoke() {
                        try {
                            r_2<Integer, String> reason = getLastExitReason(activity);
                            if (reason != null) {
                                HashMap<String, Object> reportData = new HashMap<>();
                                reportData.put("event", "appExitReasonData");
                                // The reason code is sent as a string, for example 6 becomes "6".
                                reportData.put("reasonCode", String.valueOf(reason.for_()));
                                reportData.put("reasonDescription", reason.new_());
                                FAdsstrictfp.putMediation(reportData);
                                taskScheduler.runOnUiThread(() -> postExitEvent(listener, reportData));
                            }
                        } catch (Throwable throwable) {
                            AppLogger.log("FadsApplicationExitInfo throwable: %s ", throwable.getLocalizedMessage());
                        }

                        return i0_2.do__2;
                    }

                    private static i0_2 postExitEvent(FAdsApplovinMaxListener listener, HashMap<String, Object> reportData) {
                        try {
                            // Wrapped in its own catch because it runs later on the UI thread,
                            // outside the background task's try.
                            listener.FAdsEvent("ad_sdk_data", reportData, FAdsint.DEFAULT.getLevel());
                        } catch (Throwable throwable) {
                            AppLogger.log("FadsApplicationExitInfo throwable: %s ", throwable.getLocalizedMessage());
                        }

                        return i0_2.do__2;
                    }
                });
            }
        } catch (Throwable throwable) {
            AppLogger.log("FadsApplicationExitInfo error: %s ", throwable.getLocalizedMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Nullable
    private static r_2<Integer, String> parseExitInfo(@Nullable List<ApplicationExitInfo> exitReasons) {
        if (exitReasons == null || exitReasons.isEmpty()) {
            return null;
        }

        // Index 0 is the newest record and is the only one requested.
        ApplicationExitInfo lastExitReason = exitReasons.get(0);
        // A null or empty description is reported as "none" before it is trimmed.
        String reason = TextUtils.isEmpty(lastExitReason.getDescription()) ? "none" : lastExitReason.getDescription();
        reason = FAdsstrictfp.trimToMaxLength(reason);
        return new r_2<>(lastExitReason.getReason(), reason);
    }
}
