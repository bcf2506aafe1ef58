/*
 * Plays the default alarm ringtone on a loop while the service lives; playback starts only when
 * the intent's data extra is "start", and destroying the service stops and releases the player.
 */
package com.obvetia.org.findlostphone;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

public class service extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("start".equals(intent.getStringExtra("data"))) {
			player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			player.setLooping(true);
			player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// player stays null when no "start" extra ever arrived.
		if (player != null) {
			player.stop();
			player.release();
		}
		super.onDestroy();
	}
}
