/*
 * Tests what a secured phone does when it receives the boot broadcast or the SMS broadcast action.
 * Before each test, phone() installs an SMS binder, a SIM serial, a device id and a GPS fix at
 * 12.5, 45.25. receive() then saves a row, secures the phone and delivers the broadcast. The
 * checks read the last message the shadow SmsManager sent and the last password the shadow
 * DevicePolicyManager set.
 */
package com.lorlevel.org.findlostphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * JUnit makes a new instance for each test, so these fields bind to that test's application
	 * and services.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	@Before
	public void phone() {
		/* the phone's SMS service, which SmsManager.divideMessage asks for the SIM (1) and for IMS (none) */
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : method.getName().equals("asBinder") ? new Binder() : 1));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Receivers compare this serial with the saved Sim_id: a saved "OLD-SIM" looks like a
		// swapped SIM, and a saved "NEW-SIM" does not.
		shadowOf(telephony).setSimSerialNumber("NEW-SIM");
		shadowOf(telephony).setDeviceId("IMEI-1");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.5);
		fix.setLongitude(45.25);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/* a secured phone with saved settings receives the system's broadcast */
	void receive(String action, String savedSim, int check_phoneNo) {
		// Every row uses code 4321 with app lock off; only the saved SIM and check_phoneNo vary.
		Fixture.row(Fixture.ALL, "4321", check_phoneNo, savedSim, 0);
		Fixture.secured();
		app.sendBroadcast(new Intent(action));
		// idle() runs the queued broadcast deliveries before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newSimSendsAlertAndLocksPhone() {
		receive(Intent.ACTION_BOOT_COMPLETED, "OLD-SIM", 2);
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals(Fixture.NUM1, sent.getDestinationAddress());
		// The alert goes out as a multipart message, so its parts are joined before comparing. It
		// carries the SMS text, the maps link, the lock code and the device id.
		assertEquals("Call me\nMobile location:\n https://www.google.com/maps/@12.5,45.25"
				+ "\nPhone is Locked with Security Code:\n'4321'\nDevice-IMEI: 'IMEI-1' ", String.join("", sent.getParts()));
		// The code reported in the alert is also set as the device password, and the keyguard ends
		// up locked.
		assertEquals("4321", shadowOf(Fixture.dpm()).getLastSetPassword());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	@Test
	public void savedSimSendsNothing() {
		receive(Intent.ACTION_BOOT_COMPLETED, "NEW-SIM", 2);
		assertNull(sms.getLastSentMultipartTextMessageParams());
		assertNull(shadowOf(Fixture.dpm()).getLastSetPassword());
	}

	@Test
	public void alertSaysWhenLocationIsMissing() {
		// A null fix with GPS still enabled gives the "not available" wording; turning off both
		// providers afterwards gives the "switched off" wording.
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// check_phoneNo 6 sends the alert to the second number.
		receive(Intent.ACTION_BOOT_COMPLETED, "OLD-SIM", 6);
		assertEquals(Fixture.NUM2, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().get(0).contains("\nMobile Location not available now"));

		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().get(0).contains("\nMobile GPS switched Off"));
	}

	@Test
	public void smsRepliesWithLocationToTheFirstNumber() {
		receive(MainActivit.BROADCAST_Sms, "NEW-SIM", 2);
		assertEquals(Fixture.NUM1, sms.getLastSentTextMessageParams().getDestinationAddress());
		// The SMS reply is one plain text, unlike the boot alert, and it also sets the code as the
		// password.
		assertEquals("Call me \n Mobile location \n https://www.google.com/maps/@12.5,45.25", sms.getLastSentTextMessageParams().getText());
		assertEquals("4321", shadowOf(Fixture.dpm()).getLastSetPassword());
	}

	@Test
	public void nothingIsSentBeforeSettingsAreSaved() {
		// The phone is secured but no row is saved, so neither broadcast sends anything.
		Fixture.secured();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(MainActivit.BROADCAST_Sms));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sms.getLastSentMultipartTextMessageParams());
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void smsIsNotAnsweredWhenTheFirstNumberIsNotChosen() {
		receive(MainActivit.BROADCAST_Sms, "NEW-SIM", 6);
		assertNull(sms.getLastSentTextMessageParams());
		// Without 2 or 8 the reply is refused, and the toast names the stored value.
		assertEquals("you are not allowed to 6", ShadowToast.getTextOfLatestToast());
	}
}
