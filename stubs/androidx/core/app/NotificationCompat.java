// Stand-in for androidx.core's NotificationCompat (Google's Maven only): its Builder hands on to the
// platform's Notification.Builder on the given channel. Called members only.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		/**
		 * This stub calls the platform constructor, which exists only from API 26; AndroidX's
		 * builder works on older versions too.
		 */
		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
		public Builder setWhen(long when) { builder.setWhen(when); return this; }
		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
		public Builder setOnlyAlertOnce(boolean once) { builder.setOnlyAlertOnce(once); return this; }
		public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
		public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }

		public Notification build() {
			return builder.build();
		}
	}
}
