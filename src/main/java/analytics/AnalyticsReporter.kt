package analytics

import android.app.Activity
import app.ads2.TypedParams
import com.garvatia.liner.AnalyticsTracker
import java.lang.ref.WeakReference

/**
 * Reports the ad modules' events straight to the game's analytics (AnalyticsTracker), without
 * going through the delegate: typed events to Firebase, raw ones to Adjust.
 */
class AnalyticsReporter {
    companion object {
        private var activity: WeakReference<Activity>? = null

        fun setActivity(activity: WeakReference<Activity>?) {
            this.activity = activity
        }

        fun setCurrentActivity(activity: WeakReference<Activity>?) = setActivity(activity)

        fun trackEvent(event: String, params: Map<String, TypedParams>?) {
            AnalyticsTracker.trackEvent(event, AnalyticsTracker.convertParams(params?.let { HashMap(it) }), AnalyticsTracker.TrackTarget.ADS_FIREBASE)
        }

        fun send(event: String, params: Map<String, TypedParams>?) = trackEvent(event, params)

        fun logEvent(event: String, params: Map<String, TypedParams>?) = trackEvent(event, params)

        fun trackAdjustEvent(event: String, params: Map<String, String>?) {
            AnalyticsTracker.trackEvent(event, AnalyticsTracker.toParamMap(params?.let { HashMap(it) }), AnalyticsTracker.TrackTarget.ADJUST)
        }

        fun sendAdjust(event: String, params: Map<String, String>?) = trackAdjustEvent(event, params)

        fun clear() {
            activity = null
        }
    }
}
