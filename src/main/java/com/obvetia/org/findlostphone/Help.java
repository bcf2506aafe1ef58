/*
 * Shows the help layout and nothing else; it holds no state or handlers.
 */
package com.obvetia.org.findlostphone;

import android.app.Activity;
import android.os.Bundle;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
