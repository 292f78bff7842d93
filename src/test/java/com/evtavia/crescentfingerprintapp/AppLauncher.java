package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ReaderStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in services, resolves the manifest's launcher
 * activity, starts it and prints what is on the screen; -Dclicks=id1,id2 taps those views in
 * turn (following the screens they open), -Dtype=id=text fills fields first and -Dreader=true
 * plugs in the stand-in USB reader holding a 200x240 gray print.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ReaderStandIn.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		TestSupport.grantPermissions();
		if (Boolean.getBoolean("reader")) {
			ReaderStandIn.Data print = new ReaderStandIn.Data();
			print.width = 200;
			print.lines = 240;
			print.image = new byte[print.width * print.lines];
			for (int i = 0; i < print.image.length; i++) {
				print.image[i] = (byte) ((i % print.width) * 255 / print.width);
			}
			ReaderStandIn.attach(RuntimeEnvironment.getApplication(), print);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
		show(screen);
		for (String click : System.getProperty("clicks", "").split(",")) {
			if (click.isEmpty()) {
				continue;
			}
			for (String typed : System.getProperty("type", "").split(";")) {
				String[] pair = typed.split("=", 2);
				View field = pair.length == 2 ? find(screen, pair[0]) : null;
				if (field instanceof TextView) {
					((TextView) field).setText(pair[1]);
				}
			}
			System.out.println("> tap " + click);
			find(screen, click).performClick();
			Thread.sleep(1500);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				Thread.sleep(1500);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			show(screen);
		}
	}

	private static View find(Activity screen, String idName) {
		return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		if (TestSupport.latestAlert() != null && TestSupport.latestAlert().isShowing()) {
			System.out.println("  [alert] " + TestSupport.alertMessage());
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		} else if (view instanceof Spinner) {
			System.out.println(indent + "Spinner " + id + ": " + ((Spinner) view).getSelectedItem());
		} else if (!(view instanceof ViewGroup) && !id.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
