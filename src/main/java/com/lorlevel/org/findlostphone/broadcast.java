/*
 * Handles incoming SMS broadcasts, regardless of the message's content. It reads the last saved
 * row and adds the current location, or a not-available note, to the saved message. When the saved
 * number-choice value is 2 or 8, it sets the saved code as the screen password and sends the
 * message to the first saved number; any other value shows a toast instead.
 */
package com.lorlevel.org.findlostphone;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.widget.Toast;

public class broadcast extends BroadcastReceiver {
	SQLiteDatabase Lost_phone_db;
  
	public static final String BROADCAST = "android.provider.Telephony.SMS_RECEIVED";
	 public broadcast IncomingSms;
	GPSTracker gps;
	    double latitude;
	    double longitude;
	    private DevicePolicyManager mDevicePolicyManager;
	    private ComponentName mComponentName;
	  
	    @Override
		public void onReceive(Context context, Intent intent) {
	  	    
	    	mDevicePolicyManager= (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	        mComponentName = new ComponentName( context, MyAdminReceiver.class);
	        Lost_phone_db =  SQLiteDatabase.openDatabase(context.getDatabasePath("Lost_phone_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	  
	        Cursor resultSet = Lost_phone_db.rawQuery("Select * from Lost_phone_table",null);
		    // An empty table ends the handler early, and both the cursor and the database are
		    // closed first.
		    if(!resultSet.moveToLast()){
		    	resultSet.close();
		    	Lost_phone_db.close();
		    	return;
		    }
		   
		     String message = resultSet.getString(1);
			 String phone_num = resultSet.getString(2);
			 // Column 8 is declared int but is read as text and parsed through Double, so both "8"
			 // and "8.0" give 8.
			 String check = resultSet.getString(8);
			 String security_code = resultSet.getString(7);
			 resultSet.close();
			 Lost_phone_db.close();
			 int check_phoneNo = (int)Double.parseDouble(check);
	        
	         IntentFilter intentFilter1 = new IntentFilter(BROADCAST);
	         context.registerReceiver(IncomingSms, intentFilter1 );
			
		    gps = new GPSTracker(context);
		    // Without a location fix, the message gets a not-available note and a toast is shown;
		    // the send below still happens.
		    if(gps.canGetLocation()==true){
		    latitude =gps.getLatitude();
		    longitude=gps.getLongitude();
		    message  += " \n Mobile location \n https://www.google.com/maps/@";
		    message+= String.valueOf(latitude);
			message+=","; 
		    message+=String.valueOf(longitude);
		    
		    }
		    
		    else{
				         message +="\n location not available" ;
				         Toast.makeText(context.getApplicationContext()," can't get location ",Toast.LENGTH_LONG).show();
				         
		    }
		    // The decision rests only on this stored value, never on the contents of the incoming
		    // SMS.
		    if(check_phoneNo ==2 || check_phoneNo ==8){
					mDevicePolicyManager.setPasswordQuality(mComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				  	 mDevicePolicyManager.setPasswordMinimumLength(mComponentName,4);
					 mDevicePolicyManager.resetPassword(security_code,DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
					 
					SmsManager smsManager = SmsManager.getDefault();
				    smsManager.sendTextMessage(phone_num, null, message, null, null);
		    }else{
		    	 Toast.makeText(context.getApplicationContext(),"you are not allowed to " + check,Toast.LENGTH_LONG).show();
		    }
			
	    }
}
