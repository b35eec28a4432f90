/*
 * Checks that values set through one MyPreferenceManager are read back by new instances over the
 * same application. It also checks the defaults before anything is set: false for the purchase and
 * ads flags, 0 for the width. The purchase flag reads false after the other setters run and
 * becomes true only after its own setter. The third instance confirms that this last value also
 * lasts.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceManagerTest {

	@Test
	public void committedValuesAreReadByANewInstanceAndPurchaseReadsFalseUntilSet() {
		MyPreferenceManager first = new MyPreferenceManager(RuntimeEnvironment.getApplication());
		assertFalse(first.getInAppKeyPurchasedStatus());
		assertEquals(0, first.getScreenWidth());
		first.setInternetEnable(true);
		first.setScreenWidth(720);
		first.setScreenHeight(1280);

		MyPreferenceManager second = new MyPreferenceManager(RuntimeEnvironment.getApplication());
		assertTrue(second.getInternetStatus());
		assertFalse(second.getAdsStatus());
		assertEquals(720, second.getScreenWidth());
		assertEquals(1280, second.getScreenHeight());
		assertFalse(second.getInAppKeyPurchasedStatus());
		second.setInAppKeyPurchased(true);
		assertTrue(new MyPreferenceManager(RuntimeEnvironment.getApplication()).getInAppKeyPurchasedStatus());
	}
}
