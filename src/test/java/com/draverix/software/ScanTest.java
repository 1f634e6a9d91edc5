/*
 * Tests the code scan. The advanced search fills the Code table from the installed test package
 * and then offers to open the list. A search left mid-way and started again binds its progress
 * dialog to the new screen. The debug scan writes SCRLog.log to external storage. ReceiverReader
 * reports each action and data pair with its priority and survives a Parcel round trip.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.draverix.software.activities.AdvancedSearchActivity;
import com.draverix.software.activities.DebugActivity;
import com.draverix.software.activities.ListActivity;
import com.draverix.software.clases.DL;
import com.draverix.software.clases.IntentFilterInfo;
import com.draverix.software.clases.ReceiverReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScanTest extends AppTest {
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog has been shown, so waitFor can poll before the
		// first dialog appears.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void scanFillsTheCodeTableAndOpensTheList() throws Exception {
		AdvancedSearchActivity activity = Robolectric.buildActivity(AdvancedSearchActivity.class,
				launcher(AdvancedSearchActivity.class)).setup().get();
		activity.findViewById(R.id.search_button_advanced_start).performClick();
		waitFor(() -> latestMessage().equals(activity.getString(R.string.searching_finished)));
		assertFalse(CoreApplication.mProgressDialog.isShowing());
		// The receiver without a label is stored under its package/class name. Both codes use the
		// android_secret_code schema, and ORDER BY code puts 1234 first.
		assertEquals("[1234|com.example.fakecodes/com.example.fakecodes.PlainReceiver|android_secret_code, "
				+ "4636|Testing menu|android_secret_code]", rows("SELECT code, name, schema FROM Code ORDER BY code").toString());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchRunsAgainWhenTheScreenIsLeftAndOpenedAgain() throws Exception {
		AdvancedSearchActivity left = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
		left.findViewById(R.id.search_button_advanced_start).performClick();
		// Finishing the screen while the search runs must still let the search end: the dialog
		// closes and the static fastSearchThread is cleared.
		left.finish();
		waitFor(() -> !CoreApplication.mProgressDialog.isShowing());
		assertNull(CoreApplication.fastSearchThread);

		AdvancedSearchActivity again = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
		again.findViewById(R.id.search_button_advanced_start).performClick();
		// The dialog's context wraps the activity, so its base context shows that the new dialog
		// belongs to the second screen and not to the finished one.
		assertSame(again, ((ContextWrapper) CoreApplication.mProgressDialog.getContext()).getBaseContext());
		waitFor(() -> latestMessage().equals(again.getString(R.string.searching_finished)));
	}

	@Test
	public void debugScanWritesItsLog() throws Exception {
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class, launcher(DebugActivity.class)).setup().get();
		DL.Flush();
		activity.findViewById(R.id.debug_button_1).performClick();
		waitFor(() -> latestMessage().startsWith("Debug finished"));
		// The log is read from SCRLog.log in the external storage root. It must name the package
		// and the data URI of code 4636.
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "SCRLog.log").toPath()));
		assertTrue(log, log.contains("package com.example.fakecodes"));
		assertTrue(log, log.contains("android_secret_code://4636"));

		DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
		again.findViewById(R.id.debug_button_1).performClick();
		assertSame(again, ((ContextWrapper) CoreApplication.mProgressDialog.getContext()).getBaseContext());
	}

	@Test
	public void readerGivesEachActionAndDataWithItsPriorityAndReportsProgress() {
		List<Float> progress = new ArrayList<Float>();
		// The lambda implements OnLoadProgressListener and records every percentage it receives.
		ArrayList<IntentFilterInfo> filters = new ReceiverReader(app, (state, percentage) -> progress.add(percentage)).load();
		List<String> found = new ArrayList<String>();
		for (IntentFilterInfo f : filters) found.add(describe(f));
		// Rows follow manifest order: the labelled 4636 receiver with priority 5, the unlabelled
		// 1234 receiver whose label prints null, and a VIEW filter with http data. This shows the
		// reader keeps filters of any action, not only secret codes.
		assertEquals("[Testing menu android.provider.Telephony.SECRET_CODE android_secret_code://4636 5, "
				+ "null android.provider.Telephony.SECRET_CODE android_secret_code://1234 0, "
				+ "Links android.intent.action.VIEW http://other.example 0]", found.toString());
		// The last progress value must be exactly 1.
		assertEquals(1f, progress.get(progress.size() - 1), 0f);

		Parcel parcel = Parcel.obtain();
		filters.get(0).writeToParcel(parcel, 0);
		// The parcel is rewound before reading, and the copy read back must describe the same
		// label, action, data and priority.
		parcel.setDataPosition(0);
		assertEquals(found.get(0), describe(IntentFilterInfo.CREATOR.createFromParcel(parcel)));
	}

	private static String describe(IntentFilterInfo f) {
		return f.componentInfo.componentLabel + " " + f.action + " " + f.schema + "://" + f.host + " " + f.priority;
	}
}
