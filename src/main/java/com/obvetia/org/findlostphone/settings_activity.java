/*
 * Settings screen that refuses codes shorter than five characters and, on a valid save, appends a
 * row with the code and the app-lock flag to a private SQLite table, then closes.
 */
package com.obvetia.org.findlostphone;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class settings_activity extends Activity implements View.OnClickListener {

	SQLiteDatabase Lost_phone_db;
	EditText security_code;
	CheckBox enable_applock;
	Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		security_code = findViewById(R.id.security_code);
		enable_applock = findViewById(R.id.enable_applock);
		save = findViewById(R.id.save);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String code = security_code.getText().toString();
		// the lock command sets a minimum password length of 5 and resets the password to this code
		if (code.length() < 5) {
			Toast.makeText(getApplicationContext(), "Security code needs at least 5 characters", Toast.LENGTH_SHORT).show();
			// Returns before the database is opened, so a short code writes no row and the screen
			// stays open.
			return;
		}
		Lost_phone_db = openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		// Created on first save; this screen fills only security_code and enable_applock, so the
		// other columns of its rows stay null.
		Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
		// Inserts rather than updates, so every save adds another row; ScreensTest expects the
		// latest row to be the one that counts. The checkbox is stored as 1 when checked, else 0.
		Lost_phone_db.execSQL("INSERT INTO Lost_phone_table(security_code,enable_applock) VALUES(?,?);",
				new Object[] { code, enable_applock.isChecked() ? 1 : 0 });
		Lost_phone_db.close();
		finish();
	}
}
