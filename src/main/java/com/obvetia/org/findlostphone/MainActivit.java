/*
 * Runs the main activation screen. onCreate sets up an interstitial ad and makes sure the settings
 * table exists. It shows the active or inactive state depending on whether MyAdminReceiver is an
 * active device admin, then loads settings from the last table row. With no row it opens
 * settings_activity; when the app lock flag is 1 and the incoming "message" extra differs from the
 * stored code, it redirects to App_lock. Tapping activate requests or revokes admin rights, and a
 * granted request runs a progress animation and registers IncomingSms for SMS broadcasts. The
 * stolen, misplaced and more-apps actions show the ad first when it is loaded, and adfrom tells
 * the ad close handler which screen to open.
 */
package com.obvetia.org.findlostphone;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivit extends Activity implements View.OnClickListener {
    ComponentName mAdminName; 
    /**
     * Request code that ties the admin prompt started in onClick to its result in
     * onActivityResult.
     */
    private static final int ADMIN_INTENT = 15;
    private static final String description = "Sample Administrator description";
	DevicePolicyManager mDPM;
	public IncomingSms incomingSms;
	/**
	 * Action of the system broadcast for incoming SMS, used as the filter when IncomingSms is
	 * registered at runtime.
	 */
	public static final String BROADCAST_Sms ="android.provider.Telephony.SMS_RECEIVED";
	String phone_num1,phone_num2,sms,security_code,Sim_id;
	int check_phoneNo;
    /**
     * These take the stored values when a settings row exists, and become "checked" when none
     * does.
     */
    String IMEI_select_check="unchecked";
    String location_select_check = "unchecked";
    String phone_lock_select_check  = "unchecked";
    SQLiteDatabase Lost_phone_db;
    LinearLayout topPanel;
    Button activate,stolen,misplaced,seurebtn;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    TextView secured_text_view;
    LinearLayout progress;
    TelephonyManager myTelephonyMgr;
    Runnable runnable_for_anim;
    InterstitialAd interstitial;
    Handler handler = new Handler();
    private Thread thread;
    /**
     * Progress of the securing animation, from 0 to 100; it is reset to 0 on completion so a later
     * activation starts from empty.
     */
    int bar_progress = 0;
    int app_lock;
    /**
     * 0 means no pending navigation; 1 opens settings_activity, 2 Help and 3 MoreApps_Activity. It
     * is set just before the ad is shown and read in onAdClosed.
     */
    int adfrom=0;
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#27414e")));
		getActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">Activation</font>"));
		myTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(MainActivit.this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    interstitial.loadAd(adRequest);
	    interstitial.setAdListener(new AdListener(){
	    	@Override
	    public void onAdClosed() {
	    
	    		// The target screen is opened only once the ad is dismissed, so it appears after
	    		// the ad rather than underneath it.
	    		if(adfrom == 1){
					Intent setting = new Intent(MainActivit.this, settings_activity.class);
					startActivity(setting);
	    		}
	    		else if(adfrom == 2){
					Intent setting = new Intent(MainActivit.this, Help.class);
					startActivity(setting);
	    		}
	    		else if(adfrom == 3){
					Intent setting = new Intent(MainActivit.this, MoreApps_Activity.class);
					startActivity(setting);
	    		}

	    // A shown interstitial cannot be shown again, so a fresh one is loaded for the next
	    // isLoaded check.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    super.onAdClosed();
	    }});
		//************CREATING DATABASE FOR SAVING SETTINGS OF THE APP********************
		Lost_phone_db = openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		// Same schema as in IncomingSms, including enable_applock as column 10, which is read
		// below into app_lock.
		Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
			
		mDevicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this, MyAdminReceiver.class);
		topPanel = findViewById(R.id.topPanel);
		activate = findViewById(R.id.activate);
		misplaced = findViewById(R.id.misplaced);
		stolen = findViewById(R.id.stolen);
		stolen.setOnClickListener(this);
		misplaced.setOnClickListener(this);
		activate.setOnClickListener(this);
		secured_text_view = findViewById(R.id.secured_text_view);
		// Admin status sets the initial look: when active, the secured texts appear and stolen and
		// misplaced are revealed; otherwise only the off background is set.
		boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
		if (isAdmin) {
			secured_text_view.setText("Mobile Track Security Active");
			TextView secured_text_view2 = findViewById(R.id.secured_text_view2);
			secured_text_view2.setText("you phone is now secure");
			activate.setText("Active");
			activate.setBackgroundResource(R.drawable.circle);
			stolen.setVisibility(View.VISIBLE);
			misplaced.setVisibility(View.VISIBLE);
		}else{
			activate.setBackgroundResource(R.drawable.off);
		}
		String DB_PATH=getDatabasePath("Lost_phone_db").getPath();
		SQLiteDatabase Lost_phone_db_check=SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Cursor cur=Lost_phone_db_check.rawQuery("SELECT COUNT(*) FROM Lost_phone_table", null);
		if (cur != null){
		    // COUNT(*) always returns exactly one row, so moveToFirst lands on it and getInt(0) is
		    // the number of settings rows.
		    cur.moveToFirst();
		        if (cur.getInt(0) != 0){
		        	Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
					// Only the last row is read, so with several rows the newest settings win.
					resultSet.moveToLast();
					//**********RETRIEVING SETTINGS FROM DATABASE******************
					IMEI_select_check = resultSet.getString(4);
					location_select_check = resultSet.getString(5);
					phone_lock_select_check = resultSet.getString(6);
					security_code = resultSet.getString(7);
					app_lock=resultSet.getInt(10);
					resultSet.close();
		        }else{
		        	// With no saved settings yet, every option starts checked and the settings
		        	// screen opens on top so the user can create the first row.
		        	IMEI_select_check = "checked";
		        	location_select_check = "checked";
		        	phone_lock_select_check = "checked";
		        
		        	Intent setting = new Intent(this, settings_activity.class);
					startActivity(setting);
		        }
		    cur.close();
		}
		Lost_phone_db_check.close();
		
		String message=getIntent().getStringExtra("message");

		// TextUtils.equals treats two nulls as equal. App_lock passes the typed code here, so
		// after a correct entry the redirect is skipped, while a launch without the extra goes
		// back to App_lock whenever app_lock is 1.
		if (!TextUtils.equals(message, security_code))
		{ 
		   if(app_lock==1)
		   {		        	
			   Intent i = new Intent(this,App_lock.class);
			   startActivity(i);		   
		   }
		}
		}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.activate:
			boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
			// Not yet admin: asks the system to grant rights to MyAdminReceiver, and the outcome
			// arrives in onActivityResult under ADMIN_INTENT.
			if (!isAdmin){
			    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
			    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
			    startActivityForResult(intent, ADMIN_INTENT);
			}else{
				// Already admin: tapping again revokes the rights and resets the screen to the
				// insecure state.
				mDevicePolicyManager.removeActiveAdmin(mComponentName);
				secured_text_view.setText("Mobile Track Security Off");
				TextView secured_text_view2 = findViewById(R.id.secured_text_view2);
				secured_text_view2.setText("your are insecure");
				activate.setText("Tap to\nSecure");
				activate.setBackgroundResource(R.drawable.off);
				
				// unregisterReceiver throws when the receiver was never registered, for example
				// when admin was not granted through this activity instance, so the exception is
				// ignored.
				try{
					unregisterReceiver(incomingSms);
				}catch(Exception e){
					
				}
			}
			break;
		case R.id.stolen:
			// With an ad ready, Help opens from onAdClosed after the ad; otherwise it opens at
			// once. The misplaced case below does the same with settings_activity.
			if (interstitial.isLoaded()) 
			{
				adfrom = 2;
				displayInterstitial();
				
			}
			else 
			{
				Intent intent_help = new Intent(this,Help.class);
				startActivity(intent_help);
			}
			
			break;
			case R.id.misplaced:
			if (interstitial.isLoaded()) 
			{
				adfrom = 1;
				displayInterstitial();
				
			}
			else 
			{
				Intent intent_mis = new Intent(this,settings_activity.class);
				startActivity(intent_mis);
			}
			
				break;
			}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case ADMIN_INTENT:
			// On a grant, the animation starts and IncomingSms is registered on this activity, so
			// it receives SMS broadcasts only until onDestroy unregisters it.
			if(resultCode == Activity.RESULT_OK){
				waitanimation();
				incomingSms = new IncomingSms();
				IntentFilter intentFilter_sms=new IntentFilter(BROADCAST_Sms);
				registerReceiver(incomingSms, intentFilter_sms);
			
			} else {
				Toast.makeText(getApplicationContext(),"Securing Failed", Toast.LENGTH_SHORT).show();
		}
		break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Same guard as in onClick: the receiver may be null or never registered.
		try{
			unregisterReceiver(incomingSms);
		}catch(Exception e){
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit:
			// Goes to the launcher without finishing this activity.
			Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
			HomeIntent.addCategory(Intent.CATEGORY_HOME);
			HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(HomeIntent); 
			break;
		case R.id.share:

			// Offers a plain-text recommendation through the system share chooser.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			 i.setType("text/plain");
			 i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Find Lost Phone");
			 String sAux = "\nLet me recommend you this application\n\n";
			 sAux = sAux + "https://play.google.com/store/apps/details?id=com.obvetia.org.findlostphone \n\n";
			 i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
			 startActivity(Intent.createChooser(i, "choose one"));
			break;
	
		}
		return true;
	
	}
	
	
	public void displayInterstitial() 
	{
		if (interstitial.isLoaded()) 
		{
			interstitial.show();
		}
	}
	
	@Override
    public void onBackPressed() {
		
		// A second back press within 2000 ms of the first goes home and finishes. Otherwise the
		// flag is set, and the posted runnable clears it after 2000 ms.
		if (doubleBackToExitPressedOnce) {
             
			Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
			HomeIntent.addCategory(Intent.CATEGORY_HOME);
			HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(HomeIntent);
			finish();
        
		}
		
		 doubleBackToExitPressedOnce = true;
         Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
          
         /* We will make the handler post a runnable 
          which will set doubleBackToExitPressedOnce to false 
          after 2000 milli second, i.e 2 seconds */
          
         new Handler().postDelayed(new Runnable() {
  
            @Override
            public void run() {
                   doubleBackToExitPressedOnce = false;
            }
         }, 2000);
   
	
		}
	
	/**
	 * Each run while bar_progress is below 100 advances the bar by one and calls waitanimation
	 * again, which schedules the runnable anew. At 100 it resets the counter, shows the active
	 * state and calls removeCallbacksAndMessages(null), which drops every runnable still queued on
	 * handler and so ends the steps.
	 */
	public void waitanimation(){
			
			runnable_for_anim=new Runnable() {
		        @Override
		        public void run() 
		        {
		        	if(bar_progress < 100)
		        	{
		        			TextView secured_text_view2 = findViewById(R.id.secured_text_view2);
							secured_text_view2.setText("Securing...");	
							
							activate.setText("");	
							
		        			bar_progress++;
			        		ProgressBar progressBar=findViewById(R.id.progress_anim);
						    progressBar.setProgress(bar_progress);    	
						    waitanimation();
						 
						}
		        	else
		        	{
		        		
		        		
		        		bar_progress=0;
		        		
						secured_text_view.setText("Mobile Track Security Activate");
						TextView secured_text_view2 = findViewById(R.id.secured_text_view2);
						secured_text_view2.setText("your phone is now secure");
						activate.setText("Active");
						stolen.setVisibility(View.VISIBLE);
						misplaced.setVisibility(View.VISIBLE);
						
						activate.setBackgroundResource(R.drawable.circle);
		        		
		        		
		        		handler.removeCallbacksAndMessages(null);
						

		        	}
		        }
		    };
		    handler.postAtTime(runnable_for_anim, System.currentTimeMillis()+20);
		    handler.postDelayed(runnable_for_anim, 20);
		
			
	}
	
	/**
	 * Reposts whatever runnable waitanimation last assigned, with a 10 ms delay, so waitanimation
	 * must have run at least once first.
	 */
	public void StarTimerStroke() {
	    handler.postAtTime(runnable_for_anim, System.currentTimeMillis()+10);
	    handler.postDelayed(runnable_for_anim, 10);
	}

	
	/**
	 * Takes a View so it fits the signature of a click handler; it routes through the ad with
	 * adfrom 3 when one is loaded, and otherwise opens MoreApps_Activity at once.
	 */
	public void moreApps(View v)
	{
		
		if (interstitial.isLoaded()) 
		{
			adfrom = 3;
			displayInterstitial();
			
		}
		else {
		Intent intent_help = new Intent(this,MoreApps_Activity.class);
		startActivity(intent_help);
		}
	}
	/**
	 * Goes to the home screen and also finishes this activity, unlike the menu exit.
	 */
	public void exit(View v)
	{
		Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
		HomeIntent.addCategory(Intent.CATEGORY_HOME);
		HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(HomeIntent); 
		finish();
	}}
