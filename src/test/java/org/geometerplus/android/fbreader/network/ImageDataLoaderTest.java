/*
 * Checks that ImageDataLoader leaves the R.drawable.noimg placeholder in a view whose address
 * fails, and also in a view that was moved to another address before an earlier picture for it
 * came in. A second view is used as a probe to learn when that earlier picture has loaded.
 */
package org.geometerplus.android.fbreader.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.zalvoza.SmartReader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDataLoaderTest extends BooksServiceTestCase {

	private static int shown(ImageView view) {
		// Robolectric's shadow records which resource the drawable was made from. A bitmap that
		// was loaded from the network is not made from a resource, so it gives a different value
		// than R.drawable.noimg.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aFailedAddressAndARecycledViewKeepThePlaceholder() {
		ImageDataLoader loader = new ImageDataLoader(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		ImageView probe = new ImageView(RuntimeEnvironment.getApplication());

		loader.DisplayImage(serviceUrl + "book_image/emma.png", recycled);
		loader.DisplayImage(serviceUrl + "book_image/missing.png", recycled);
		assertEquals(R.drawable.noimg, shown(recycled));
		// Emma's picture arrives for a view that now shows another address; once loaded, it is
		// shown from memory at once.
		waitFor(() -> {
			loader.DisplayImage(serviceUrl + "book_image/emma.png", probe);
			return shown(probe) != R.drawable.noimg;
		});
		// Runs the work still posted to the main looper, such as a late delivery to the recycled
		// view, so that the assertion below sees it. Without this step the check could pass only
		// because that work had not run yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.noimg, shown(recycled));
	}
}
