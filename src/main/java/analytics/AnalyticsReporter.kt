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

        fun trackEvent(event: String, params: Map<String, TypedParams>?) {
            AnalyticsTracker.trackEvent(event, AnalyticsTracker.convertParams(params?.let { HashMap(it) }), AnalyticsTracker.TrackTarget.ADS_FIREBASE)
        }

        fun trackAdjustEvent(event: String, params: Map<String, String>?) {
            AnalyticsTracker.trackEvent(event, AnalyticsTracker.toParamMap(params?.let { HashMap(it) }), AnalyticsTracker.TrackTarget.ADJUST)
        }

        fun clear() {
            activity = null
        }
    }
}
