/*
 * Drives the reader activity under Robolectric over a temporary UTF-8 book file. It checks the
 * text shown, that the options menu reaches the catalogue menu, and that each of its six rows
 * starts its own screen. It also checks that Speak on a selection passes exactly the selected
 * words to the speech engine or, with no network, shows an alert instead. The speak helper goes
 * through the text view's own selection callback, as a long press would.
 */
package org.geometerplus.android.fbreader;

import static org.geometerplus.android.fbreader.network.BooksServiceTestCase.alertMessage;
import static org.geometerplus.android.fbreader.network.BooksServiceTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.io.File;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.network.MyWebService_AuthorList_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_CatagoryList_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_LanguageList_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_MainCatagory_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_NotificationSetting_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_PopularList_Activity;
import org.geometerplus.android.fbreader.network.MyWebService_TitleList_Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class FBReaderTest {
	private static final String BOOK = "It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife.";

	private FBReader openBook() throws Exception {
		File book = File.createTempFile("book", ".txt");
		// Removed when the test JVM exits; each test writes its own file.
		book.deleteOnExit();
		Files.write(book.toPath(), BOOK.getBytes("UTF-8"));
		// setup() runs create, start and resume, so readBook has already filled the view when this
		// returns.
		return Robolectric.buildActivity(FBReader.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
	}

	/** Selects the words and chooses Speak in the selection's action menu: the speak dialog opens. */
	private Dialog speak(FBReader reader, String words) {
		TextView text = reader.findViewById(R.id.main_view);
		// The words must occur in BOOK; indexOf would give -1 otherwise.
		int start = BOOK.indexOf(words);
		Selection.setSelection((Spannable) text.getText(), start, start + words.length());
		ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
		ActionMode mode = text.startActionMode(callback);
		MenuItem speak = null;
		// Found by title because the callback adds Speak under that title; speak stays null if it
		// is missing.
		for (int i = 0; i < mode.getMenu().size(); i++) {
			if ("Speak".equals(mode.getMenu().getItem(i).getTitle().toString())) {
				speak = mode.getMenu().getItem(i);
			}
		}
		callback.onActionItemClicked(mode, speak);
		// The speak dialog must be the latest one shown, so no other dialog may open in between.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void readerShowsTheBookAndItsMenuOpensTheCatalogueMenu() throws Exception {
		FBReader reader = openBook();
		assertEquals(BOOK, ((TextView) reader.findViewById(R.id.main_view)).getText().toString());

		Menu menu = new RoboMenu(reader);
		reader.onCreateOptionsMenu(menu);
		assertTrue(reader.onOptionsItemSelected(menu.getItem(0)));
		Intent catalogue = shadowOf(reader).getNextStartedActivity();
		assertEquals(MyWebService_MainCatagory_Activity.class.getName(), catalogue.getComponent().getClassName());

		MyWebService_MainCatagory_Activity menuScreen = Robolectric.buildActivity(MyWebService_MainCatagory_Activity.class, catalogue).setup().get();
		ListView rows = menuScreen.getListView();
		Class<?>[] screens = { MyWebService_TitleList_Activity.class, MyWebService_LanguageList_Activity.class,
				MyWebService_CatagoryList_Activity.class, MyWebService_AuthorList_Activity.class,
				MyWebService_PopularList_Activity.class, MyWebService_NotificationSetting_Activity.class };
		assertEquals(screens.length, rows.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity consumes each intent, so each click is checked only against
			// the intent it started.
			shadowOf(rows).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(menuScreen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void speakingASelectionHandsExactlyThoseWordsToTheSpeechEngine() throws Exception {
		// As on a device, a player that has no source must not be stopped.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		FBReader reader = openBook();
		Dialog dialog = speak(reader, "a single man");

		dialog.findViewById(R.id.btnPlay).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog stays up while the words are spoken, and the screen answers meanwhile.
		long[] lastAndLongestGap = { System.currentTimeMillis(), 0 };
		waitFor(() -> {
			long now = System.currentTimeMillis();
			// Each poll records the time since the previous one. A main thread blocked for 3000 ms
			// while speaking would make one gap 3000 and fail the check below.
			lastAndLongestGap[1] = Math.max(lastAndLongestGap[1], now - lastAndLongestGap[0]);
			lastAndLongestGap[0] = now;
			return !progress.isShowing();
		});
		assertTrue(lastAndLongestGap[1] < 2000);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The engine must receive only the selected words, not the whole book.
		assertEquals("a single man", shadowOf(engine).getLastSpokenText());

		dialog.findViewById(R.id.btnStop).performClick();
		// Stop must reach the engine; Close then dismisses the dialog.
		assertTrue(shadowOf(engine).isStopped());
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void playWithoutANetworkShowsTheAlertInstead() throws Exception {
		FBReader reader = openBook();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the default network inactive, Play must not speak.
		shadowOf(connectivity).setDefaultNetworkActive(false);
		Dialog dialog = speak(reader, "good fortune");
		dialog.findViewById(R.id.btnPlay).performClick();
		assertEquals("Required internet connection.", alertMessage());
		// Either no engine was created, or it was never given any text.
		assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() == null
				|| shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() == null);
	}
}
