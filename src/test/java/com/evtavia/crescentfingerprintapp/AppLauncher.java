package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ReaderStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in services, resolves the manifest's launcher
 * activity, starts it and prints what is on the screen and in a showing dialog; -Dclicks=id1,id2
 * taps those views in turn, in the dialog first (following the screens they open, and printing an
 * intent for outside the app; id#N is the Nth view of that id, and a view in a list's row is tapped
 * as the row), -Dtype=id=text fills fields and picks a spinner's item first and -Dreader=true plugs
 * in the stand-in USB reader holding a 200x240 gray print. The main looper runs while it waits.
 * Fields' errors and the toast a tap brought up are printed.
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
				View field = pair.length == 2 ? find(screen.getWindow().getDecorView(), pair[0]) : null;
				if (field instanceof TextView) {
					((TextView) field).setText(pair[1]);
				} else if (field instanceof Spinner) {
					Spinner spinner = (Spinner) field;
					for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
						if (pair[1].equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
							spinner.setSelection(i);
						}
					}
				}
			}
			System.out.println("> tap " + click);
			Dialog dialog = showingDialog();
			View target = dialog == null ? null : find(dialog.getWindow().getDecorView(), click);
			tap(target != null ? target : find(screen.getWindow().getDecorView(), click));
			int toasts = ShadowToast.shownToastCount();
			run(1500);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				run(1500);
			} else if (next != null) {
				System.out.println("== outside the app: " + next.getAction() + " " + next.getData());
			}
			show(screen);
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** A finger's tap: on a view in a list's row it is the list's item click. */
	private static void tap(View view) {
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** Keeps the main looper running for this long, as it does on a device. */
	private static void run(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** An id of the app, or of Android when named in full (android:id/button1); id#N is its Nth view. */
	private static View find(View root, String idName) {
		String[] parts = idName.split("#", 2);
		Resources resources = root.getResources();
		int id = parts[0].contains(":") ? resources.getIdentifier(parts[0], null, null)
				: resources.getIdentifier(parts[0], "id", root.getContext().getPackageName());
		List<View> views = new ArrayList<>();
		collect(root, id, views);
		int index = parts.length == 2 ? Integer.parseInt(parts[1]) : 0;
		return id == 0 || index >= views.size() ? null : views.get(index);
	}

	private static void collect(View view, int id, List<View> views) {
		if (view.getId() == id) {
			views.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, views);
		}
	}

	private static String name(View view) {
		try {
			Resources resources = view.getResources();
			return view.getId() <= 0 ? "" : ("android".equals(resources.getResourcePackageName(view.getId())) ? "android:id/" : "")
					+ resources.getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		if (showingDialog() != null) {
			System.out.println("  [dialog]");
			print(showingDialog().getWindow().getDecorView(), "    ");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = name(view);
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : "")
					+ (text.getError() != null ? " [error: " + text.getError() + "]" : ""));
		} else if (view instanceof Spinner) {
			System.out.println(indent + "Spinner " + id + ": " + ((Spinner) view).getSelectedItem());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + bitmap.getWidth() + "x" + bitmap.getHeight() + " image");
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
