/*
 * Checks the catalogue's list screens against the service's catalogue: the language, category,
 * author and title lists, their search boxes, and what a tap or a suggestion opens. It also covers
 * an empty catalogue and a stopped service. The static helpers start a screen, wait for its rows
 * or pictures, read row texts and type into a search box; BookDetailsTest reuses them. Every wait
 * polls through waitFor, since each screen fetches its data with a real background request.
 */
package org.geometerplus.android.fbreader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueListsTest extends BooksServiceTestCase {

	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() takes the screen through create, start and resume before returning.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	static ListView loadedList(android.app.ListActivity activity, int rows) {
		ListView list = activity.getListView();
		// Needs the adapter's count and at least one laid-out child, because getChildAt gives null
		// until the rows are laid out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return list;
	}

	/** Waits until the list shows just one row, with that text in that view. */
	static void waitForOnlyRow(ListView list, int id, String text) {
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1 && text.equals(text(list.getChildAt(0), id)));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until the row's picture, served by the service, has replaced the placeholder. */
	static void waitForPicture(View row, int id) {
		ImageView image = row.findViewById(id);
		// While the placeholder shows, the drawable's resource id is noimg's; a picture set from a
		// download has a different one.
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.noimg);
	}

	/** Types the text and waits for the suggestions that the service sends for it. */
	static ListAdapter suggestions(AutoCompleteTextView search, String text) {
		// A new adapter arrives with the suggestions, so the old one is kept to detect the swap.
		ListAdapter before = search.getAdapter();
		search.setText(text);
		waitFor(() -> search.getAdapter() != before);
		return search.getAdapter();
	}

	/**
	 * Types the text and checks the suggestions that the service sends; filters them by the prefix,
	 * as the dropdown does while the user types, and picks the one left.
	 */
	static void pickFromSuggestions(AutoCompleteTextView search, String text, String prefix, String... expected) {
		ListAdapter found = suggestions(search, text);
		// Checks both the number and the order of the suggestions the service sent.
		assertEquals(expected.length, found.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], found.getItem(i));
		}
		((Filterable) found).getFilter().filter(prefix);
		waitFor(() -> found.getCount() == 1);
		// Null view and parent with position 0: the listener must find the picked entry through
		// the adapter, not through these arguments.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
	}

	static Intent nextStarted(Activity activity, Class<?> expected) {
		// Consumes the intent, so the next call sees only later starts.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void titleListShowsAllBooksAndASuggestionOpensTheBook() {
		MyWebService_TitleList_Activity activity = start(MyWebService_TitleList_Activity.class, null);
		ListView list = loadedList(activity, 6);
		View first = list.getChildAt(0);
		assertEquals("Pride and Prejudice", text(first, R.id.title_mybookslist_bytitle));
		assertEquals("Jane Austen", text(first, R.id.author_mybooklist_bytitle));
		assertEquals("Romance", text(first, R.id.category_mybooklist_bytitle));
		assertEquals("English", text(first, R.id.language_mybooklist_bytitle));
		waitForPicture(first, R.id.image_mybookslist_bytitle);

		AutoCompleteTextView search = activity.findViewById(R.id.et_search_list_sub);
		// "the" matches The Republic and Twenty Thousand Leagues Under the Sea regardless of case,
		// but not Pride and Prejudice. "tw" then leaves the second one, book "5".
		pickFromSuggestions(search, "the", "tw", "The Republic", "Twenty Thousand Leagues Under the Sea");
		assertEquals("5", nextStarted(activity, MyWebService_BookDetail_Activity.class).getStringExtra("bookID"));
	}

	@Test
	public void languageFilterAndTapOpenThatLanguagesBooks() {
		MyWebService_LanguageList_Activity activity = start(MyWebService_LanguageList_Activity.class, null);
		ListView list = loadedList(activity, 3);
		assertEquals("Books from England, America and beyond", text(list.getChildAt(0), R.id.desc_mybooklist_bylanguage));

		((TextView) activity.findViewById(R.id.et_search_list_sub)).setText("spa");
		// "spa" must leave exactly one row, Spanish.
		waitForOnlyRow(list, R.id.title_mybookslist_bylanguage, "Spanish");
		shadowOf(list).performItemClick(0);
		Intent books = nextStarted(activity, MyWebService_TitleList_Activity.class);
		// The title list learns what to filter by from KeyType plus the matching id extra.
		assertEquals("language", books.getStringExtra("KeyType"));
		assertEquals("2", books.getStringExtra("language_id"));

		// Opening the title list with that intent shows the one Spanish book.
		ListView spanish = loadedList(start(MyWebService_TitleList_Activity.class, books), 1);
		assertEquals("Don Quijote", text(spanish.getChildAt(0), R.id.title_mybookslist_bytitle));
	}

	@Test
	public void categoryFilterAndTapOpenThatCategorysBooksOrTheServicesMessage() {
		MyWebService_CatagoryList_Activity activity = start(MyWebService_CatagoryList_Activity.class, null);
		ListView list = loadedList(activity, 5);
		assertEquals("2", text(list.getChildAt(2), R.id.bookcount_mybooklist_bycategory));

		((TextView) activity.findViewById(R.id.et_search_list_sub)).setText("poe");
		waitForOnlyRow(list, R.id.title_mybookslist_bycategory, "Poetry");
		// Poetry has no books, so the title list it opens ends in the service's "No books found"
		// alert.
		assertEquals("0", text(list.getChildAt(0), R.id.bookcount_mybooklist_bycategory));
		shadowOf(list).performItemClick(0);
		Intent books = nextStarted(activity, MyWebService_TitleList_Activity.class);
		assertEquals("category", books.getStringExtra("KeyType"));
		assertEquals("5", books.getStringExtra("category_id"));

		start(MyWebService_TitleList_Activity.class, books);
		waitFor(() -> "No books found".equals(alertMessage()));
	}

	@Test
	public void authorListShowsPicturesAndSearchOrTapOpensTheAuthorsBooks() {
		MyWebService_AuthorList_Activity activity = start(MyWebService_AuthorList_Activity.class, null);
		ListView list = loadedList(activity, 4);
		View plato = list.getChildAt(1);
		assertEquals("Plato", text(plato, R.id.title_mybookslist_byauthor));
		assertEquals("Philosopher of ancient Athens", text(plato, R.id.desc_mybooklist_byauthor));
		waitForPicture(plato, R.id.image_mybookslist_byauthor);
		// The inner layout's click opens that author's books, with Plato's id "2".
		plato.findViewById(R.id.rl_author_items).performClick();
		assertEquals("2", nextStarted(activity, MyWebService_TitleList_Activity.class).getStringExtra("author_id"));

		AutoCompleteTextView search = activity.findViewById(R.id.et_search_list_sub);
		// "ER" matches both names containing "er" regardless of case; "mi" leaves Miguel de
		// Cervantes, id "4".
		pickFromSuggestions(search, "ER", "mi", "Jules Verne", "Miguel de Cervantes");
		Intent books = nextStarted(activity, MyWebService_TitleList_Activity.class);
		assertEquals("author", books.getStringExtra("KeyType"));
		assertEquals("4", books.getStringExtra("author_id"));
		// A query with no match still delivers a new, empty adapter.
		assertEquals(0, suggestions(search, "zz").getCount());
	}

	@Test
	public void anEmptyCatalogueGivesEmptyListsAndNoSuggestions() throws Exception {
		// An empty catalogue file, served in place of the one startService gave.
		serve(Files.createTempFile("catalogue", ".tsv"));
		for (Class<? extends ListActivity> screen : Arrays.asList(MyWebService_LanguageList_Activity.class, MyWebService_CatagoryList_Activity.class)) {
			ListView list = start(screen, null).getListView();
			// Waits only for an adapter to be set, since with zero rows no child ever appears for
			// loadedList to wait on.
			waitFor(() -> list.getAdapter() != null);
			assertEquals(0, list.getAdapter().getCount());
		}
		MyWebService_AuthorList_Activity authors = start(MyWebService_AuthorList_Activity.class, null);
		// The author screen reports the empty reply with an alert rather than an empty list.
		waitFor(() -> "No authors found".equals(alertMessage()));
		assertEquals(0, suggestions(authors.findViewById(R.id.et_search_list_sub), "zz").getCount());
	}

	@Test
	public void aListWithTheServiceStoppedShowsTheNoConnectionAlertAndTypingThenFiltersNothing() {
		String noConnection = "No internet connectivity detected. Please reconnect and try again.";
		// Every request now fails and takes the NoConnection path.
		service.stop();
		start(MyWebService_LanguageList_Activity.class, null);
		waitFor(() -> noConnection.equals(alertMessage()));
		// Dismissed so that alertMessage can only match once the second screen's own alert is
		// showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		MyWebService_CatagoryList_Activity categories = start(MyWebService_CatagoryList_Activity.class, null);
		waitFor(() -> noConnection.equals(alertMessage()));
		((TextView) categories.findViewById(R.id.et_search_list_sub)).setText("poe");
		// With no rows loaded, typing has no adapter to filter and none gets created.
		assertNull(categories.getListView().getAdapter());
	}
}
