package com.quarino.tvplayer;

import android.os.Bundle;

/**
 * Tells the user that Flash Player is missing, so the channels can't be played.
 */
public class NoFlashDetectedActivity extends UtilsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only shows the layout; nothing is checked here.
		setContentView(R.layout.no_flash);
	}
}
