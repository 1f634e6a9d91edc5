/*
 * Starts a CommentServer and prints its port, then resolves the app's launcher activity through
 * the package manager, builds that activity with Robolectric, and prints its view tree. print
 * walks the tree depth-first and indents two spaces per level. For a TextView it adds the text in
 * quotes, and for a ProgressBar it adds progress/max.
 */
package com.draverix.software;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, outside the test run: starts the comment server stand-in, starts
 * the activity that the launcher intent resolves to, as a phone's launcher does, and prints its
 * screen.
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		startServer();
		System.out.println("Comment server stand-in on 127.0.0.1:" + server.port());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo entry = app.getPackageManager().resolveActivity(main, 0);
		// The resolved package and class are set on the intent, so the activity is started with
		// the same explicit intent a launcher would send.
		main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		// The resolved class must be on the test classpath, and asSubclass throws if it is not an
		// Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		System.out.println("Screen of " + entry.activityInfo.name + ":");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// Buttons are TextViews, so their labels are printed as well.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
