/*
 * Shows whether device-admin protection is on, lets the user turn it on or off, and lets the user
 * choose which extras (device ID, location, lock code) go into the alert SMS. Those choices are
 * saved to the local SQLite table Lost_phone_table. onCreate reads the last stored row to restore
 * the checkbox state and the app-lock flag; when the table is empty it opens the settings screen
 * instead. onClick keeps three "checked"/"unchecked" strings in step with the boxes, and its save
 * case merges them with the stored text, numbers and codes into a new row. Turning protection on
 * goes through the system admin prompt; its result arrives in onActivityResult, which registers
 * the SMS receiver and schedules a delayed switch of the screen to the secured state.
 */
package com.lorlevel.org.findlostphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivit  extends Activity implements OnClickListener {

	    /**
	     * Request code passed to startActivityForResult for the admin prompt and matched again in
	     * onActivityResult; any value works as long as both places use this constant.
	     */
	    private static final int ADMIN_INTENT = 15;
	    /**
	     * Shown as the explanation text on the system screen that asks the user to grant
	     * device-admin rights.
	     */
	    private static final String description = "Sample Administrator description";
	    /**
	     * Together with mComponentName, this identifies this app's MyAdminReceiver to the system;
	     * onCreate and the activate case query and remove admin rights through this pair.
	     */
	    private DevicePolicyManager mDevicePolicyManager;
	    private ComponentName mComponentName;
	    TextView tvsecure;
		/**
		 * Created and registered only after admin rights are granted in onActivityResult; the
		 * activate case unregisters it when protection is switched off.
		 */
		public broadcast IncomingSms;
		InterstitialAd interstitial;

		
		LinearLayout topPanel;
		LinearLayout progress;
		private Thread thread;
		private CheckBox IMEI_check;
		private CheckBox location_check;
		private CheckBox lock_phone_check;
		ComponentName mAdminName;
		Button activate;
		Button save;
		 /**
		  * These three strings mirror the checkboxes and are stored as text in the table, where
		  * autostart compares them against "checked". They start as "unchecked"; onCreate
		  * overwrites them from the stored row, or sets all three to "checked" when the table is
		  * empty.
		  */
		 String IMEI_select_check = "unchecked";
		 String location_select_check = "unchecked";
		 String phone_lock_select_check = "unchecked";
		Button seurebtn;
		Button stolen;
		Button misplaced;
		 /**
		  * sms, the phone numbers, security_code, check_phoneNo, Sim_id and app_lock are loaded
		  * from the last stored row in the save case, so that saving the checkboxes keeps the
		  * values written elsewhere.
		  */
		 String sms;
		 String phone_num1;
		 String phone_num2;
		 TelephonyManager myTelephonyMgr;
		 String Sim_id;
		 /**
		  * Stored in column 8. autostart sends to the first number when this is 2 or 8 and to the
		  * second number when it is 6 or 8, so 8 sends to both.
		  */
		 int check_phoneNo;
		 String security_code;
		 /**
		  * Read from column 10; when it is 1 and the activity was started without a "message"
		  * extra, onCreate opens App_lock on top.
		  */
		 int app_lock;
		 
		 SQLiteDatabase Lost_phone_db;
		 DevicePolicyManager mDPM;
		 
       public  static final String BROADCAST_Sms = "android.provider.Telephony.SMS_RECEIVED";
       /**
        * Created while the activity is constructed, so it posts to the main thread; waitanimation
        * uses it to run its screen update there.
        */
       Handler handler=new Handler();
       TextView secured_text_view;
       
       
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	           setContentView(R.layout.activity_main_new);
	      /*
	       * action bar and color full
	       */
	          getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#536DFE")));
	          getActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">Secure Phone</font>"));
	          
	          myTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 

	          
	          /*
	           * Admob placement
	           */
	          AdView mAdView = (AdView) findViewById(R.id.adView);
			     AdRequest adRequest = new AdRequest.Builder().build();
				 mAdView.loadAd(adRequest);
				 
				 interstitial = new InterstitialAd(MainActivit.this);
			      interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	          /*
	           * Database to store User data like SMS,phone_no etc.
	           */
	          Lost_phone_db = openOrCreateDatabase("Lost_phone_db",Context.MODE_PRIVATE,null);
	          // The code reads columns by index: 1 sms, 2 and 3 the numbers, 4 to 6 the option
	          // flags, 7 security_code, 8 check_phoneNo, 9 Sim_id, 10 enable_applock. autostart
	          // runs the same statement, and IF NOT EXISTS keeps whichever table was created
	          // first, so the two statements must stay identical.
	          Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
	          
	          mDevicePolicyManager= (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
	          // The admin check is made per component, so this must name the same receiver class
	          // that autostart and broadcast use.
	          mComponentName = new ComponentName( this, MyAdminReceiver.class);
	          topPanel = (LinearLayout) findViewById(R.id.topPanel);
	          IMEI_check = (CheckBox) findViewById(R.id.IMEI_check);
	          location_check = (CheckBox) findViewById(R.id.location_check);
	          lock_phone_check = (CheckBox) findViewById(R.id.lock_phone_check);
	          activate = (Button) findViewById(R.id.activate);
	          save = (Button) findViewById(R.id.save);
	          misplaced =(Button) findViewById(R.id.misplaced);
	          stolen =(Button) findViewById(R.id.stolen);
	          stolen.setOnClickListener(this);
	          misplaced.setOnClickListener(this);
	          IMEI_check.setOnClickListener(this);
	          location_check.setOnClickListener(this);
	          lock_phone_check.setOnClickListener(this);
	          activate.setOnClickListener(this);
	          save.setOnClickListener(this);
	          tvsecure= (TextView) findViewById(R.id.tvsecure);
	          secured_text_view= (TextView) findViewById(R.id.secured_text_view);
	          
	          
	          // The screen follows the system's live admin status rather than anything stored, so
	          // admin rights revoked in system settings show as off on the next launch.
	          boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
	         
	        if(isAdmin){
	      	 
	      	 secured_text_view.setText("Mobile Phone Security Activate");
	      	  activate.setText("Secured");
	          activate.setBackgroundResource(R.drawable.circle);
	          stolen.setVisibility(View.VISIBLE);  
	          misplaced.setVisibility(View.VISIBLE);
	          tvsecure.setVisibility(View.VISIBLE);
	      	   tvsecure.setText("Your Phone is now secured\nfor following options");      	 
			}else{
				activate.setBackgroundResource(R.drawable.off);
				stolen.setVisibility(View.GONE);  
				misplaced.setVisibility(View.GONE);
				tvsecure.setVisibility(View.GONE);
	      	  
			}
	          // A second handle to the same file, opened by path; this works because
	          // openOrCreateDatabase above has already created the file and the table.
	          SQLiteDatabase Lost_phone_db_check =  SQLiteDatabase.openDatabase(getDatabasePath("Lost_phone_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			  Cursor cur = Lost_phone_db_check.rawQuery("SELECT COUNT(*) FROM Lost_phone_table", null);
				if (cur != null) {
					  cur.moveToFirst(); 
					  // An empty table means nothing has been saved yet: all three options default
					  // to checked, and the settings screen is launched on top so the user can
					  // enter numbers and text.
					  if (cur.getInt (0) == 0) {
					  /*
					   * set checkbox checked if no data in database.
					   */
				           IMEI_select_check = "checked";
				           location_select_check = "checked";
				           phone_lock_select_check = "checked"; 
				   		Intent setting = new Intent(this,  settings_activity.class);
						startActivity(setting); 
						
					  }else{
						  /*
						   * if condition true than get data from Lost_phone_db data base to last row.
						   */
					  Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
				         resultSet.moveToLast();
			                 IMEI_select_check=resultSet.getString(4);
					         location_select_check=resultSet.getString(5);
					         phone_lock_select_check=resultSet.getString(6);
					         security_code=resultSet.getString(7);
					         app_lock =resultSet.getInt(10);
					         resultSet.close();
					  }
					  cur.close();
				}
				Lost_phone_db_check.close();
				String get;
			    // A null "message" extra marks a normal launch, which shows the app-lock screen
			    // when app_lock is 1. When the extra equals "entered", an interstitial ad is
			    // requested and shown once it has loaded.
			    get = getIntent().getStringExtra("message");
			    
			    if(get ==null &&  app_lock ==1 ){
					Intent intent1 = new Intent(MainActivit.this,  App_lock.class);
					startActivity(intent1);
			   
				   }else if (android.text.TextUtils.equals(get,"entered" )) {
						  interstitial.loadAd(adRequest);
				          // The listener is attached after loadAd; displayInterstitial checks
				          // isLoaded itself before showing.
				          interstitial.setAdListener(new AdListener() {
					          public void onAdLoaded() {
						          displayInterstitial();
					              }
				           });
						
					}
			   
		  
				  /*
				   * CheckBox will checked of according conditions 
				   */
		      String checked = "checked";
				  if (android.text.TextUtils.equals(IMEI_select_check,checked )) {
						IMEI_check.setChecked(true);
				
					}
				  if (android.text.TextUtils.equals(location_select_check,checked )) {
						location_check.setChecked(true);
				
					}
				  if (android.text.TextUtils.equals(phone_lock_select_check,checked )) {
						lock_phone_check.setChecked(true);
				
					}
			  
					   
	        } 
	        
	      
  @Override
  	   public void onClick(View view) {
  	    
	  // One listener serves all buttons and checkboxes, and the view id selects the branch.
	  switch (view.getId()) {
	  
	  	    case R.id.stolen:
		
	  	    	// The dialog is final so the inner listener can dismiss it; its back button
	  	    	// belongs to the dialog's own layout, so it has to be looked up on the dialog.
	  	    	final Dialog dialog =new Dialog(MainActivit.this);
	  	    	dialog.setContentView(R.layout.stolen_help);
	  	    	Button b= (Button) dialog.findViewById(R.id.backs);
	  	    	dialog.setTitle("Phone Stolen Help");
	  	    	dialog.show();
	  	    	b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					dialog.dismiss();
					
				}
			});
	  	    
		    break;
      case R.id.misplaced:
    	  final Dialog dialog1 =new Dialog(MainActivit.this);
    	  dialog1.setContentView(R.layout.misplace);
    	  Button b1= (Button) dialog1.findViewById(R.id.back1);
    	  dialog1.setTitle("Phone Misplace Help");
  	    	dialog1.show();
  	    	b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				
			}
		});
  	    	break;
      case R.id.IMEI_check:
       
           // By the time the click is delivered, isChecked already holds the new state, so the
           // string follows the box.
           if (IMEI_check.isChecked()) {
                IMEI_select_check = "checked";
           } else {
        	   IMEI_select_check  = "unchecked";             
           }  
        break;
      
     case R.id.activate:
          
    	 // Activate works as a toggle. Without admin rights it asks the system, and the result is
    	 // handled later in onActivityResult, so the screen is not changed here. With admin rights
    	 // it removes them and switches the screen to the off state at once.
    	 boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
    	        
          if (!isAdmin) {
       	   
           	Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                   intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                   intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
                   startActivityForResult(intent, ADMIN_INTENT);
              
            }
          else{
       			  
       			  mDevicePolicyManager.removeActiveAdmin(mComponentName);
       			 secured_text_view.setText("Mobile phone Security Off\nTap to Secure");
       			  activate.setText("Secure");
       			  stolen.setVisibility(View.GONE);
   	              misplaced.setVisibility(View.GONE);
   	              tvsecure.setVisibility(View.GONE);
       	          activate.setBackgroundResource(R.drawable.off);
              /*
               * interstrian load now
               */
       	          AdRequest adRequest = new AdRequest.Builder().build();
       	          interstitial.loadAd(adRequest);
       	          interstitial.setAdListener(new AdListener() {
       	          public void onAdLoaded() {
       	            displayInterstitial();
       		              }
       	           });
       	        
       	  // Any exception from unregistering is ignored, for instance when no receiver was
       	  // registered in this activity instance.
       	  try{
       	   unregisterReceiver(IncomingSms);
       	  }catch(Exception e){
       		  
       	  }
       	    
       	}
         break;
      case R.id.location_check:
      
          if (location_check.isChecked()) {
           	location_select_check = "checked";
           } else {
        	   location_select_check  = "unchecked";             
           } 
        break;
      case R.id.lock_phone_check:
         
           if (lock_phone_check.isChecked()) {
           	phone_lock_select_check = "checked";
           } else {
           	phone_lock_select_check  = "unchecked";             
           } 
        break;
          
        case R.id.save:

        	       	     
	        /*
	         * saving phone  password and sms details
	         */
	         Sim_id =  myTelephonyMgr.getSimSerialNumber();
	      
	         String DB_PATH= getDatabasePath("Lost_phone_db").getPath();
	          SQLiteDatabase Lost_phone_db_check =  SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	         
				  Cursor cur = Lost_phone_db_check.rawQuery("SELECT COUNT(*) FROM Lost_phone_table", null);
				if (cur != null) {
					  // A COUNT query returns exactly one row, so moving to the last row lands on
					  // that same row.
					  cur.moveToLast(); 
					  if(cur.getInt (0) != 0){
					         Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
					         resultSet.moveToLast();
					         sms=resultSet.getString(1);
					         phone_num1=resultSet.getString(2);
					         phone_num2=resultSet.getString(3);
					         security_code=resultSet.getString(7);
					         check_phoneNo=resultSet.getInt(8);
					         Sim_id=resultSet.getString(9);
					         app_lock =resultSet.getInt(10);
					         resultSet.close();
					}
					  cur.close();
				}
				Lost_phone_db_check.close();
	       
	         // Combines the current checkbox states with the values carried over from the last
	         // row; id is always "1".
	         ContentValues initialValues = new ContentValues();
	         initialValues.put("id","1");
	         initialValues.put("sms", sms);
	         initialValues.put("phone_num1", phone_num1);
	         initialValues.put("phone_num2", phone_num2);
	         initialValues.put("IMEI_check", IMEI_select_check);
	         initialValues.put("location_check",location_select_check  );
	         initialValues.put("phone_lock_check",phone_lock_select_check);
	         initialValues.put("security_code",security_code);
	         initialValues.put("check_phoneNo",check_phoneNo);
	         initialValues.put("Sim_id", Sim_id);
	         initialValues.put("enable_applock", app_lock);
	        
	         // Inserts with CONFLICT_IGNORE and falls back to updating the rows whose id is 1 only
	         // when the insert returns -1; each successful insert adds a new row, and every reader
	         // takes the last one.
	         int id = (int) Lost_phone_db.insertWithOnConflict("Lost_phone_table", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
	         if (id == -1) {
	             Lost_phone_db.update("Lost_phone_table", initialValues, "id =1" , null);
	             }
	         break;
	        }

	    }
	 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the admin request is handled; RESULT_OK means the user granted admin rights.
        if(requestCode == ADMIN_INTENT) {
            if(resultCode == Activity.RESULT_OK){
            	
            	tvsecure.setVisibility(View.VISIBLE);
            	// Shows an interim text now; waitanimation switches to the secured state after 3
            	// seconds.
            	tvsecure.setText("Securing mobile..");
            	 /*
                 * animation for the circle
                 */
            	waitanimation();
           	 /*
                 * Register Broadcast for incoming sms.
                 */
            	IncomingSms = new broadcast();
           	 	IntentFilter intentFilter_sms = new IntentFilter(BROADCAST_Sms);
                 registerReceiver(IncomingSms, intentFilter_sms );
       	 
            }else{
              Toast.makeText(getApplicationContext(),"Securing Failed",Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

	@Override
	protected void onDestroy() {
		// Closes the handle opened in onCreate; the save case writes through it, so it has to stay
		// open for as long as the activity lives.
		Lost_phone_db.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		    case R.id.action_settings:

	 		Intent intent = new Intent(MainActivit.this,  settings_activity.class);
			startActivity(intent);
			 
		   
			break;
            case R.id.share:
			
			Intent i=new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Find Lost Phone");
			String sAux = "\nLet me recommend you this application\n\n";
			sAux = sAux + "https://play.google.com/store/apps/details?id=com.lorlevel.org.findlostphone \n\n";
			   	i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
           	    startActivity(Intent.createChooser(i, "choose one"));
				
			break;
       
		    case R.id.exit:
				
				// Exit only brings the home screen to the front; this activity is not finished and
				// stays in its task.
				Intent intent_exit = new Intent(Intent.ACTION_MAIN);
                intent_exit.addCategory(Intent.CATEGORY_HOME);
                intent_exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_exit);
                
				 
			     break;

		}

		return true;
	}
	public void displayInterstitial() {
	  // Does nothing unless an ad has loaded; it is called from onAdLoaded, where one normally
	  // has.
	  if (interstitial.isLoaded()) {
	    interstitial.show();
	  }
	}
	 /**
	  * Set by the first back press; a second press within 2 seconds goes to the home screen and
	  * finishes the activity.
	  */
	 boolean doubleBackToExitPressedOnce;
     @Override
     public void onBackPressed() {
      if (doubleBackToExitPressedOnce) {

     	 Intent intent_exit = new Intent(Intent.ACTION_MAIN);
          intent_exit.addCategory(Intent.CATEGORY_HOME);
          intent_exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent_exit);
          finish();
          
      }

      doubleBackToExitPressedOnce = true;
      Toast.makeText(this,"Please click BACK again to exit",Toast.LENGTH_SHORT).show();
       /*
      * the delay of 2sec
      */
      new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
              // Clears the flag 2000 ms after the press, so two presses further apart than that
              // start over.
              doubleBackToExitPressedOnce = false;
          }
      }, 2000);
 }
     Runnable runnable_for_anim;
    
	 /**
	  * Builds a runnable that switches the screen to the secured state and requests an
	  * interstitial, then posts it twice. The removeCallbacks at the end of run drops any
	  * still-pending copy, so the update runs once per pair of posts.
	  */
	 public void waitanimation() {
		 /*
		  * start timmer
		  */
		 runnable_for_anim = new Runnable() 
	     {
			public void run()
			 {
				 tvsecure.setText("Your Phone is now secured\nfor following options");
			      secured_text_view.setText("Mobile Phone Security Active");
			      activate.setText("Secured");
			      stolen.setVisibility(View.VISIBLE);  
			      misplaced.setVisibility(View.VISIBLE);
			      activate.setBackgroundResource(R.drawable.circle);
	             
	              AdRequest adRequest = new AdRequest.Builder().build();
	              interstitial.loadAd(adRequest);
	              interstitial.setAdListener(new AdListener() {
	              public void onAdLoaded() {
	                displayInterstitial();
	                  }
	              });
	       
				handler.removeCallbacks(runnable_for_anim);
			   }
		  };

			handler.postAtTime(runnable_for_anim,System.currentTimeMillis()+3000);
			handler.postDelayed(runnable_for_anim, 3000);
			
		}
	 
		/**
		 * Reposts the runnable built by the last waitanimation call, so waitanimation has to run
		 * first.
		 */
		public void StarTimerStroke() {

			handler.postAtTime(runnable_for_anim,System.currentTimeMillis()+3000);
			handler.postDelayed(runnable_for_anim, 3000);
			
		}
	 

}
