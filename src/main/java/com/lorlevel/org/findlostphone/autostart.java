/*
 * Runs on receipt of a broadcast and checks whether the SIM serial differs from the one saved by
 * the main screen. If it does and device admin is active, it builds an alert from the saved SMS
 * text, adding location, lock code and device ID as the saved options select. It sends the alert
 * to one or both saved numbers, then sets the saved code as the screen password and locks the
 * screen. All saved state is first copied from the last table row into fields, and both database
 * handles are closed before any SMS or lock call.
 */
package com.lorlevel.org.findlostphone;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/*
 * when the SIM serial number differs from the saved one, this receiver sends
 * the alert SMS and locks the phone according to the saved options
 */

public class autostart extends BroadcastReceiver 
{

	SQLiteDatabase Lost_phone_db;
	 String message;
	 String phone_num1;
	 String phone_num2;
	 String IMEI_check;
	 String location_check;
	 String phone_lock;
	 String security_code;
	 int check_phoneNo;
	 double latitude;
	 double longitude;
    GPSTracker gps;
    boolean enabled = true;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    String Sim_id_new,Sim_id;
	public void onReceive(Context context, Intent intent) 
	{
		
		TelephonyManager myTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Lost_phone_db= context.openOrCreateDatabase("Lost_phone_db",Context.MODE_PRIVATE,null);
        
        // Must match the schema in the main screen, because columns are read by index below.
        Lost_phone_db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
        String DB_PATH= context.getDatabasePath("Lost_phone_db").getPath();
        SQLiteDatabase Lost_phone_db_check =  SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
       
        mDevicePolicyManager= (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(context, MyAdminReceiver.class);
        
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
        
        String checked = "checked";
        /*
         * get data from database to last position row
         */
        Cursor resultSet = Lost_phone_db_check.rawQuery("Select * from Lost_phone_table",null);
        if(resultSet!=null)
        {
		// The main screen stores id as the text "1", which getInt reads as 1, so that row is
		// accepted. With an empty table, moveToLast fails, Sim_id stays null, and the check below
		// skips everything.
		if(resultSet.moveToLast() && resultSet.getInt (0)!=0)
		{
			message = resultSet.getString(1);
			phone_num1 = resultSet.getString(2);
			phone_num2 = resultSet.getString(3);
			IMEI_check = resultSet.getString(4);
			location_check = resultSet.getString(5);
			phone_lock = resultSet.getString(6);
			security_code = resultSet.getString(7);
			check_phoneNo = resultSet.getInt(8);
			Sim_id = resultSet.getString(9);
			
		}
		
		resultSet.close();
        }
        Lost_phone_db_check.close();
        Lost_phone_db.close();
		
		// Compared with the serial stored by the first save in the main screen.
		Sim_id_new =  myTelephonyMgr.getSimSerialNumber();
		
        // Nothing is sent or locked without admin rights or without a saved row.
        if(isAdmin && Sim_id != null){
		    // A missing current serial (null) counts as different from the stored one.
		    if(!Sim_id.equals(Sim_id_new)){
		    	if(location_check.equals(checked))
			     {
				     gps = new GPSTracker(context);
				     if(gps.canGetLocation()==true){
				     latitude =gps.getLatitude();
				     longitude=gps.getLongitude();
				     // Exactly 0.0 for both coordinates is treated as no fix. A fix of 12.5, 77.6
				     // appends the maps link followed by "@12.5,77.6".
				     if(longitude!=0.0 && latitude!=0.0){
			             message += "\nMobile location:\n https://www.google.com/maps/@";
				         message += String.valueOf(latitude);
				         message += ",";
				         message += String.valueOf(longitude);
				     }else{
				         message +="\nMobile Location not available now" ;
				     }
				   }else
				    {
						 message +="\nMobile GPS switched Off" ;
					}
			     }
			    	
			 if(phone_lock.equals(checked))
			     {
				     message += "\nPhone is Locked with Security Code:\n'"+security_code +"'" ;
			
				    }
				 
			 if(IMEI_check.equals(checked))
			     {
			    	 String IMEI=myTelephonyMgr.getDeviceId();
			    	 message += "\nDevice-IMEI: '"+IMEI+"' ";
			    	}
			
		   	 // Any exception while sending is swallowed, so the lock step below still runs.
		   	 try
			
			   {
				 SmsManager smsManager = SmsManager.getDefault();
				 // divideMessage splits the alert into SMS-sized parts so that long alerts go out
				 // as one multipart message.
				 ArrayList<String> parts = smsManager.divideMessage(message); 
				 /*
				  * 2 or 8: send to the first number
				  */
				 if(check_phoneNo==2||check_phoneNo==8){
			      smsManager.sendMultipartTextMessage(phone_num1, null, parts, null, null);
				 }
			      /*
			       * 6 or 8: send to the second number
			       */
			      if(check_phoneNo==6||check_phoneNo==8){
			    	  smsManager.sendMultipartTextMessage(phone_num2, null, parts, null, null);
			      }
			   }
			   catch(Exception e)
			    {
				   
			    }
			 
			 if(phone_lock.equals(checked))
			     {
			   
			    	 // Sets an unspecified quality and a minimum length of 4 before resetting the
			    	 // password; the saved code is then needed to unlock after lockNow.
			    	 mDevicePolicyManager.setPasswordQuality(mComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				  	 mDevicePolicyManager.setPasswordMinimumLength(mComponentName,4);
					 mDevicePolicyManager.resetPassword(security_code,DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
					 mDevicePolicyManager.lockNow();
				       }
             }
	
		}
	
	}

}
