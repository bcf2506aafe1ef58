/*
 * Robolectric tests for the main screen's flow, plus static helpers that the other test classes
 * import. save() drives the settings screen to store a code and app-lock flag, launch() builds the
 * main activity through its whole lifecycle, started() reads the next activity it opened, and
 * click() finds a view by its text under topPanel. The tests cover first-run redirection to
 * settings, the app-lock gate, device-admin activation and deactivation, and the buttons and menu
 * items.
 */
package com.obvetia.org.findlostphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivitTest {

	/**
	 * Goes through the real settings click handler, so a code shorter than five characters is
	 * refused and leaves no row.
	 */
	static void save(String code, boolean appLock) {
		settings_activity settings = Robolectric.buildActivity(settings_activity.class).setup().get();
		((EditText) settings.findViewById(R.id.security_code)).setText(code);
		((CheckBox) settings.findViewById(R.id.enable_applock)).setChecked(appLock);
		settings.findViewById(R.id.save).performClick();
	}

	static MainActivit launch() {
		return Robolectric.buildActivity(MainActivit.class).setup().get();
	}

	static String started(Activity activity) {
		// getNextStartedActivity returns null when nothing was started, so this fails with a
		// NullPointerException in that case.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static void assertHome(Intent intent) {
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
	}

	static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		// Searches only under topPanel and clicks the first view whose text matches; no match
		// makes get(0) throw.
		activity.findViewById(R.id.topPanel).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	@Test
	public void firstLaunchOpensSettingsThenActivationShows() {
		// With no saved row, the first launch is expected to redirect to settings; once a code is
		// saved, the main screen stays and shows the Activation title.
		assertEquals(settings_activity.class.getName(), started(launch()));

		save("54321", false);
		MainActivit main = launch();
		assertEquals("Activation", main.getActionBar().getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void appLockAsksForTheSavedCode() {
		// With app lock on, both a plain launch and one whose message extra is not the code are
		// expected to redirect to App_lock.
		save("54321", true);
		App_lock lock = Robolectric.buildActivity(App_lock.class).setup().get();
		assertEquals(App_lock.class.getName(), started(launch()));
		Intent foreign = new Intent(RuntimeEnvironment.getApplication(), MainActivit.class).putExtra("message", "entered");
		assertEquals(App_lock.class.getName(), started(Robolectric.buildActivity(MainActivit.class, foreign).setup().get()));

		EditText password = lock.findViewById(R.id.Password);
		// A wrong code shows a toast and opens nothing.
		password.setText("11111");
		lock.findViewById(R.id.enter).performClick();
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lock).getNextStartedActivity());

		// The right code opens MainActivit with the code as its message extra, and a launch from
		// that intent is expected not to redirect again.
		password.setText("54321");
		lock.findViewById(R.id.enter).performClick();
		Intent main = shadowOf(lock).getNextStartedActivity();
		assertEquals(MainActivit.class.getName(), main.getComponent().getClassName());
		assertEquals("54321", main.getStringExtra("message"));
		MainActivit unlocked = Robolectric.buildActivity(MainActivit.class, main).setup().get();
		assertNull(shadowOf(unlocked).getNextStartedActivity());

		// Back on the lock screen is expected to go to the home screen rather than into the app.
		lock.onBackPressed();
		assertHome(shadowOf(lock).getNextStartedActivity());
	}

	@Test
	public void activateSecuresThePhoneAndTurnsOff() {
		save("54321", false);
		MainActivit main = launch();
		Button activate = main.findViewById(R.id.activate);

		// The first admin request is cancelled and should report failure; the second is accepted.
		activate.performClick();
		Intent admin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		shadowOf(main).receiveResult(admin, Activity.RESULT_CANCELED, null);
		assertEquals("Securing Failed", ShadowToast.getTextOfLatestToast());

		activate.performClick();
		// On success the activity's incomingSms receiver must be registered for BROADCAST_Sms, and
		// after ten seconds of looper time the button reads Active and the stolen and misplaced
		// buttons are visible.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver() == main.incomingSms
						&& w.getIntentFilter().hasAction(MainActivit.BROADCAST_Sms)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Active", activate.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.stolen).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.misplaced).getVisibility());

		DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName adminName = new ComponentName(main, MyAdminReceiver.class);
		// Marking the admin active turns the next click into a deactivation: the admin is removed
		// and both texts revert.
		shadowOf(dpm).setActiveAdmin(adminName);
		activate.performClick();
		assertFalse(dpm.isAdminActive(adminName));
		assertEquals("Mobile Track Security Off", main.secured_text_view.getText().toString());
		assertEquals("Tap to\nSecure", activate.getText().toString());
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		save("54321", false);
		MainActivit main = launch();
		// stolen is expected to open Help and misplaced to open settings.
		main.findViewById(R.id.stolen).performClick();
		assertEquals(Help.class.getName(), started(main));
		main.findViewById(R.id.misplaced).performClick();
		assertEquals(settings_activity.class.getName(), started(main));
		click(main, "More Apps");
		assertEquals(MoreApps_Activity.class.getName(), started(main));

		// Share is expected to open a chooser wrapping a text intent that contains the app's store
		// page link.
		shadowOf(main).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.obvetia.org.findlostphone"));
		shadowOf(main).clickMenuItem(R.id.exit);
		assertHome(shadowOf(main).getNextStartedActivity());

		// The first back press opens nothing; only the second goes home and finishes the activity.
		main.onBackPressed();
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onBackPressed();
		assertHome(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());

		// A fresh activity is used for the Exit button because main has already finished.
		MainActivit other = launch();
		click(other, "Exit");
		assertHome(shadowOf(other).getNextStartedActivity());
		assertTrue(other.isFinishing());
	}
}
