/*
 * Drives MyWebService_NotificationSetting_Activity under Robolectric. The language and category
 * choices load into two MultiSelectSpinners, and button1 saves them. One test changes the choices,
 * saves, and checks the alert and the lists afterwards. A second test saves with nothing chosen,
 * and a third stops the service before loading and before saving. Every test expects the loading
 * dialog to be closed once the alert shows.
 */
package org.geometerplus.android.fbreader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvoza.SmartReader.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest extends BooksServiceTestCase {

	private MyWebService_NotificationSetting_Activity load() {
		MyWebService_NotificationSetting_Activity activity = Robolectric.buildActivity(MyWebService_NotificationSetting_Activity.class).setup().get();
		// Loading runs in the background, so the test waits until all five categories are there.
		// Only then are the preselected choices checked.
		waitFor(() -> activity.mspCategory.items.length == 5);
		assertEquals(Arrays.asList("English", "Spanish"), activity.mspLang.getSelectedStrings());
		assertEquals("English, Spanish", activity.mspLang.getSelectedItem());
		assertEquals(Arrays.asList("Philosophy", "Romance", "Youth"), activity.mspCategory.getSelectedStrings());
		return activity;
	}

	/** Taps the spinner and checks or unchecks the items in its dialog. */
	private static void toggle(MultiSelectSpinner spinner, int... items) {
		spinner.performClick();
		// Runs what the click posted, so the choice dialog exists before getLatestAlertDialog
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		for (int item : items) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void chosenTitlesAreShownAndSavedByTheirIdsAndTheListsKeepEachTitleOnce() {
		MyWebService_NotificationSetting_Activity activity = load();
		// Starting from English and Spanish, toggling item 1 removes Spanish and toggling item 2
		// adds French. The summary is therefore "English, French".
		toggle(activity.mspLang, 1, 2);
		assertEquals("English, French", activity.mspLang.getSelectedItem());
		// Starting from Philosophy, Romance and Youth, item 0 (Philosophy) is unchecked and item 3
		// (Science) is checked.
		toggle(activity.mspCategory, 0, 3);

		activity.findViewById(R.id.button1).performClick();
		// The toasts list the chosen titles joined by commas with no spaces.
		assertTrue(ShadowToast.showedToast("English,French"));
		assertTrue(ShadowToast.showedToast("Romance,Youth,Science"));
		// The text matches BooksService's save_user_setting reply for the first setting it stores:
		// "Setting saved", with iSettingUserId equal to the number of settings saved so far.
		waitFor(() -> "Setting saved iSettingUserId 1".equals(alertMessage()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.pDialog.isShowing());
		// After the save there are still five categories, so no title was added a second time.
		assertEquals(5, activity.CategoryTitleList.size());
		assertEquals(Arrays.asList("Romance", "Youth", "Science"), activity.mspCategory.getSelectedStrings());
	}

	@Test
	public void aSaveWithNothingChosenShowsTheServicesRefusal() {
		MyWebService_NotificationSetting_Activity activity = load();
		toggle(activity.mspLang, 0, 1);
		// The assertion below only holds if items 0 to 2 are exactly the three preselected
		// categories, so toggling them empties the choice.
		toggle(activity.mspCategory, 0, 1, 2);
		assertEquals("", activity.mspCategory.getSelectedItem());

		activity.findViewById(R.id.button1).performClick();
		// BooksService answers with this refusal when both lang_id and cat_id are empty.
		waitFor(() -> "Choose at least one language or category".equals(alertMessage()));
		assertFalse(activity.pDialog.isShowing());
	}

	@Test
	public void aFailedLoadOrSaveShowsTheAlertWithoutTheLoadingDialog() {
		// The service is stopped before the activity is built, so the first load fails. The save
		// further down fails the same way.
		service.stop();
		MyWebService_NotificationSetting_Activity activity = Robolectric.buildActivity(MyWebService_NotificationSetting_Activity.class).setup().get();
		waitFor(() -> alertMessage() != null);
		assertEquals("No internet connectivity detected. Please reconnect and try again.", alertMessage());
		assertFalse(activity.pDialog.isShowing());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		activity.findViewById(R.id.button1).performClick();
		waitFor(() -> alertMessage() != null);
		assertEquals("No internet connectivity detected. Please reconnect and try again.", alertMessage());
		assertFalse(activity.pDialog.isShowing());
	}
}
