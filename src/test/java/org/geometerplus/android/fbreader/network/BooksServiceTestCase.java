/*
 * Gives every test in its subclasses a service that serves a catalogue file, started before and
 * stopped after each test. It also provides the polling helpers the tests share.
 */
package org.geometerplus.android.fbreader.network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import booksservice.BooksService;

/** Starts the books service stand-in on a free port and points ws.url at it. */
public abstract class BooksServiceTestCase {
	protected BooksService service;
	protected String serviceUrl;

	@Before
	public void startService() throws Exception {
		serve(Paths.get("stubs/books-service/catalogue.tsv"));
	}

	/** Serves that catalogue in place of the one served before, if any. */
	protected void serve(Path catalogue) throws Exception {
		// Stops the previous service first, so only one serves at a time.
		if (service != null) {
			service.stop();
		}
		service = new BooksService(catalogue);
		serviceUrl = "http://127.0.0.1:" + service.start(0) + "/WS/";
		System.setProperty("ws.url", serviceUrl);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds: the tasks' background work is real. */
	public static void waitFor(BooleanSupplier condition) {
		// Twenty seconds at most; fail throws, which ends the loop.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the main looper's queued work, where tasks deliver their results, before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out");
			}
			try {
				// Sleeps briefly so the background threads get time to progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown or the latest one is no longer showing.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}
}
