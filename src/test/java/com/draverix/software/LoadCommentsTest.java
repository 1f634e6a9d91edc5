/*
 * Tests the comment download in LoadActivity and the HTTP helper behind it. Each load fetches only
 * comments newer than the last stored time and saves the newest time under lastBaseLoad. A load
 * with the server down leaves the stored rows alone. HTTP errors give either a null stream or an
 * IOException, while DataLoadThread still signals its end without storing rows.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.draverix.software.activities.LoadActivity;
import com.draverix.software.threads.DataLoadThread;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoadCommentsTest extends AppTest {
	private void load(LoadActivity activity) throws Exception {
		// The toast record is reset so that the wait sees only this load's Got It! toast, which
		// these tests expect after every load, including the one with the server down.
		ShadowToast.reset();
		activity.findViewById(R.id.load_button).performClick();
		waitFor(() -> "Got It!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loadsNewCommentsOnEachLoadAndEndsWithTheServerDown() throws Exception {
		startServer();
		server.add("4636", "testing menu", "phoneA", 1700000100);
		server.add("1234", "nothing", "phoneB", 1700000200);
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, launcher(LoadActivity.class)).setup().get();

		load(activity);
		assertEquals(2, rows("SELECT code FROM Comment").size());
		ProgressBar bar = activity.findViewById(R.id.loadProgress);
		assertEquals(bar.getMax(), bar.getProgress());
		// lastBaseLoad holds the largest time among the fetched comments, here 1700000200 from the
		// newer of the two.
		assertEquals(1700000200, app.getSharedPreferences("MainPref", Context.MODE_PRIVATE).getInt("lastBaseLoad", 0));

		server.add("4636", "works", "phoneB", 1700000300);
		load(activity);
		assertEquals("[4636|works]", rows("SELECT code, comment FROM Comment WHERE comment = 'works'").toString());
		assertEquals(3, rows("SELECT code FROM Comment").size());

		// Nothing newer: the newest time stays, so the next load does not fetch everything again.
		load(activity);
		load(activity);
		assertEquals(3, rows("SELECT code FROM Comment").size());
		assertEquals(1700000300, app.getSharedPreferences("MainPref", Context.MODE_PRIVATE).getInt("lastBaseLoad", 0));

		server.stop();
		server = null;
		load(activity);
		assertEquals(3, rows("SELECT code FROM Comment").size());
	}

	@Test
	public void httpErrorsEndTheLoadWithoutRows() throws Exception {
		startServer();
		String url = "http://codes.example/code.php?mode=";
		assertNull("a 400 answer gives no stream", CoreApplication.OpenHttpConnection(url + "unknown"));
		try {
			// A non-http URL opens a connection that is not an HTTP one, reported as an
			// IOException with this message.
			CoreApplication.OpenHttpConnection("ftp://codes.example/");
			fail();
		} catch (IOException e) {
			assertEquals("Not an HTTP connection", e.getMessage());
		}
		server.stop();
		server = null;
		try {
			// With the server stopped, nothing listens on the proxy port, so connecting fails with
			// Error connecting.
			CoreApplication.OpenHttpConnection(url + "readAll");
			fail();
		} catch (IOException e) {
			assertEquals("Error connecting", e.getMessage());
		}

		startServer();
		server.add("4636", "kept on the server", "phoneA", 1700000100);
		CoreApplication.preferences = app.getSharedPreferences("MainPref", Context.MODE_PRIVATE);
		AtomicInteger end = new AtomicInteger();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with arg1 set to -10000 are counted, and the test waits for
				// exactly one of them.
				if (msg.arg1 == -10000) end.incrementAndGet();
			}
		};
		// The request uses unknown, which the server refused with a 400 above, so the comment kept
		// on the server is never stored.
		new DataLoadThread("4636", "unknown", "", handler, app).execute();
		waitFor(() -> end.get() == 1);
		assertEquals(0, rows("SELECT code FROM Comment").size());
	}
}
