/*
 * Gates entry to the main screen behind the stored security code. onCreate makes sure the settings
 * table exists, reads the security code from column 7 of the last row into password, then waits
 * for the enter button. A match opens MainActivit with the typed code as the "message" extra,
 * which MainActivit compares against its own stored code to skip the redirect back here. Back goes
 * to the home screen instead of the previous screen.
 */
package com.obvetia.org.findlostphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class App_lock extends Activity implements View.OnClickListener {

	SQLiteDatabase Lost_phone_db;
	EditText pass;
	/**
	 * Stays null when the table has no rows, so equals() in onClick never succeeds and every
	 * attempt shows Wrong Password.
	 */
	String password;
	Button enter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#536DFE")));
		getActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">App Lock</font>"));
		getActionBar().setDisplayShowHomeEnabled(false);
		//************CREATING DATABASE FOR SAVING SETTINGS OF THE APP********************
				Lost_phone_db = openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
					//creating table
			Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table"
					+ "(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,"
					+ "phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT);");

				String DB_PATH=getDatabasePath("Lost_phone_db").getPath();
				SQLiteDatabase Lost_phone_db_check=SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				Cursor cur=Lost_phone_db_check.rawQuery("SELECT COUNT(*) FROM Lost_phone_table", null);
				if (cur != null){
				    cur.moveToLast();
				        if (cur.getInt(0) != 0){
				        	Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
							resultSet.moveToLast();
							// Column 7 is security_code in the table layout; moveToLast makes the
							// most recently inserted row the one that counts.
							password = resultSet.getString(7);
							resultSet.close();
				        }
				    cur.close();
				}
				Lost_phone_db_check.close();
				pass=findViewById(R.id.Password);
				enter=findViewById(R.id.enter);
				enter.setOnClickListener(this);
				
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.enter:
			String password_entered = pass.getText().toString();
			if(password_entered.equals(password)){
				Intent i = new Intent(App_lock.this,MainActivit.class);
				// MainActivit reads this extra and skips redirecting back to this screen only when
				// it equals its own stored code.
				i.putExtra("message", password_entered);
				startActivity(i);
			}else
				Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
			break;
		
		
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Replaces the default back behaviour with a jump to the home screen; this activity is not
		// finished.
		Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
		HomeIntent.addCategory(Intent.CATEGORY_HOME);
		HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(HomeIntent);
		 
	}

}
