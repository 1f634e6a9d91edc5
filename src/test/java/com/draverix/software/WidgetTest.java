/*
 * Checks the home-screen widget flow end to end: a code's stored icon number preselects the icon
 * spinner in the config activity, saving writes the code, drawable and label to WidgetPreferences
 * and returns the widget id, and the built widget button then fires the secret-code broadcast.
 * Each step reads the state left by the one before, so the order of the steps matters.
 */
package com.draverix.software;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.draverix.software.activities.LaunchCodeConfig;
import com.draverix.software.clases.DBHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {
	@Test
	public void configuresAWidgetThatLaunchesTheChosenCode() throws Exception {
		scan();
		// Gives code 1234 stored icon 5 so that the preselection checked below can be traced to
		// this row.
		new DBHelper(app).getWritableDatabase().execSQL("UPDATE Code SET icon = 5 WHERE code = '1234'");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(AppWidgetProvider.class, R.layout.launch_code);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.setClassName("com.draverix.software", LaunchCodeConfig.class.getName());
		LaunchCodeConfig config = Robolectric.buildActivity(LaunchCodeConfig.class, configure).setup().get();

		Spinner codes = config.findViewById(R.id.launch_code_config_select_code);
		Spinner icons = config.findViewById(R.id.launch_code_config_select_icon);
		// Two entries, with 1234 at position 1; the test expects 13 icon choices.
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals(13, icons.getAdapter().getCount());
		assertEquals("1234", ((Map<?, ?>) codes.getAdapter().getItem(1)).get("code"));
		codes.setSelection(1);
		// The spinner reports the new selection through a callback posted to the main looper, so
		// the looper must be idled before the icon position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, icons.getSelectedItemPosition());

		((EditText) config.findViewById(R.id.launch_code_config_label)).setText("Plain");
		config.findViewById(R.id.launch_code_config_save).performClick();
		SharedPreferences saved = app.getSharedPreferences("WidgetPreferences", Context.MODE_PRIVATE);
		// Icon position 5 is expected to be saved as the drawable ic_code_6, so positions are
		// zero-based and drawable names start at 1. All three values go under keys that carry the
		// widget id.
		assertEquals("1234 " + R.drawable.ic_code_6 + " Plain", saved.getString("widget_" + id + "_code", "") + " "
				+ saved.getInt("widget_" + id + "_icon", 0) + " " + saved.getString("widget_" + id + "_label", ""));
		// The widget host needs RESULT_OK with the same widget id; any other result would leave
		// the widget unconfigured.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		Button button = widgets.getViewFor(id).findViewById(R.id.widgetButton);
		assertEquals("Plain ic_code_6", button.getText() + " " + drawable(button.getBackground()));
		// The click sends a pending broadcast, which is only delivered once the looper is idled.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.provider.Telephony.SECRET_CODE android_secret_code://1234", broadcast());
	}
}
