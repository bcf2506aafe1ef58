/*
 * Tests for how saved rows are read, code-length validation, the help text and the store redirect.
 * appLockAccepts() builds a fresh lock screen, enters a code and counts any started activity as
 * acceptance.
 */
package com.obvetia.org.findlostphone;

import static com.obvetia.org.findlostphone.MainActivitTest.launch;
import static com.obvetia.org.findlostphone.MainActivitTest.save;
import static com.obvetia.org.findlostphone.MainActivitTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static boolean appLockAccepts(String code) {
		App_lock lock = Robolectric.buildActivity(App_lock.class).setup().get();
		((EditText) lock.findViewById(R.id.Password)).setText(code);
		lock.findViewById(R.id.enter).performClick();
		return shadowOf(lock).getNextStartedActivity() != null;
	}

	@Test
	public void eachSaveAddsARowAndTheLastCounts() {
		// Two saves leave two rows; the later one, with code 98765 and app lock off, is expected
		// to decide both whether the main screen locks and which code the lock screen accepts.
		save("54321", true);
		save("98765", false);
		assertNull(shadowOf(launch()).getNextStartedActivity());
		assertTrue(appLockAccepts("98765"));
		assertFalse(appLockAccepts("54321"));
	}

	@Test
	public void shortCodeIsRefused() {
		// A two-character code is refused with a toast, the screen stays open and, with no row
		// saved, the main screen still redirects to settings.
		settings_activity settings = Robolectric.buildActivity(settings_activity.class).setup().get();
		((EditText) settings.findViewById(R.id.security_code)).setText("12");
		settings.findViewById(R.id.save).performClick();
		assertEquals("Security code needs at least 5 characters", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertEquals(settings_activity.class.getName(), started(launch()));
	}

	@Test
	public void helpShowsTheCommands() {
		// Checks that the help text names the command forms the SMS tests send, with CODE in place
		// of the saved code.
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.help_text)).getText().toString();
		assertTrue(text.contains("lock-CODE"));
		assertTrue(text.contains("Defaultlock-CODE"));
		assertTrue(text.contains("stopalarm-CODE"));
		assertTrue(text.contains("location-CODE"));
	}

	@Test
	public void moreAppsOpensTheStoreList() {
		// Setting up is enough: onCreate starts the view intent and finishes, so the activity is
		// already finishing.
		MoreApps_Activity more = Robolectric.buildActivity(MoreApps_Activity.class).setup().get();
		Intent store = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/search?q=pub:Obvetia", store.getDataString());
		assertTrue(more.isFinishing());
	}
}
