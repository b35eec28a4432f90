/*
 * Shows the our_popup layout; its Close button only finishes this screen, which returns to
 * whatever lay beneath it.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalvoza.SmartReader.R;

/**
 * The offer that Splash schedules after the first launch: a banner and a Close button.
 */
public class OurPopup extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.our_popup);

		findViewById(R.id.OpClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
