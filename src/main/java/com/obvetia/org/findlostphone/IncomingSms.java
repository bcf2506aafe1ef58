/*
 * Acts on remote SMS commands of the form keyword-code, where code is the security code stored in
 * the last row of the settings table. onReceive makes sure the table exists. Only when this app is
 * an active device admin and the table has rows does it read the code and walk every PDU in the
 * broadcast. Lock keywords set a device password and lock the screen, alarm keywords start or stop
 * the service class, and location keywords reply to the sender by SMS with coordinates from
 * GPSTracker. isMyServiceRunning guards the alarm start, and wipeMemoryCard with wipeDirectory
 * recursively deletes external storage contents.
 */
package com.obvetia.org.findlostphone;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class IncomingSms extends BroadcastReceiver {
	
	final SmsManager sms = SmsManager.getDefault();
	boolean enabled=true;
	GPSTracker gps;
	double latitude,longitude;
	public String phone_num;
	String data;
	/**
	 * Reset at the top of every onReceive; within one broadcast, several location commands append
	 * to it, so a later reply also carries the earlier text.
	 */
	String mymessage ="";
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	SQLiteDatabase Lost_phone_db;
	@Override
	public void onReceive(Context context, Intent intent) {
		mymessage = "";
		Lost_phone_db = context.openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		// Creating the table here means a broadcast that arrives before any settings screen has
		// run still finds the table, so the row count below returns zero instead of failing.
		Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
		Lost_phone_db.close();
		String DB_PATH=context.getDatabasePath("Lost_phone_db").getPath();
		SQLiteDatabase Lost_phone_db_check=SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		mDevicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		
			 mComponentName = new ComponentName(context, MyAdminReceiver.class);
				boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
				// Commands are ignored entirely unless admin rights are active, which the lock
				// calls below need, and unless a settings row exists to supply the code.
				if (isAdmin && DatabaseUtils.queryNumEntries(Lost_phone_db_check, "Lost_phone_table") > 0) {
					
					Intent serviceintent=new Intent(context, service.class);
					Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
					resultSet.moveToLast();
					// Column 7 holds security_code; the last row is the newest settings entry.
					String security_code = resultSet.getString(7);
					resultSet.close();
				
		if(intent.getExtras() != null) {
            try{
                // Each element of the pdus extra is one raw PDU and each is matched on its own, so
                // a command split across several PDUs matches nothing.
                Object[] pdusObj = (Object[])intent.getExtras().get("pdus");
                for (int i = 0; i < pdusObj.length; i++) {
					  SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
                    String senderNum = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    // Matching is exact and case-sensitive, with capitalised variants listed
                    // separately: with code 4321, "lock-4321" and "Lock-4321" lock, but
                    // "LOCK-4321" or "lock-4321 " do nothing.
                    if(message.equals("lock-"+security_code)){
                    	  // The policy is set before resetPassword so the new password is judged
                    	  // against a minimum length of five; REQUIRE_ENTRY makes the password
                    	  // necessary to unlock.
                    	  mDevicePolicyManager.setPasswordQuality(mComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                    	  mDevicePolicyManager.setPasswordMinimumLength(mComponentName, 5);
                          mDevicePolicyManager.resetPassword(security_code, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                          mDevicePolicyManager.lockNow();
                    }else if(message.equals("Lock-"+security_code)){
                  	  mDevicePolicyManager.setPasswordQuality(mComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                  	  mDevicePolicyManager.setPasswordMinimumLength(mComponentName, 5);
                        mDevicePolicyManager.resetPassword(security_code, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                        mDevicePolicyManager.lockNow();
                  }else if(message.equals("Defaultlock-"+security_code)){
                  	  mDevicePolicyManager.setPasswordQuality(mComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                  	  mDevicePolicyManager.setPasswordMinimumLength(mComponentName, 5);
                        // Same lock sequence, but the password set is a fixed literal rather than
                        // the security code.
                        mDevicePolicyManager.resetPassword("12345", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                        mDevicePolicyManager.lockNow();
                  }
                    if(message.equals("alarm-"+security_code)){
                    	// Starts the service with the "start" extra only when it is not already
                    	// running, so a running alarm gets no repeated start request.
                    	Boolean check = isMyServiceRunning(service.class,context);
	                    	if(!check){
	                    	data = "start";
	                    	serviceintent.putExtra("data", data);
	                    	context.startService(serviceintent);}
                    }else if(message.equals("Alarm-"+security_code)){
                    	Boolean check = isMyServiceRunning(service.class,context);
	                    	if(!check){
	                    	data = "start";
	                    	serviceintent.putExtra("data", data);
	                    	context.startService(serviceintent);}
                    }if(message.equals("stopalarm-"+security_code)){
                    	Boolean check = isMyServiceRunning(service.class,context);
                    	if(check){
                    	context.stopService(serviceintent);}
                    }else if(message.equals("Stopalarm-"+security_code)){
                      	// Unlike the lowercase form, this stops the service without first checking
                      	// whether it is running.
                      	context.stopService(serviceintent);
                      }
                    if(message.equals("location-"+security_code)){
         	      	 gps = new GPSTracker(context);
         	    	 if(gps.canGetLocation()){
         	      		 latitude = gps.getLatitude();
         	      		 longitude = gps.getLongitude();
         	      		// Either coordinate being exactly zero counts as no fix, so the reply says
         	      		// the location is unavailable instead of sending a map link.
         	      		if(longitude != 0 && latitude != 0) 
             	      		 mymessage = mymessage+"\nMobile location:\n https://www.google.com/maps/@" + String.valueOf(latitude)+","+String.valueOf(longitude);
             	    		 else
             	      		 mymessage = mymessage+"\nMobile Location not available now";
         	      	}
         	      	else{
         	      		 mymessage = mymessage+"\nMobile GPS switched Off";
         	      	}
         	    	 SmsManager smsManager = SmsManager.getDefault();
         	    	 // divideMessage splits text longer than one SMS into parts so
         	    	 // sendMultipartTextMessage delivers it whole to senderNum, the number that
         	    	 // sent the command.
         	    	 ArrayList<String> parts = smsManager.divideMessage(mymessage);
           			 smsManager.sendMultipartTextMessage(senderNum, null, parts, null, null);
                  }else if(message.equals("Location-"+security_code)){
           	      	 gps = new GPSTracker(context);
           	    	 if(gps.canGetLocation()){
           	      		 latitude = gps.getLatitude();
           	      		 longitude = gps.getLongitude();
           	      		if(longitude != 0 && latitude != 0) 
               	      		 mymessage = mymessage+"\nMobile location:\n https://www.google.com/maps/@" + String.valueOf(latitude)+","+String.valueOf(longitude);
               	    		 else
               	      		 mymessage = mymessage+"\nMobile Location not available now";
           	      	}
           	      	else{
           	      		 mymessage = mymessage+"\nMobile GPS switched Off";
           	      	}
           	    	 SmsManager smsManager = SmsManager.getDefault();
           	    	 ArrayList<String> parts = smsManager.divideMessage(mymessage);
             			 smsManager.sendMultipartTextMessage(senderNum, null, parts, null, null);
           		}
                	
			}
			}catch(Exception e){
            	 // Any failure, such as a missing pdus extra or a parse error, is logged and ends
            	 // processing of the remaining PDUs in this broadcast.
            	 Log.e("SmsReceiver", "Exception smsReceiver" +e);
             }
		
						}
			}
		
		Lost_phone_db_check.close();
	}
	
	/**
	 * Scans the running services reported by ActivityManager and matches on the fully qualified
	 * class name; returns false when none matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Deletes everything under the external storage root, emptying each directory through
	 * wipeDirectory first because File.delete fails on a non-empty directory. If the root lists as
	 * null or empty, it tries to delete the root itself; any exception is swallowed, and whatever
	 * was already deleted stays deleted.
	 */
	public void wipeMemoryCard() {
		
	        File dir = new File(Environment.getExternalStorageDirectory().toString());
	        try {
	            File[] fileArray = dir.listFiles();
	            if (fileArray != null && fileArray.length > 0) {
	                for (File tempFile : fileArray) {
	                    if (tempFile.isDirectory()) {
	                        wipeDirectory(tempFile.toString());      // empty directory
	                        tempFile.delete();                    // delete empty directory
	                    } else {

	                        tempFile.delete();                        // delete file
	                    }
	                }
	            } else {                                                     // memory card directory empty
	                dir.delete();
	            }
	        } catch (Exception e) {
	        }
	    }

	/**
	 * Depth-first recursion: each subdirectory is emptied and then deleted, and files are deleted
	 * directly. Delete results are not checked, so entries that cannot be removed simply remain.
	 */
	private static void wipeDirectory(String directory) {

	        File dir = new File(directory);
	        File[] fileArray = dir.listFiles();
	        if (fileArray != null && fileArray.length > 0) {
	            for (File tempFile : fileArray) {
	                if (tempFile.isDirectory()) {
	                    wipeDirectory(tempFile.toString());      // empty directory
	                    tempFile.delete();                    // delete empty directory
	                } else {
	                    tempFile.delete();                        // delete file
	                }
	            }
	        } else {                                                     // directory empty
	            dir.delete();
	        }
	    }
}
