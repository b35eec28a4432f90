/*
 * Wraps the book's text view in BookTextView, through which actions read and clear the current
 * selection.
 */
package org.geometerplus.fbreader.fbreader;

import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

/**
 * The reader's model: the view that shows the book's text, and the actions that work on it.
 */
public class FBReaderApp {
	private final BookTextView myTextView;

	public FBReaderApp(TextView textView) {
		myTextView = new BookTextView(textView);
		// Makes this the app that SelectionSpeakAction's Context constructor hands to FBAction.
		new SelectionSpeakAction(this);
	}

	public BookTextView getTextView() {
		return myTextView;
	}

	public static class BookTextView {
		private final TextView myView;

		BookTextView(TextView view) {
			myView = view;
		}

		public CharSequence getSelectedText() {
			// Min and max allow a selection made backwards: start 10 and end 3 reads 3 to 10. With
			// no selection both are -1, which clamps to 0 and gives empty text.
			final int start = Math.max(0, Math.min(myView.getSelectionStart(), myView.getSelectionEnd()));
			final int end = Math.max(0, Math.max(myView.getSelectionStart(), myView.getSelectionEnd()));
			return myView.getText().subSequence(start, end);
		}

		public void clearSelection() {
			// Text that is not Spannable holds no selection, so there is nothing to remove.
			if (myView.getText() instanceof Spannable) {
				Selection.removeSelection((Spannable) myView.getText());
			}
		}
	}
}
