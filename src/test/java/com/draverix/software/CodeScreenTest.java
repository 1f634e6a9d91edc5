/*
 * Tests the screen of a single code. After a scan it opens the list, taps the 4636 row, and starts
 * CodeActivity with the intent the list produced. It then checks comments fetched from and posted
 * to the CommentServer, the favourite, hide and icon controls and how each list mode follows them,
 * and launching the code with confirmation plus the two actions of the comment context menu.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverix.software.activities.CodeActivity;
import com.draverix.software.activities.ListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CodeScreenTest extends AppTest {
	/**
	 * The intent from the first openCode call is kept. Later calls in the same test skip the scan
	 * and the list and build a new CodeActivity from it.
	 */
	private Intent codeIntent;

	/** After a scan, taps 4636 in the list and opens its screen as the list's tap does. */
	private CodeActivity openCode() throws Exception {
		if (codeIntent == null) {
			scan();
			ListActivity list = ListTest.open(new Intent(app, ListActivity.class));
			// Position 0 is the custom-code row, so position 1 is the first found code, 4636.
			shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
			codeIntent = shadowOf(list).getNextStartedActivity();
		}
		CodeActivity code = Robolectric.buildActivity(CodeActivity.class, codeIntent).setup().get();
		// The screen is only used once its comment list has become visible.
		waitFor(() -> code.findViewById(R.id.code_list).getVisibility() == View.VISIBLE);
		return code;
	}

	/** The comment groups as "[this device] [other devices]", each child "text|subtext". */
	@SuppressWarnings("unchecked")
	private static String comments(CodeActivity code) {
		ExpandableListAdapter adapter = ((ExpandableListView) code.findViewById(R.id.code_list)).getExpandableListAdapter();
		List<List<String>> groups = new ArrayList<List<String>>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<String> children = new ArrayList<String>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Children are maps keyed name and subtext.
				Map<String, String> child = (Map<String, String>) adapter.getChild(g, c);
				children.add(child.get("name") + "|" + child.get("subtext"));
			}
			groups.add(children);
		}
		return groups.toString();
	}

	private static String mode(int launch) {
		// The launch extra picks the list mode. In these tests 2 shows hidden codes, 1 shows
		// favourites that are not hidden, and 0 shows every visible code after the custom-code
		// row.
		return ListTest.shown(ListTest.open(new Intent().putExtra("launch", launch)
				.setClassName("com.draverix.software", ListActivity.class.getName()))).toString();
	}

	@Test
	public void showsAndPostsCommentsAndFallsBackToLocalRows() throws Exception {
		startServer();
		// A comment whose device equals Build.PRODUCT goes into the first group with no subtext.
		// Other devices show their device name as the subtext, and the comment for 1234 never
		// appears on this screen.
		server.add("4636", "mine", Build.PRODUCT, 1700000100);
		server.add("4636", "theirs", "phoneB", 1700000200);
		server.add("1234", "elsewhere", "phoneB", 1700000300);
		CodeActivity code = openCode();
		assertEquals("4636 Testing menu", ((TextView) code.findViewById(R.id.code_text_code)).getText() + " "
				+ ((TextView) code.findViewById(R.id.code_text_receiver)).getText());
		assertEquals("[[mine|], [theirs|phoneB]]", comments(code));

		EditText box = code.findViewById(R.id.code_input_coment);
		// The whitespace-only text is expected to post nothing. After both clicks the count is 4:
		// the three comments added above plus posted.
		box.setText("   ");
		code.findViewById(R.id.code_button_post).performClick();
		box.setText("posted");
		code.findViewById(R.id.code_button_post).performClick();
		waitFor(() -> comments(code).equals("[[mine|, posted|], [theirs|phoneB]]"));
		assertEquals(4, server.count());

		// With the server stopped, reopening the screen still shows both groups, so those comments
		// are read from rows stored on the device.
		server.stop();
		server = null;
		assertEquals("[[mine|, posted|], [theirs|phoneB]]", comments(openCode()));
	}

	@Test
	public void starEyeAndIconAreStoredAndTheListFollows() throws Exception {
		CodeActivity code = openCode();
		// Each button toggles a flag stored in the Code row and changes its own background; the
		// query below sees both flags set to 1.
		code.findViewById(R.id.code_favorite).performClick();
		code.findViewById(R.id.code_hide).performClick();
		assertEquals("ic_star_on ic_hide", drawable(code.findViewById(R.id.code_favorite).getBackground()) + " "
				+ drawable(code.findViewById(R.id.code_hide).getBackground()));
		assertEquals("[4636|1|1]", rows("SELECT code, favorite, hidden FROM Code WHERE favorite + hidden > 0").toString());
		assertEquals("[4636//ic_code_1/ic_star_on]", mode(2));
		assertEquals("[No favourite codes//ic_code_1/-]", mode(1));

		// A second hide click shows the code again. Spinner position 3 selects the icon saved as
		// ic_code_4, which the list then shows.
		code.findViewById(R.id.code_hide).performClick();
		((Spinner) code.findViewById(android.R.id.list)).setSelection(3);
		code.findViewById(R.id.code_button_icon_save).performClick();
		assertEquals("ic_show", drawable(code.findViewById(R.id.code_hide).getBackground()));
		assertEquals("[4636//ic_code_4/ic_star_on]", mode(1));
		assertEquals("[Launch custom code//ic_code_1/-, 4636//ic_code_4/ic_star_on, 1234//ic_code_1/ic_star_off]", mode(0));
	}

	@Test
	public void launchesTheCodeAndTheCommentMenuCopiesAndDescribes() throws Exception {
		startServer();
		server.add("4636", "Field test menu", "phoneB", 1700000100);
		CodeActivity code = openCode();
		// Launching first asks for confirmation. The broadcast is sent only after the positive
		// button is clicked and the main looper is idled.
		code.findViewById(R.id.code_button_launch).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.provider.Telephony.SECRET_CODE android_secret_code://4636", broadcast());

		ExpandableListView list = code.findViewById(R.id.code_list);
		// Menu items 0 and 1 are clicked in turn on the first comment. Afterwards the comment is
		// in the input box and the list shows it as the code's second line.
		for (int item = 0; item < 2; item++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Flat positions: 0 this device, 1 other devices, 2 its first comment.
			list.showContextMenuForChild(list.getChildAt(2));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		assertEquals("Field test menu", ((EditText) code.findViewById(R.id.code_input_coment)).getText().toString());
		assertEquals("[4636/Field test menu/ic_code_1/ic_star_off]", ListTest.shown(ListTest.open(new Intent(app, ListActivity.class)))
				.subList(1, 2).toString());
	}
}
