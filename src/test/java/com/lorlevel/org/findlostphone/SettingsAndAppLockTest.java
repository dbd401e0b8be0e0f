/*
 * Walks the real screen sequence. next() takes the intent a screen just started and builds the
 * target with it, so firstRunSettings() reaches settings_activity the way an empty table does. The
 * tests save settings and reopen them, refuse a short code, and show that a row with app lock on
 * routes MainActivit to App_lock, which only the stored code opens.
 */
package com.lorlevel.org.findlostphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAppLockTest {

	/* the screen MainActivit starts next, opened with the intent it started it with */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building with the captured intent keeps its extras, such as "entered", visible to the
		// new activity.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static settings_activity firstRunSettings() {
		return next(Robolectric.buildActivity(MainActivit.class).setup().get(), settings_activity.class);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void settingsAreSavedAndShownAgain() {
		// Set before saving, because save reads the SIM serial at click time.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("SIM-A");
		settings_activity settings = firstRunSettings();
		type(settings, R.id.sms, Fixture.SMS);
		type(settings, R.id.phone_num1, Fixture.NUM1);
		type(settings, R.id.phone_num2, Fixture.NUM2);
		type(settings, R.id.security_code, "4321");
		// Each box starts clear on first run, so one click ticks it; both number boxes give
		// check_phoneNo 2 + 6 = 8.
		settings.findViewById(R.id.phone_num1_check).performClick();
		settings.findViewById(R.id.phone_num2_check).performClick();
		settings.findViewById(R.id.applock_check).performClick();
		settings.findViewById(R.id.save).performClick();
		assertTrue(settings.isFinishing());
		// The option columns hold the screen's "checked" defaults because the table was empty when
		// it opened.
		assertEquals("[1, Call me, 5550001, 5550002, checked, checked, checked, 4321, 8, SIM-A, 1]", Arrays.toString(Fixture.lastRow()));

		// A fresh instance reads the last row, which checks the round trip through the database.
		settings_activity reopened = Robolectric.buildActivity(settings_activity.class).setup().get();
		assertEquals(Fixture.NUM2, ((TextView) reopened.findViewById(R.id.phone_num2)).getText().toString());
		assertEquals("4321", ((TextView) reopened.findViewById(R.id.security_code)).getText().toString());
		for (int id : new int[] { R.id.phone_num1_check, R.id.phone_num2_check, R.id.applock_check }) {
			assertTrue(((CheckBox) reopened.findViewById(id)).isChecked());
		}
	}

	@Test
	public void shortSecurityCodeIsRefused() {
		settings_activity settings = firstRunSettings();
		type(settings, R.id.security_code, "123");
		settings.findViewById(R.id.save).performClick();
		assertFalse(settings.isFinishing());
		// A null lastRow() shows that no row was inserted.
		assertNull(Fixture.lastRow());
		assertEquals("Security code needs at least 4 characters", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appLockOpensTheMainScreenOnlyWithTheSavedCode() {
		Fixture.row(Fixture.ALL, "4321", 2, "SIM-A", 1);
		App_lock lock = next(Robolectric.buildActivity(MainActivit.class).setup().get(), App_lock.class);

		type(lock, R.id.security_code, "1111");
		lock.findViewById(R.id.unlock).performClick();
		assertEquals("Wrong security code", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());

		// Back starts the home screen but leaves the lock alive, so the later code entry still
		// reaches it.
		lock.onBackPressed();
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(lock.isFinishing());

		type(lock, R.id.security_code, "4321");
		lock.findViewById(R.id.unlock).performClick();
		assertTrue(lock.isFinishing());
		MainActivit unlocked = next(lock, MainActivit.class);
		assertEquals("entered", unlocked.getIntent().getStringExtra("message"));
		// With the "entered" extra, the reopened main screen starts nothing further, so the lock
		// does not open again.
		assertNull(shadowOf(unlocked).getNextStartedActivity());
	}
}
