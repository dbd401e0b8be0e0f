/*
 * Edits the alert settings kept in Lost_phone_table. On creation the form is filled from the last
 * row, if there is one. Save checks the code length, appends a full row and closes the screen;
 * because readers take the last row, appending works as an overwrite. No control here edits the
 * three option strings: they are carried over from the loaded row, or default to "checked", so a
 * save keeps whatever options were stored last.
 */
package com.lorlevel.org.findlostphone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/*
 * the alert SMS, the numbers to send it to, the security code and the app lock
 */
public class settings_activity extends Activity implements OnClickListener {

	EditText sms;
	EditText phone_num1;
	EditText phone_num2;
	EditText security_code;
	CheckBox phone_num1_check;
	CheckBox phone_num2_check;
	CheckBox applock_check;
	String IMEI_select_check = "checked";
	String location_select_check = "checked";
	String phone_lock_select_check = "checked";
	/**
	 * Opened in onCreate and closed only in onDestroy, so onClick inserts through the same handle.
	 */
	SQLiteDatabase Lost_phone_db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		sms = (EditText) findViewById(R.id.sms);
		phone_num1 = (EditText) findViewById(R.id.phone_num1);
		phone_num2 = (EditText) findViewById(R.id.phone_num2);
		security_code = (EditText) findViewById(R.id.security_code);
		phone_num1_check = (CheckBox) findViewById(R.id.phone_num1_check);
		phone_num2_check = (CheckBox) findViewById(R.id.phone_num2_check);
		applock_check = (CheckBox) findViewById(R.id.applock_check);
		findViewById(R.id.save).setOnClickListener(this);

		Lost_phone_db = openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		Cursor resultSet = Lost_phone_db.rawQuery("Select * from Lost_phone_table", null);
		// On an empty table moveToLast returns false and every field keeps its layout default.
		if (resultSet.moveToLast()) {
			sms.setText(resultSet.getString(1));
			phone_num1.setText(resultSet.getString(2));
			phone_num2.setText(resultSet.getString(3));
			IMEI_select_check = resultSet.getString(4);
			location_select_check = resultSet.getString(5);
			phone_lock_select_check = resultSet.getString(6);
			security_code.setText(resultSet.getString(7));
			int check_phoneNo = resultSet.getInt(8);
			// check_phoneNo is a sum: 2 ticks the first box, 6 the second and 8 both; any other
			// value, such as 0, leaves both clear.
			phone_num1_check.setChecked(check_phoneNo == 2 || check_phoneNo == 8);
			phone_num2_check.setChecked(check_phoneNo == 6 || check_phoneNo == 8);
			applock_check.setChecked(resultSet.getInt(10) == 1);
		}
		resultSet.close();
	}

	@Override
	public void onClick(View view) {
		// A code such as "123" has 3 characters, so it is refused and no row is written.
		if (security_code.getText().length() < 4) {
			Toast.makeText(this, "Security code needs at least 4 characters", Toast.LENGTH_SHORT).show();
			return;
		}
		/*
		 * 2: the first number, 6: the second, 8: both, 0: none
		 */
		int check_phoneNo = (phone_num1_check.isChecked() ? 2 : 0) + (phone_num2_check.isChecked() ? 6 : 0);
		TelephonyManager myTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// id is always "1", so rows are told apart only by insertion order.
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", "1");
		initialValues.put("sms", sms.getText().toString());
		initialValues.put("phone_num1", phone_num1.getText().toString());
		initialValues.put("phone_num2", phone_num2.getText().toString());
		initialValues.put("IMEI_check", IMEI_select_check);
		initialValues.put("location_check", location_select_check);
		initialValues.put("phone_lock_check", phone_lock_select_check);
		initialValues.put("security_code", security_code.getText().toString());
		initialValues.put("check_phoneNo", check_phoneNo);
		// The serial at save time is kept so the boot handling can tell whether the SIM has since
		// changed.
		initialValues.put("Sim_id", myTelephonyMgr.getSimSerialNumber());
		initialValues.put("enable_applock", applock_check.isChecked() ? 1 : 0);

		Lost_phone_db.insert("Lost_phone_table", null, initialValues);
		finish();
	}

	@Override
	protected void onDestroy() {
		Lost_phone_db.close();
		super.onDestroy();
	}
}
