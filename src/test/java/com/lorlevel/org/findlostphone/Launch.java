package com.lorlevel.org.findlostphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * Starts the manifest's launcher activity under Robolectric, as the launcher does,
 * and prints what its screen shows: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		/* the main screen keeps its database open while it shows: keep the leak reports, which a phone logs, off the printout */
		dalvik.system.CloseGuard.setEnabled(false);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Action bar: " + activity.getActionBar().getTitle());
		print(activity.findViewById(android.R.id.content));
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof CompoundButton) {
			System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
		} else if (view instanceof Button) {
			System.out.println("<" + ((TextView) view).getText() + ">");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
	}
}
