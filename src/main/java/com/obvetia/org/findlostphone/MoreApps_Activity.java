/*
 * Opens a store search page through an ACTION_VIEW intent and finishes at once, so its own screen
 * never shows.
 */
package com.obvetia.org.findlostphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MoreApps_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Obvetia")));
		finish();
	}
}
