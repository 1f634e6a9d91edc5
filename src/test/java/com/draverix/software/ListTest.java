/*
 * Tests ListActivity, the screen listing found codes. It covers the list before and after a scan,
 * opening a code's screen with its extras, the hidden and favourite modes chosen from the menu,
 * and the custom-code row that leads to CustomCodeActivity and its broadcast. The open and shown
 * helpers are shared with the other screen tests.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draverix.software.activities.CodeActivity;
import com.draverix.software.activities.CustomCodeActivity;
import com.draverix.software.activities.ListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ListTest extends AppTest {
	static ListActivity open(Intent intent) {
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	/** Each row as "text1/text2/icon/star", the drawables by their resource names. */
	static List<String> shown(Activity activity) {
		// Rows come from the adapter with no recycled view, so rows outside the visible area are
		// included as well.
		ListView list = activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "/"
					+ ((TextView) row.findViewById(android.R.id.text2)).getText() + "/"
					+ drawable(row.findViewById(android.R.id.icon)) + "/" + drawable(row.findViewById(android.R.id.icon1)));
		}
		return rows;
	}

	static String drawable(android.view.View image) {
		// The cast expects icon and icon1 to be ImageViews, and a view without a drawable prints
		// -.
		return drawable(((ImageView) image).getDrawable());
	}

	@Test
	public void listsCodesInEachModeAndOpensThem() {
		CoreApplication.preferences = app.getSharedPreferences("MainPref", Context.MODE_PRIVATE);
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
				new Intent(app, ListActivity.class)).setup();
		ListActivity list = controller.get();
		// Before any scan there are no codes, so the custom-code row is followed by a placeholder
		// row.
		assertEquals("[Launch custom code//ic_code_1/-, No codes found//ic_code_1/-]", shown(list).toString());
		// Codes found later are listed, and open, when the list starts again.
		scan();
		controller.stop().restart();
		assertEquals("[Launch custom code//ic_code_1/-, 4636//ic_code_1/ic_star_off, 1234//ic_code_1/ic_star_off]",
				shown(list).toString());

		ListView view = list.findViewById(R.id.list);
		// Position 1 is 4636, the first code after the custom-code row.
		shadowOf(view).performItemClick(1);
		Intent code = shadowOf(list).getNextStartedActivity();
		assertEquals(CodeActivity.class.getName(), code.getComponent().getClassName());
		// The intent carries the code, its name as data, and its schema.
		assertEquals("4636 Testing menu android_secret_code", code.getStringExtra("code") + " "
				+ code.getStringExtra("data") + " " + code.getStringExtra("schema"));

		shadowOf(list).clickMenuItem(R.id.menu_show_hidden);
		// The hidden mode opens in a new ListActivity built from the started intent. With nothing
		// hidden it shows only a placeholder, and tapping that placeholder starts nothing.
		ListActivity hidden = open(shadowOf(list).getNextStartedActivity());
		assertEquals("[No hidden codes//ic_code_1/-]", shown(hidden).toString());
		shadowOf((ListView) hidden.findViewById(R.id.list)).performItemClick(0);
		assertNull(shadowOf(hidden).getNextStartedActivity());

		shadowOf(list).clickMenuItem(R.id.menu_show_favorite);
		assertEquals("[No favourite codes//ic_code_1/-]", shown(open(shadowOf(list).getNextStartedActivity())).toString());
	}

	@Test
	public void customRowLaunchesTheTypedCode() {
		scan();
		ListActivity list = open(new Intent(app, ListActivity.class));
		// Position 0 is the custom-code row, and tapping it starts CustomCodeActivity.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		CustomCodeActivity custom = Robolectric.buildActivity(CustomCodeActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) custom.findViewById(R.id.customCodeId)).setText("1234");
		custom.findViewById(R.id.custom_code_button).performClick();
		assertEquals("android.provider.Telephony.SECRET_CODE android_secret_code://1234", broadcast());
	}
}
