/*
 * Launches Splash under Robolectric and checks that it starts the reader and finishes itself. Only
 * the first launch posts the offer notification and schedules an ELAPSED_REALTIME alarm whose
 * intent opens OurPopup. The second test opens OurPopup from that alarm's own saved intent. It
 * checks the banner and that Close finishes the popup.
 */
package org.geometerplus.android.fbreader;

import static org.geometerplus.android.fbreader.network.BooksServiceTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	private Splash launch() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Splash starts the reader after setup has returned, so the test peeks until an intent
		// exists. Peeking leaves the intent for getNextStartedActivity to consume below.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(FBReader.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchOpensTheReaderPostsTheOfferAndSchedulesThePopupOnce() {
		Splash splash = launch();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals("SmartReader", ((TextView) content.getChildAt(0)).getText().toString());

		// The offer is found by the notification id 123 that it is posted with.
		Notification offer = shadowOf(notifications).getNotification(123);
		assertEquals("Get upto 15% off", offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(offer.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("Cut off the cost upto 15%"));
		assertEquals(R.drawable.notification_icon, offer.getSmallIcon().getResId());
		assertNotNull(offer.contentIntent);
		// getNextScheduledAlarm consumes the alarm, so a later call sees only alarms scheduled
		// afterwards.
		ShadowAlarmManager.ScheduledAlarm popup = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, popup.type);
		assertEquals(OurPopup.class.getName(), shadowOf(popup.operation).getSavedIntent().getComponent().getClassName());

		// Cleared so that any notification found after the second launch must be a new one.
		notifications.cancelAll();
		launch();
		assertNull(shadowOf(notifications).getNotification(123));
		// Null for both shows that a second launch posts and schedules nothing.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void thePopupThatTheAlarmOpensShowsTheBannerAndCloses() {
		// Each test gets a fresh application, so this launch is again a first one and schedules
		// the popup alarm.
		launch();
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		OurPopup popup = Robolectric.buildActivity(OurPopup.class, intent).setup().get();
		assertNotNull(((ImageView) popup.findViewById(R.id.OpImageBanner)).getDrawable());
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.OpClose).performClick();
		assertTrue(popup.isFinishing());
	}
}
