/*
 * Base for the Robolectric tests. Before each test it clears the app's statics and installs
 * package com.example.fakecodes, whose APK path is taken from the fakeApk system property, so that
 * scans find its receivers. Helpers start a CommentServer and route HTTP to it through the proxy
 * properties. Other helpers run the main looper until a condition holds and run the code scan
 * synchronously. The rest read broadcasts, drawable names and database rows back as strings for
 * assertions.
 */
package com.draverix.software;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.draverix.software.clases.DBHelper;
import com.draverix.software.clases.DL;
import com.draverix.software.threads.FastSearchThread;

import commentserver.CommentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: the fake package with codes, the comment server stand-in, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected CommentServer server;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		// The app's statics outlive an activity, as they outlive it in one process on a phone.
		CoreApplication.mProgressDialog = null;
		CoreApplication.fastSearchThread = null;
		CoreApplication.Debug_on = false;
		DL.log = null;
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.fakecodes";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Both source paths come from the fakeApk property and are null when that property is
		// unset.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = System.getProperty("fakeApk");
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@After
	public void stopServer() {
		// server is null when a test never started it, or when the test stopped it itself and
		// cleared the field, so stop is never called twice.
		if (server != null) server.stop();
		// The proxy properties are process-wide, so they are cleared here; otherwise a later test
		// would send its HTTP requests to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the comment server stand-in and points the app's HTTP at it. */
	protected void startServer() throws Exception {
		// The port the server actually uses is read back with port() for the proxy setting.
		server = new CommentServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
	}

	protected static Intent launcher(Class<?> activity) {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.draverix.software", activity.getName()));
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The wait fails with an assertion after 20 seconds. Each round runs the tasks queued on
		// the main looper, then sleeps 10 ms so background threads can post more.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The secret code scan, run on this thread, as the entry screens run it. */
	protected void scan() {
		CoreApplication.preferences = app.getSharedPreferences("MainPref", Context.MODE_PRIVATE);
		// Calling run() instead of start() keeps the scan on the test thread, so its rows exist
		// when it returns. The idle that follows delivers the messages the scan posted to the
		// handler.
		new FastSearchThread(new Handler(Looper.getMainLooper()), app).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first broadcast the app sent, as "action data". */
	protected String broadcast() {
		// get(0) throws when nothing was broadcast. When several broadcasts were sent, only the
		// earliest is returned.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		return sent.getAction() + " " + sent.getData();
	}

	/** The resource name of a drawable that the app set, "-" for none. */
	protected static String drawable(Drawable drawable) {
		// The name comes from the resource id the drawable was created from, for example
		// ic_star_on.
		return drawable == null ? "-" : RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** Each row of the query, its columns joined by "|". */
	protected List<String> rows(String sql) {
		// Each call opens and closes its own database through DBHelper.
		SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (cur.moveToNext()) {
			StringBuilder row = new StringBuilder();
			// Columns are joined in query order, so a row of 4636, 1 and 1 becomes 4636|1|1.
			for (int i = 0; i < cur.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(cur.getString(i));
			rows.add(row.toString());
		}
		cur.close();
		db.close();
		return rows;
	}
}
