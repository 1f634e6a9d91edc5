/*
 * Configures a home-screen widget that launches one stored code. It reads the widget id from the
 * launching intent and fills one spinner with rows of the Code table that are not hidden and
 * another with CoreApplication.icons drawables. Choosing a code moves the icon spinner to that
 * code's icon. Save stores code, icon and label in "WidgetPreferences" under keys built from the
 * widget id, updates the widget with a button that broadcasts the code as SECRET_CODE, and returns
 * RESULT_OK with the id.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.clases.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// this activity configures the widget
public class LaunchCodeConfig  extends Activity{
	/**
	 * Widget id from EXTRA_APPWIDGET_ID, or INVALID_APPWIDGET_ID when the intent has no extras; it
	 * keys the saved preferences and the widget update.
	 */
	public int id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_code_config);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		id = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            id = extras.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        SQLiteDatabase db; 
        DBHelper helper = new DBHelper(getBaseContext());
        db = helper.getWritableDatabase();
        Cursor cur = db.query("Code", new String[]{"code", "name", "icon", "schema", "favorite", "hidden"},
                "", new String[]{},
                "", "", "");
        
        List<Map<String, Object>> mapa = new ArrayList<Map<String,Object>>();
        
        // Called before CoreApplication.icons is read in the loop and spinners below.
        CoreApplication.GenIconsList();
        
        while (cur.moveToNext()) {
        	// Rows with a non-zero hidden column are left out of the code spinner.
        	if (cur.getInt(5)==0) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("code", cur.getString(0));
        		// The "data" key holds the schema column, which save later uses as the URI scheme.
        		map.put("data", cur.getString(3));
        		
	            // The icon starts as the drawable at key 0 and is replaced by the drawable for the
	            // row's stored icon key when that key exists; for example, stored key 7 missing
	            // from icons keeps key 0's drawable.
	            int i = CoreApplication.icons.get(0);
	            if (CoreApplication.icons.indexOfKey(cur.getInt(2))>=0) i = CoreApplication.icons.get(cur.getInt(2));
	            map.put("icon", i);
	            map.put("star", (cur.getInt(4)==0) ? R.drawable.ic_star_off : R.drawable.ic_star_on);
	            
	            mapa.add(map);
        	}
        }
        
        cur.close();
        db.close();
        
        final Spinner codes = (Spinner) findViewById(R.id.launch_code_config_select_code);
        SimpleAdapter adapter = new SimpleAdapter(this, mapa, R.layout.list_item, 
                new String[]{"code", "data", "icon", "star"
                },
                new int[]{android.R.id.text1, android.R.id.text2, android.R.id.icon, android.R.id.icon1 });
        
       
        codes.setAdapter(adapter);
        
 // Maps the selected code's drawable back to an index j in icons order, not to a key. The icon
 // spinner below is built in the same keyAt order, so j is the matching spinner position; with no
 // match the icon selection is left unchanged.
 codes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		// set appropriate icon if present
				SimpleAdapter codeAdapter = (SimpleAdapter) parent.getAdapter();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) codeAdapter.getItem(position);
				int ic = (Integer) data.get("icon");
				int i = 0;
				
				boolean found = false;
			    for (int j=0; j<CoreApplication.icons.size(); j++) {
			    	Integer key = CoreApplication.icons.keyAt(j);
			    	Integer ico = CoreApplication.icons.get(key);
			    	if (ic==ico) {
			    		i = j;
			    		found=true;
			    		break;
			    	}
			    }
			    if (found) {
			    	Spinner icon = (Spinner) findViewById(R.id.launch_code_config_select_icon);
			    	icon.setSelection(i);
			    }
    		}
    		
    		public void onNothingSelected(AdapterView<?> arg0) {}

		});
        
        Spinner icons = (Spinner) findViewById(R.id.launch_code_config_select_icon);
		List<Map<String, Integer>> icos = new ArrayList<Map<String, Integer>>();
		
	    // This order must stay the same as the loop in onItemSelected, which uses the loop index
	    // as the spinner position.
	    for (int j=0; j<CoreApplication.icons.size(); j++) {
	    	Integer key = CoreApplication.icons.keyAt(j);
	    	Integer ico = CoreApplication.icons.get(key);
	    	HashMap<String, Integer> map = new HashMap<String, Integer>();
	        map.put("ico", ico);
	        icos.add(map);
	    }
	    SimpleAdapter iconAdapter = new SimpleAdapter(this, icos, R.layout.rows, 
	    new String[]{"ico"}, 
	    new int[]{android.R.id.icon});
	    
	    icons.setAdapter(iconAdapter);
	    icons.setSelection(0);
	    
	    Button save = (Button) findViewById(R.id.launch_code_config_save);
	    save.setOnClickListener(new View.OnClickListener() {

        	@SuppressWarnings("unchecked")
        	public void onClick(View view) {
        		Spinner code = (Spinner) findViewById(R.id.launch_code_config_select_code);
        		// Save reads the code and schema ("data") from the selected code map, the drawable
        		// id from the icon spinner and the label text.
        		String c = (String) ((HashMap<String, Object>) code.getSelectedItem()).get("code");
        		
        		Spinner icon = (Spinner) findViewById(R.id.launch_code_config_select_icon);
        		int ic = (Integer) ((HashMap<String, Object>) icon.getSelectedItem()).get("ico");
        		
        		String d = (String) ((HashMap<String, Object>) code.getSelectedItem()).get("data");
               
        		TextView t = (TextView) findViewById(R.id.launch_code_config_label);
        		String l = t.getText().toString();
            	
            	SharedPreferences pref = getSharedPreferences("WidgetPreferences", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Keys embed the widget id; for example, id 12 gives widget_12_code,
                // widget_12_icon and widget_12_label. The icon saved here is a drawable resource
                // id, unlike the Code table's icon key.
                editor.putString("widget_"+LaunchCodeConfig.this.id+"_code", c);
                editor.putInt("widget_"+LaunchCodeConfig.this.id+"_icon", ic);
                editor.putString("widget_"+LaunchCodeConfig.this.id+"_label", l);
                editor.commit();
	            
                final Context context = LaunchCodeConfig.this.getBaseContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                		LaunchCodeConfig.this.getBaseContext());
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.launch_code);
                
                // RemoteViews calls setBackgroundResource and setText on the widget button by
                // method name, with the chosen drawable and label.
                views.setInt(R.id.widgetButton, "setBackgroundResource", ic);
                views.setCharSequence(R.id.widgetButton, "setText", l);
                
                    	
            	Log.i("id", "id="+LaunchCodeConfig.this.id);
            	
            	Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse(d+"://"+c));

                // With request code 0, intents differ only by their data URI, so widgets for
                // different codes get separate PendingIntents, while two widgets for the same
                // schema and code share one.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            	
                views.setOnClickPendingIntent(R.id.widgetButton, actionPendingIntent);
                appWidgetManager.updateAppWidget(LaunchCodeConfig.this.id, views);
            	
                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, LaunchCodeConfig.this.id);
                // RESULT_OK with the widget id tells the host to keep the widget; finish closes
                // the configuration screen.
                setResult(RESULT_OK, resultValue);
                finish();
        	}
	    });
 	}
}
