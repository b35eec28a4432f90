/*
 * Keeps the titles and a parallel array of checked flags. The dialog edits the flags in place
 * through onClick, and each change rebuilds the adapter's single entry. performClick replaces the
 * spinner's own dropdown, so the adapter only ever holds that one joined text.
 */
package org.geometerplus.android.fbreader.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that shows several chosen titles at once. A tap opens a multi-choice dialog of the
 * titles; the spinner's text is the chosen titles, joined by ", ".
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
	String[] items = new String[0];
	boolean[] selection = new boolean[0];
	ArrayAdapter<String> simpleAdapter;

	public MultiSelectSpinner(Context context) {
		this(context, null);
	}

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		simpleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		super.setAdapter(simpleAdapter);
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selection[which] = isChecked;
		setSelectedItemString();
	}

	@Override
	public boolean performClick() {
		// Returning true without calling super keeps the normal spinner dropdown from opening.
		new AlertDialog.Builder(getContext()).setMultiChoiceItems(items, selection, this).show();
		return true;
	}

	public void setItems(List<String> items) {
		this.items = items.toArray(new String[items.size()]);
		// Resets every flag to false; the shown text stays as it was until setSelectedItemString
		// runs.
		selection = new boolean[this.items.length];
	}

	public void setSelection(String[] selection) {
		List<String> chosen = Arrays.asList(selection);
		// Names that are not among the items are ignored. Like setItems, this does not refresh the
		// shown text.
		for (int i = 0; i < items.length; i++) {
			this.selection[i] = chosen.contains(items[i]);
		}
	}

	public void setSelectedItemString() {
		simpleAdapter.clear();
		// E.g. items A, B, C with flags true, false, true show "A, C"; with no flags set the
		// single entry is empty.
		simpleAdapter.add(TextUtils.join(", ", getSelectedStrings()));
	}

	public List<String> getSelectedStrings() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			if (selection[i]) {
				selected.add(items[i]);
			}
		}
		return selected;
	}
}
