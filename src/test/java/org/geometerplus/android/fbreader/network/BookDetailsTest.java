/*
 * Opens book details from the title list, from the popular list and from a bare intent, against
 * the catalogue the service serves. Each list is checked through both ways a row can be chosen:
 * the click listener on the row's inner layout and the ListView's own item click. Both must give
 * the same book id.
 */
package org.geometerplus.android.fbreader.network;

import static org.geometerplus.android.fbreader.network.CatalogueListsTest.loadedList;
import static org.geometerplus.android.fbreader.network.CatalogueListsTest.nextStarted;
import static org.geometerplus.android.fbreader.network.CatalogueListsTest.start;
import static org.geometerplus.android.fbreader.network.CatalogueListsTest.text;
import static org.geometerplus.android.fbreader.network.CatalogueListsTest.waitForPicture;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvoza.SmartReader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest extends BooksServiceTestCase {

	private static void assertDetails(Intent detail, String title, String author, String category, String language) {
		View details = start(MyWebService_BookDetail_Activity.class, detail).getWindow().getDecorView();
		// Waits on the title because the detail request runs in the background. The other fields
		// are set in the same UI step, so they can be checked at once.
		waitFor(() -> title.equals(text(details, R.id.mybook_title_text)));
		assertEquals(author, text(details, R.id.mybook_author_text));
		assertEquals(category, text(details, R.id.mybook_category_text));
		assertEquals(language, text(details, R.id.mybook_language_text));
		// The cover loads separately, after the texts are set.
		waitForPicture(details, R.id.mybook_image_coverpic);
	}

	/** Chooses a row through the ListView's own item click, as a keyboard does; gives the book id it opens. */
	private static String chosenByKeyboard(Activity activity, ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return nextStarted(activity, MyWebService_BookDetail_Activity.class).getStringExtra("bookID");
	}

	@Test
	public void tappingABookInTheTitleListShowsItsDetails() {
		MyWebService_TitleList_Activity titles = start(MyWebService_TitleList_Activity.class, null);
		ListView list = loadedList(titles, 6);
		// Row 1 is the second book, whose id is "2".
		list.getChildAt(1).findViewById(R.id.rl_title_items).performClick();
		Intent detail = nextStarted(titles, MyWebService_BookDetail_Activity.class);
		assertEquals("2", detail.getStringExtra("bookID"));
		assertEquals("2", chosenByKeyboard(titles, list, 1));
		assertDetails(detail, "Emma", "Jane Austen", "Romance", "English");
	}

	@Test
	public void popularListShowsTheMostDownloadedFirstAndOpensTheirDetails() {
		MyWebService_PopularList_Activity popular = start(MyWebService_PopularList_Activity.class, null);
		ListView list = loadedList(popular, 6);
		// Per the test's name, the most downloaded books come first.
		assertEquals("Voyage au centre de la Terre", text(list.getChildAt(0), R.id.title_mybookslist_bytitle));
		assertEquals("Twenty Thousand Leagues Under the Sea", text(list.getChildAt(1), R.id.title_mybookslist_bytitle));
		waitForPicture(list.getChildAt(0), R.id.image_mybookslist_bytitle);
		// Row 1, Twenty Thousand Leagues Under the Sea, has id "5".
		assertEquals("5", chosenByKeyboard(popular, list, 1));
		list.getChildAt(0).findViewById(R.id.rl_title_items).performClick();
		assertDetails(nextStarted(popular, MyWebService_BookDetail_Activity.class), "Voyage au centre de la Terre", "Jules Verne", "Youth", "French");
	}

	@Test
	public void anUnknownBookShowsTheServicesMessage() {
		// An id the catalogue lacks: the service's message, carried in the reply's settings, is
		// shown by the detail screen's else branch.
		start(MyWebService_BookDetail_Activity.class, new Intent().putExtra("bookID", "99"));
		waitFor(() -> "No books found".equals(alertMessage()));
	}
}
