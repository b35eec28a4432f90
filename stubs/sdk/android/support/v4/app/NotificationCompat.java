package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's NotificationCompat, which is served only as an AAR. It holds
 * just the members that the app calls and hands each one on to android.app.Notification.Builder.
 */
public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder myBuilder;

		public Builder(Context context) {
			myBuilder = new Notification.Builder(context);
		}

		public Builder setWhen(long when) {
			myBuilder.setWhen(when);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			myBuilder.setContentTitle(title);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			myBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			myBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			myBuilder.setContentIntent(intent);
			return this;
		}

		/**
		 * Takes only BigTextStyle here, while the support library's setStyle accepts any
		 * NotificationCompat.Style.
		 */
		public Builder setStyle(BigTextStyle style) {
			myBuilder.setStyle(style.myStyle);
			return this;
		}

		public Notification build() {
			return myBuilder.build();
		}
	}

	public static class BigTextStyle {
		final Notification.BigTextStyle myStyle = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text) {
			myStyle.bigText(text);
			return this;
		}
	}
}
