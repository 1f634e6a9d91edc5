/*
 * Sets simpleTheme in MainPref and then starts each screen that reads it. It checks that the
 * simple layouts still contain the views those screens look up: the load and search buttons, the
 * list rows after a scan, the custom code box, and the code screen's comment list.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draverix.software.activities.AdvancedSearchActivity;
import com.draverix.software.activities.CodeActivity;
import com.draverix.software.activities.CustomCodeActivity;
import com.draverix.software.activities.ListActivity;
import com.draverix.software.activities.LoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SimpleThemeTest extends AppTest {
	private static View start(Class<? extends Activity> activity, Intent intent, int view) {
		return Robolectric.buildActivity(activity, intent).setup().get().findViewById(view);
	}

	@Test
	public void simpleThemeScreensShowTheirViews() throws Exception {
		// commit writes synchronously, so the flag is stored before the first screen reads it.
		app.getSharedPreferences("MainPref", Context.MODE_PRIVATE).edit().putBoolean("simpleTheme", true).commit();
		assertNotNull(start(LoadActivity.class, launcher(LoadActivity.class), R.id.load_button));
		assertNotNull(start(AdvancedSearchActivity.class, launcher(AdvancedSearchActivity.class), R.id.search_button_advanced_start));
		scan();
		assertEquals("[Launch custom code//ic_code_1/-, 4636//ic_code_1/ic_star_off, 1234//ic_code_1/ic_star_off]",
				ListTest.shown(ListTest.open(new Intent(app, ListActivity.class))).toString());
		assertNotNull(start(CustomCodeActivity.class, new Intent(app, CustomCodeActivity.class), R.id.customCodeId));
		Bundle extras = new Bundle();
		// The code screen is started directly with extras instead of from the list: code, data and
		// schema are all set to 4636, and the icon is the first one.
		for (String key : new String[] {"code", "data", "schema"}) extras.putString(key, "4636");
		extras.putInt("icon", R.drawable.ic_code_1);
		// loadInfo is turned off before the code screen starts, and its comment list is still
		// expected to be visible.
		CoreApplication.preferences.edit().putBoolean("loadInfo", false).commit();
		View comments = start(CodeActivity.class, new Intent(app, CodeActivity.class).putExtras(extras), R.id.code_list);
		assertEquals(View.VISIBLE, comments.getVisibility());
	}
}
