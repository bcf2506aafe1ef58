/*
 * Robolectric tests that feed incoming SMS broadcasts into the app and check its remote commands:
 * locking with a password, starting and stopping the alarm service, replying with a location link,
 * and wiping external storage. setUp saves the code 54321 through the settings screen, makes the
 * app's admin receiver active and registers a fake SMS service so replies can be split and
 * captured. receive() wraps a body in a PDU from one fixed sender, broadcasts it and drains the
 * main looper; reply() rejoins the last multipart text sent.
 */
package com.obvetia.org.findlostphone;

import static com.obvetia.org.findlostphone.MainActivitTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import com.android.internal.telephony.ISms;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

	Application app;
	DevicePolicyManager dpm;
	ComponentName admin;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every command below carries this code after the dash; commands with any other code are
		// expected to do nothing.
		save("54321", false);
		dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = new ComponentName(app, MyAdminReceiver.class);
		// Commands are expected to act only while this admin is active, which
		// wrongCodeOrInactiveAdminDoesNothing checks by removing it.
		shadowOf(dpm).setActiveAdmin(admin);
		// the device's SMS service, which SmsManager.divideMessage asks for
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
						: method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
		// Starts each test with no captured outgoing message, so reply() only sees what the app
		// sends during that test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	// an SMS-DELIVER PDU with no SMSC, in the 7-bit GSM alphabet
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0x04);
		// The address length is the number of digits, not of bytes: 7 for the sender used by
		// receive().
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per byte with each pair swapped, an odd count padded with F:
		// 5551234 becomes 5551234F, pairs 55 51 23 4F, written as 0x55 0x15 0x32 0xF4.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.write(0);
		out.write(0);
		out.write(new byte[] { 0x62, 0x10, 0x10, 0, 0, 0, 0 }, 0, 7);
		// The length written here counts characters, not the packed bytes that follow.
		out.write(body.length());
		// Packs each character's 7 bits end to end, lowest bits first: bits counts the pending
		// bits held in septets, and every full byte is written and shifted out, so 8 characters
		// fill 7 bytes. For "ab" the first character leaves 7 pending bits, the second raises that
		// to 14, one byte goes out and 6 bits remain.
		int bits = 0, septets = 0;
		for (char c : body.toCharArray()) {
			septets |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8)
				out.write(septets & 0xFF);
		}
		// Writes the leftover bits of the last character as a final, partly filled byte.
		if (bits > 0)
			out.write(septets);
		return out.toByteArray();
	}

	void receive(String body) {
		// Every test message comes from the same sender, which the location test expects back as
		// the reply address.
		app.sendBroadcast(new Intent(MainActivit.BROADCAST_Sms).putExtra("pdus", new Object[] { pdu("5551234", body) }));
		// Delivers the queued broadcast now; without idling the receiver would not yet have run
		// when the assertions check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String reply() {
		// Rejoins the parts the reply was split into, so assertions can search the whole text.
		return String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
	}

	@Test
	public void lockCommandsSetThePasswordAndLock() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Defaultlock is expected to set the fixed password 12345 and lock the screen, while lock
		// sets the saved code; the capitalised forms behave the same, which is why Lock after a
		// second Defaultlock leaves 54321.
		receive("Defaultlock-54321");
		assertEquals("12345", shadowOf(dpm).getLastSetPassword());
		assertTrue(keyguard.isKeyguardLocked());
		receive("lock-54321");
		assertEquals("54321", shadowOf(dpm).getLastSetPassword());
		receive("Defaultlock-54321");
		receive("Lock-54321");
		assertEquals("54321", shadowOf(dpm).getLastSetPassword());
	}

	@Test
	public void wrongCodeOrInactiveAdminDoesNothing() {
		// A wrong code must neither set a password nor start the alarm service.
		receive("lock-11111");
		receive("alarm-11111");
		assertNull(shadowOf(dpm).getLastSetPassword());
		assertNull(shadowOf(app).getNextStartedService());

		// Deleting every saved row leaves no code to compare with, so even the right code is
		// expected to be ignored.
		app.openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null).execSQL("DELETE FROM Lost_phone_table");
		receive("lock-54321");
		assertNull(shadowOf(dpm).getLastSetPassword());

		// With the admin removed as well, neither lock nor alarm may act.
		dpm.removeActiveAdmin(admin);
		receive("lock-54321");
		receive("alarm-54321");
		assertNull(shadowOf(dpm).getLastSetPassword());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void alarmPlaysUntilStopped() {
		// alarm is expected to start the service with data set to "start", the value
		// service.onStartCommand checks before playing.
		receive("alarm-54321");
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(service.class.getName(), start.getComponent().getClassName());
		assertEquals("start", start.getStringExtra("data"));
		receive("Alarm-54321");
		assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("data"));

		// Registers media info for the alarm URI that service plays, so the shadow MediaPlayer has
		// a source it can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Runs the service directly with the captured start intent, since receive() only recorded
		// the start request.
		ServiceController<service> controller = Robolectric.buildService(service.class, start).create().startCommand(0, 1);
		service alarm = controller.get();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm.player).getState());
		assertTrue(alarm.player.isLooping());

		// stopalarm is expected to stop the service only when the activity manager lists it as
		// running; with no running services nothing is stopped.
		receive("stopalarm-54321");
		assertNull(shadowOf(app).getNextStoppedService());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, service.class);
		// Reports the alarm service as running, after which both the lowercase and capitalised
		// stopalarm forms stop it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		receive("stopalarm-54321");
		assertEquals(service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		receive("Stopalarm-54321");
		assertEquals(service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Destroying the service must stop and release the player, leaving its shadow in the END
		// state.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm.player).getState());
	}

	@Test
	public void locationRepliesToTheSender() {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(48.8584);
		gps.setLongitude(2.2945);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// With GPS enabled and a cached GPS fix, the reply goes to the sender and holds a maps
		// link built from latitude then longitude.
		receive("location-54321");
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertTrue(reply().contains("https://www.google.com/maps/@48.8584,2.2945"));

		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(51.5007);
		network.setLongitude(-0.1246);
		// Clearing the GPS fix makes GPSTracker fall back to the network provider's last location,
		// here with a negative longitude.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		receive("Location-54321");
		assertTrue(reply().contains("https://www.google.com/maps/@51.5007,-0.1246"));

		// With both providers off, canGetLocation() is false and the reply is expected to end with
		// the switched-off notice.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		receive("location-54321");
		assertTrue(reply().endsWith("Mobile GPS switched Off"));
	}

	@Test
	public void wipeMemoryCardDeletesFilesAndFolders() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		// Builds a nested folder holding a file plus a top-level file; wipeMemoryCard is expected
		// to remove all of them, leaving the storage root empty.
		new File(card, "DCIM/Camera").mkdirs();
		new File(card, "DCIM/Camera/photo.jpg").createNewFile();
		new File(card, "notes.txt").createNewFile();
		new IncomingSms().wipeMemoryCard();
		assertEquals(0, card.listFiles().length);
	}
}
