/*
 * Keeps the main screen behind the saved security code. The code is read once, from the last row
 * of Lost_phone_table, when the screen is created. Each tap of unlock compares the typed text with
 * it. A match reopens MainActivit with the extra message "entered" and closes this screen. Back
 * goes to the home screen and never passes the lock.
 */
package com.lorlevel.org.findlostphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

/*
 * asks for the saved security code before the main screen opens
 */
public class App_lock extends Activity implements OnClickListener {

	EditText security_code;
	String saved_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock);
		security_code = (EditText) findViewById(R.id.security_code);
		findViewById(R.id.unlock).setOnClickListener(this);

		SQLiteDatabase Lost_phone_db = openOrCreateDatabase("Lost_phone_db", Context.MODE_PRIVATE, null);
		Cursor resultSet = Lost_phone_db.rawQuery("Select * from Lost_phone_table", null);
		resultSet.moveToLast();
		// Column 7 is security_code. The last row is the one read because each save appends a new
		// row instead of updating an old one.
		saved_code = resultSet.getString(7);
		resultSet.close();
		Lost_phone_db.close();
	}

	@Override
	public void onClick(View view) {
		// TextUtils.equals does not throw on null; a null saved code never matches typed text.
		if (android.text.TextUtils.equals(security_code.getText().toString(), saved_code)) {
			Intent intent = new Intent(App_lock.this, MainActivit.class);
			intent.putExtra("message", "entered");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "Wrong security code", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The lock screen is not finished, so returning to the app shows it again.
		Intent intent_exit = new Intent(Intent.ACTION_MAIN);
		intent_exit.addCategory(Intent.CATEGORY_HOME);
		intent_exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent_exit);
	}
}
