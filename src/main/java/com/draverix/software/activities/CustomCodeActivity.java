package com.draverix.software.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;

/*
 * Launches a secret code typed by the user
 */
public class CustomCodeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The preferences object is kept in a static on CoreApplication, so other code reading
		// that field sees this one. The simpleTheme flag picks between two layouts, and both must
		// contain customCodeId and custom_code_button.
		CoreApplication.preferences = getSharedPreferences("MainPref", MODE_PRIVATE);
		Boolean simpleTheme = CoreApplication.preferences.getBoolean("simpleTheme", false);
		setContentView(simpleTheme ? R.layout.custom_code_l : R.layout.custom_code);
		final EditText code = (EditText) findViewById(R.id.customCodeId);
		Button launch = (Button) findViewById(R.id.custom_code_button);
		launch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("android.provider.Telephony.SECRET_CODE",
						Uri.parse("android_secret_code://" + code.getText().toString()));
				sendBroadcast(intent);
			}
		});
	}
}
