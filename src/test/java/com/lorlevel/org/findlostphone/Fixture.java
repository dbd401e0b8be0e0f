/*
 * Test helpers that share the app's Lost_phone_db. db() opens it and creates Lost_phone_table with
 * eleven columns in the order the activities read them by index. row() appends one complete
 * settings row, and lastRow() reads the last row back as text. secured() drives MainActivit
 * through the device-admin request, so later steps run on a phone that counts as secured.
 */
package com.lorlevel.org.findlostphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/*
 * Rows of Lost_phone_table as settings_activity and MainActivit's save leave them.
 */
final class Fixture {

	static final String SMS = "Call me";
	static final String NUM1 = "5550001";
	static final String NUM2 = "5550002";

	static SQLiteDatabase db() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		// Column order matters because readers use positions: index 7 is security_code, 8 is
		// check_phoneNo and 10 is enable_applock.
		db.execSQL("CREATE TABLE IF NOT EXISTS Lost_phone_table(id TEXT,sms TEXT,phone_num1 TEXT,phone_num2 TEXT,IMEI_check TEXT,location_check TEXT,phone_lock_check TEXT,security_code TEXT,check_phoneNo int,Sim_id TEXT,enable_applock int);");
		return db;
	}

	/* options: IMEI_check, location_check, phone_lock_check */
	static void row(String[] options, String code, int check_phoneNo, String sim, int applock) {
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put("sms", SMS);
		values.put("phone_num1", NUM1);
		values.put("phone_num2", NUM2);
		values.put("IMEI_check", options[0]);
		values.put("location_check", options[1]);
		values.put("phone_lock_check", options[2]);
		values.put("security_code", code);
		values.put("check_phoneNo", check_phoneNo);
		values.put("Sim_id", sim);
		values.put("enable_applock", applock);
		// Each call opens and closes its own handle, so an activity built afterwards reads the
		// committed row.
		SQLiteDatabase db = db();
		db.insert("Lost_phone_table", null, values);
		db.close();
	}

	static final String[] ALL = { "checked", "checked", "checked" };

	/* the last row, each column as text */
	static String[] lastRow() {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("Select * from Lost_phone_table", null);
		// Stays null on an empty table, which tests use to show that nothing was saved.
		String[] row = null;
		if (c.moveToLast()) {
			row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// getString returns int columns as text, so a check_phoneNo of 8 comes back as
				// "8".
				row[i] = c.getString(i);
			}
		}
		c.close();
		db.close();
		return row;
	}

	static DevicePolicyManager dpm() {
		return (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	/* the launcher opens MainActivit, the user taps activate and the system grants device admin */
	static MainActivit secured() {
		MainActivit activity = Robolectric.buildActivity(MainActivit.class).setup().get();
		activity.findViewById(R.id.activate).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(dpm()).setActiveAdmin(request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// Advancing the main looper by three seconds lets MainActivit's delayed switch to the
		// secured state run before the activity is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return activity;
	}
}
