/*
 * Opens the book that the launching intent names as UTF-8 text in the main text view, then builds
 * the reader model over that view and a Speak action for selections. A custom selection action
 * mode adds a Speak item next to the text view's own items. Choosing it runs the shared
 * SelectionSpeakAction and closes the mode. The options menu has one entry, which starts the
 * catalogue's main category screen.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.geometerplus.android.fbreader.network.MyWebService_MainCatagory_Activity;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.SelectionSpeakAction;

/**
 * Shows the plain-text book that the starting intent's data names (an empty page without one).
 * A text selection offers Speak; the options menu opens the book catalogue.
 */
public class FBReader extends Activity {
	private static final int MENU_SPEAK = 1;
	private static final int MENU_CATALOGUE = 2;

	SelectionSpeakAction speakAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TextView textView = (TextView) findViewById(R.id.main_view);
		// The whole book is read on the UI thread before the view is shown, so a large file delays
		// the first frame.
		textView.setText(readBook(getIntent().getData()));
		// The reference is not stored; only the constructor's effect matters. Per that
		// constructor's comment, it makes this app the one the Context-built action below is
		// handed, so this line must come first.
		new FBReaderApp(textView);
		speakAction = new SelectionSpeakAction(this);

		textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, MENU_SPEAK, Menu.NONE, "Speak");
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// False: the menu built in onCreateActionMode never needs refreshing.
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Any other item returns false, so the text view's default handling still runs for
				// it.
				if (item.getItemId() != MENU_SPEAK) {
					return false;
				}
				speakAction.runAction();
				// Closes the selection bar once speaking has been started.
				mode.finish();
				return true;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	private String readBook(Uri uri) {
		// An intent without data shows an empty page instead of failing.
		if (uri == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		try {
			InputStream stream = getContentResolver().openInputStream(uri);
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[8192];
			// Reads up to 8192 chars at a time until read() gives -1. A 20000-char book takes two
			// full reads, then one of 3616, then -1.
			for (int count; (count = reader.read(buffer)) != -1;) {
				text.append(buffer, 0, count);
			}
			reader.close();
		} catch (IOException e) {
			Log.e("FBReader", "Can not read " + uri, e);
		}
		return text.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only item, so the catalogue entry is always item 0.
		menu.add(Menu.NONE, MENU_CATALOGUE, Menu.NONE, "Book Catalogue");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CATALOGUE) {
			startActivity(new Intent(this, MyWebService_MainCatagory_Activity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
