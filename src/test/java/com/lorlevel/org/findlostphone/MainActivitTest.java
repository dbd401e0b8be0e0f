/*
 * Robolectric tests of MainActivit, each building a fresh activity and reading its views through
 * small helpers: text, visibility, the drawable behind the activate button, checkbox state, and
 * whether a receiver matches the SMS action. They cover the secured and unsecured looks, first-run
 * defaults, saving the options, the device-admin flow and its cancellation, switching security
 * off, the help dialogs, the menu and the double back press.
 */
package com.lorlevel.org.findlostphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivitTest {

	/**
	 * Used only to ask the shadow application whether any registered receiver matches this action.
	 */
	static final Intent SMS_RECEIVED = new Intent(MainActivit.BROADCAST_Sms);

	MainActivit launch() {
		// setup() runs the lifecycle up to a resumed, visible activity, so checks see a shown
		// screen.
		return Robolectric.buildActivity(MainActivit.class).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int art(Activity activity) {
		// getCreatedFromResId gives the resource the background came from, which is compared with
		// R.drawable.off or R.drawable.circle.
		return shadowOf(activity.findViewById(R.id.activate).getBackground()).getCreatedFromResId();
	}

	static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	static boolean smsReceiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(SMS_RECEIVED);
	}

	@Test
	public void mainScreenShowsWhetherThePhoneIsSecured() {
		MainActivit off = launch();
		assertEquals("Secure Phone", off.getActionBar().getTitle().toString());
		assertEquals(R.drawable.off, art(off));
		assertFalse(shown(off, R.id.stolen) || shown(off, R.id.misplaced) || shown(off, R.id.tvsecure));

		// Activating the admin before a second launch shows that the secured look follows
		// DevicePolicyManager state at creation.
		shadowOf(Fixture.dpm()).setActiveAdmin(new ComponentName(off, MyAdminReceiver.class));
		MainActivit on = launch();
		assertEquals("Secured", text(on, R.id.activate));
		assertEquals(R.drawable.circle, art(on));
		assertTrue(shown(on, R.id.stolen) && shown(on, R.id.misplaced) && shown(on, R.id.tvsecure));
	}

	@Test
	public void firstRunChecksEveryOptionAndOpensSettings() {
		MainActivit activity = launch();
		assertTrue(checked(activity, R.id.IMEI_check) && checked(activity, R.id.location_check) && checked(activity, R.id.lock_phone_check));
		// With an empty table every option defaults to checked, and settings_activity starts at
		// once.
		assertEquals(settings_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedOptionsAreShown() {
		// A saved row stops the automatic jump to settings, and applock 0 keeps App_lock from
		// opening.
		Fixture.row(new String[] { "unchecked", "checked", "unchecked" }, "4321", 2, "SIM-A", 0);
		MainActivit activity = launch();
		assertFalse(checked(activity, R.id.IMEI_check));
		assertTrue(checked(activity, R.id.location_check));
		assertFalse(checked(activity, R.id.lock_phone_check));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveKeepsSettingsAndStoresNewOptions() {
		Fixture.row(Fixture.ALL, "4321", 8, "SIM-A", 0);
		MainActivit activity = launch();
		activity.findViewById(R.id.IMEI_check).performClick();
		activity.findViewById(R.id.lock_phone_check).performClick();
		activity.findViewById(R.id.save).performClick();
		String[] row = Fixture.lastRow();
		// Only the three option columns change. Code, numbers, check_phoneNo and SIM are copied
		// from the loaded row, so the expected row mixes old and new values.
		assertEquals("[1, Call me, 5550001, 5550002, unchecked, checked, unchecked, 4321, 8, SIM-A, 0]", java.util.Arrays.toString(row));
	}

	@Test
	public void securingAsksForDeviceAdminThenShowsSecured() {
		MainActivit activity = launch();
		activity.findViewById(R.id.activate).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(MyAdminReceiver.class.getName(), admin.getClassName());

		shadowOf(Fixture.dpm()).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// Before the three-second delay the in-progress text already shows and the SMS receiver is
		// already registered.
		assertEquals("Securing mobile..", text(activity, R.id.tvsecure));
		assertTrue(smsReceiverRegistered());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Secured", text(activity, R.id.activate));
		assertTrue(shown(activity, R.id.stolen) && shown(activity, R.id.misplaced));
	}

	@Test
	public void cancelledDeviceAdminRequestFails() {
		MainActivit activity = launch();
		activity.findViewById(R.id.activate).performClick();
		// No admin is activated here, so the cancelled result leaves the button on Secure and
		// registers no receiver.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Securing Failed", ShadowToast.getTextOfLatestToast());
		assertFalse(smsReceiverRegistered());
		assertEquals("Secure", text(activity, R.id.activate));
	}

	@Test
	public void tappingSecuredSwitchesSecurityOff() {
		// Starting secured makes the click take the switch-off branch.
		MainActivit activity = Fixture.secured();
		activity.findViewById(R.id.activate).performClick();
		assertFalse(Fixture.dpm().isAdminActive(new ComponentName(activity, MyAdminReceiver.class)));
		assertEquals("Mobile phone Security Off\nTap to Secure", text(activity, R.id.secured_text_view));
		assertEquals(R.drawable.off, art(activity));
		assertFalse(shown(activity, R.id.stolen) || shown(activity, R.id.misplaced) || shown(activity, R.id.tvsecure));
		assertFalse(smsReceiverRegistered());
	}

	@Test
	public void helpDialogsCloseWithTheirBackButton() {
		// Each pair holds the button that opens a dialog and the button inside it that dismisses
		// it.
		int[][] buttons = { { R.id.stolen, R.id.backs }, { R.id.misplaced, R.id.back1 } };
		MainActivit activity = launch();
		for (int[] pair : buttons) {
			activity.findViewById(pair[0]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(pair[1]).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void menuOpensSettingsSharesAndExits() {
		MainActivit activity = launch();
		// Drains the first-run start of settings_activity so the next check sees only what the
		// menu started.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(settings_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, so the text is read from the inner
		// intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorlevel.org.findlostphone"));

		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void backTwiceGoesHome() {
		MainActivit activity = launch();
		shadowOf(activity).getNextStartedActivity();
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// A single press only warns; the second press starts the home screen and finishes the
		// activity.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}
