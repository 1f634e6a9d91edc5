/*
 * Shows one code passed in through intent extras and lets the user mark it favorite or hidden,
 * pick its icon, post a comment, copy a comment or save it as the description, and fire the code
 * as a secret-code broadcast. Each of these changes is written to the matching "Code" row through
 * a fresh DBHelper database. Comments are read from the local "Comment" table into a two-group
 * expandable list: comments from this device (Build.PRODUCT) and comments from other devices.
 * onStart either calls CoreApplication.ContactServer with the handler, which refills the list when
 * it gets arg1 -10000, or calls fillData directly when "loadInfo" is off. The star, hide, icon and
 * post buttons ignore taps while loading is true.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.clases.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Activity for detailed information about Code
 */
public class CodeActivity extends Activity {
    /**
     * Read from the "simpleTheme" preference in onCreate; when true, the "_l" layouts are used for
     * the screen and for every list row.
     */
    Boolean simpleTheme = false;
    /**
     * Mirrors the star button; starts from whether the "star" extra equals ic_star_on and flips on
     * each accepted click.
     */
    Boolean favorite = false;
    /**
     * Mirrors the eye button; starts from whether the "hide" extra equals ic_hide and flips on
     * each accepted click.
     */
    Boolean hide = false;
    Bundle extras = null;
    /**
     * True until fillData has attached the adapter; while true, the star, hide, icon-save and post
     * clicks do nothing, so no write happens before the screen is filled.
     */
    Boolean loading = true;
    
    /**
     * Callback handed to CoreApplication.ContactServer; only a message with arg1 == -10000 reloads
     * the list from the database, and every other message is ignored.
     */
    final Handler handler = new Handler() {
        	
        @Override
        public void handleMessage(Message msg) {
        	if (msg.arg1 == -10000) fillData();
        }
    };
    
    /**
     * Rebuilds the whole comment list from the local database and then shows it; any exception,
     * such as a missing "code" extra, ends the activity through finish() instead of leaving a
     * half-built screen.
     */
    private void fillData() {
        try{
        	
        	extras = getIntent().getExtras();
        	
        	findViewById(R.id.loading).setVisibility(View.GONE);
            ExpandableListView list = (ExpandableListView) findViewById(R.id.code_list);
            
            // Group 0 is "this device" and group 1 is "other devices"; childData must get its two
            // lists in the same order, because SimpleExpandableListAdapter pairs each group with a
            // child list by position.
            List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
            List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
            
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put("name", getString(R.string.list_group_1));
            curGroupMap.put("subtext", getString(R.string.list_group_1_detail));
            
            Map<String, String> curGroupMap1 = new HashMap<String, String>();
            groupData.add(curGroupMap1);
            curGroupMap1.put("name", getString(R.string.list_group_2));
            curGroupMap1.put("subtext", getString(R.string.list_group_2_detail));
        	
            
            List<Map<String, String>> children_device = new ArrayList<Map<String, String>>();
            List<Map<String, String>> children_other = new ArrayList<Map<String, String>>();
            
            SQLiteDatabase db;
            DBHelper helper = new DBHelper(getBaseContext());
            db = helper.getReadableDatabase();
            
            // comments stored for this code
            Cursor cur = db.query("Comment", new String[]{"comment", "device"},
            		"code=?", new String[]{extras.getString("code")},
                    "", "", "");
            
            // Each comment row is sorted by its device column: for example, a row whose device
            // equals Build.PRODUCT goes to group 0 with an empty subtext, and a row from another
            // device goes to group 1 with that device name as subtext.
            while (cur.moveToNext()) {
            	if (cur.getString(1).equals(Build.PRODUCT)) {
            		Map<String, String> curChildMap = new HashMap<String, String>();
                    children_device.add(curChildMap);
                    curChildMap.put("name", cur.getString(0));
                    curChildMap.put("subtext", "");
            	} else {
            		Map<String, String> curChildMap = new HashMap<String, String>();
                    children_other.add(curChildMap);
                    curChildMap.put("name", cur.getString(0));
                    curChildMap.put("subtext", cur.getString(1));
            	}
            }
                                    
            // All values have already been copied into maps, so the cursor and database can be
            // closed before the adapter is built.
            cur.close();
            db.close();
            
            childData.add(children_device);
            childData.add(children_other);
            
            // Groups and children share one row layout and one mapping: "name" goes to text1 and
            // "subtext" goes to text2.
            ExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(
            		this,
                    groupData,
                    (simpleTheme ? R.layout.list_item_desc_l : R.layout.list_item_desc),
                    new String[] { "name", "subtext" },
                    new int[] { android.R.id.text1, android.R.id.text2 },
                    childData,
                    (simpleTheme ? R.layout.list_item_desc_l : R.layout.list_item_desc),
                    new String[] { "name", "subtext" },
                    new int[] { android.R.id.text1, android.R.id.text2 }
                    );

            list.setAdapter(mAdapter);
            // Both groups start expanded, so comments show without a tap.
            list.expandGroup(0);
            list.expandGroup(1);
            list.setVisibility(View.VISIBLE);
            // From here on the click handlers accept taps.
            loading = false;
            
            // Focus moves from the comment box to the list after each reload.
            findViewById(R.id.code_input_coment).clearFocus();
            list.requestFocus();
        } catch(Exception e) {
        	finish();
        }    		
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
    	// requestWindowFeature must run before setContentView, so the title bar is removed before
    	// the layout is chosen and set.
    	super.onCreate(savedInstanceState);
    	extras = getIntent().getExtras();
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// Stores the preferences in the shared CoreApplication field, which the post handler and
    	// onStart read later.
    	CoreApplication.preferences = getSharedPreferences("MainPref", MODE_PRIVATE);
		simpleTheme = CoreApplication.preferences.getBoolean("simpleTheme", false);
    
		setContentView(simpleTheme ? R.layout.code_l : R.layout.code);
		
    	TextView code = (TextView) findViewById(R.id.code_text_code);
    	TextView receiver = (TextView) findViewById(R.id.code_text_receiver);
    	final EditText comment = (EditText) findViewById(R.id.code_input_coment);
    	// The list stays invisible until fillData makes it visible.
    	findViewById(R.id.code_list).setVisibility(View.INVISIBLE);
    	Button post = (Button) findViewById(R.id.code_button_post);
    	Button launch = (Button) findViewById(R.id.code_button_launch);
		Button icon = (Button) findViewById(R.id.code_button_icon_save);
		
		// favorite control
    	final Button star = (Button) findViewById(R.id.code_favorite);
		// The "star" extra is itself a drawable resource id and is used directly as the button
		// background.
		star.setBackgroundResource(extras.getInt("star"));
        if (extras.getInt("star") == R.drawable.ic_star_on)
        	favorite = true;
        
        //hide control
        final Button glaz = (Button) findViewById(R.id.code_hide);
        glaz.setBackgroundResource(extras.getInt("hide"));
        if (extras.getInt("hide") == R.drawable.ic_hide)
        	hide = true;
		
		// Each accepted tap flips the icon and the flag, then writes favorite 0 or 1 to the Code
		// row whose code equals the "code" extra, opening and closing a writable database per tap.
		star.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		if (!loading) {
	        	     if (favorite) {
	        	     		star.setBackgroundResource(R.drawable.ic_star_off);	 
	        	     		favorite=false;
	        	     		
	                		DBHelper helper = new DBHelper(getBaseContext());
	                        SQLiteDatabase db = helper.getWritableDatabase();
	                        ContentValues dataToInsert = new ContentValues();
	                        
	                        dataToInsert.put("favorite",0);
	                        db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
	                        db.close();	
	        	            	        
	        	     } else {
	        	     		star.setBackgroundResource(R.drawable.ic_star_on);		        	     		
	        	     		favorite=true;  		
	        	     		
	                		DBHelper helper = new DBHelper(getBaseContext());
	                        SQLiteDatabase db = helper.getWritableDatabase();
	                        ContentValues dataToInsert = new ContentValues();
	                        
	                        dataToInsert.put("favorite",1);
	                        db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
	                        db.close();	
	        	     }
        		}
       	    }
	    });  
		
		// Works like the star handler but writes the "hidden" column and switches between ic_show
		// and ic_hide.
		glaz.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		if (!loading) {
	        		if (hide) {
		        	     		glaz.setBackgroundResource(R.drawable.ic_show);	 
		        	     		hide=false;
		        	     		
		                		DBHelper helper = new DBHelper(getBaseContext());
		                        SQLiteDatabase db = helper.getWritableDatabase();
		                        ContentValues dataToInsert = new ContentValues();
		                        
		                        dataToInsert.put("hidden",0);
		                        db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
		                        db.close();	
		        	            	        
		        	     } else {
		        	     		glaz.setBackgroundResource(R.drawable.ic_hide);	
		        	     		hide=true;  		
		        	     		
		                		DBHelper helper = new DBHelper(getBaseContext());
		                        SQLiteDatabase db = helper.getWritableDatabase();
		                        ContentValues dataToInsert = new ContentValues();
		                        
		                        dataToInsert.put("hidden",1);
		                        db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
		                        db.close();	
		        	     }
        		}
        	}
        });
		
        if (extras != null) {
        	// Fills the code and receiver labels from the "code" and "data" extras.
        	code.setText(extras.getString("code").toCharArray(), 0, extras.getString("code").length()); 
        	receiver.setText(extras.getString("data").toCharArray(), 0, extras.getString("data").length());
        }
		
		// Does a reverse lookup: it stores the CoreApplication.icons key whose drawable equals the
		// spinner's "ico", not the drawable id. For example, with icons {3→A, 7→B} and B selected,
		// 7 is written; if nothing matches, 0 is written, and if several keys match, the last one
		// wins.
		icon.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				if (!loading) {
					Spinner mySpinner = (Spinner) findViewById(android.R.id.list);
				
					Map<String, Integer> selected = (Map<String, Integer>) mySpinner.getSelectedItem();
				
					Integer i = 0;
				    for (int j=0; j<CoreApplication.icons.size(); j++) {
				    	Integer key = CoreApplication.icons.keyAt(j);
				    	int ico = CoreApplication.icons.get(key);
				    	if (ico==selected.get("ico")) i=key;
				    }
                
				    DBHelper helper = new DBHelper(getBaseContext());
				    SQLiteDatabase db = helper.getWritableDatabase();
				    ContentValues dataToInsert = new ContentValues();
                    
				    dataToInsert.put("icon",i);
				    db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
				    db.close();
				}
			}
		});
		
		// Posts only after loading, only for text that is not blank after trimming, and only when
		// "loadInfo" is true (the default).
		post.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!loading)
				if (comment.getText().toString().trim().length()>0)
					if (CoreApplication.preferences.getBoolean("loadInfo", true)) {
						CoreApplication.ContactServer(extras.getString("code"), "write", comment.getText().toString(), CodeActivity.this, handler);
						// The list is refilled from the local database right after the write
						// request; if ContactServer later posts arg1 -10000 to the handler, it is
						// refilled again.
						fillData();
						comment.setText("".toCharArray(), 0, 0);
					}
			}
		});
		
		Spinner mySpinner = (Spinner) findViewById(android.R.id.list);
		
		List<Map<String, Integer>> icos = new ArrayList<Map<String, Integer>>();
		boolean found = false;
		Integer position = 0;
	    // Builds the icon spinner in CoreApplication.icons index order and counts the entries
	    // before the first whose drawable equals the "icon" extra. For example, drawables [A, B,
	    // C] with extra B give position 1; with no match, position ends equal to the list size.
	    for (int i=0; i<CoreApplication.icons.size();i++) {
	    	int key = CoreApplication.icons.keyAt(i);
	    	Integer ico = CoreApplication.icons.get(key);
	    	HashMap<String, Integer> map = new HashMap<String, Integer>();
	        map.put("ico", ico);
	        icos.add(map);
	        
	        if (extras.getInt("icon")==ico) found = true;
	        if (!found) position++;
	    }
	    SimpleAdapter adapter = new SimpleAdapter(this, icos, R.layout.rows, 
	    new String[]{"ico"}, 
	    new int[]{android.R.id.icon});
	    
	    mySpinner.setAdapter(adapter);
	    mySpinner.setSelection(position);
		
		launch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(CodeActivity.this)
				.setTitle("")
				.setMessage(R.string.code_launch)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", 
				    			Uri.parse(extras.getString("schema")+"://"+extras.getString("code")));
				    	sendBroadcast(intent);
				    }})
				 .setNegativeButton(android.R.string.no, null).show();
		    }
		});
		
		comment.clearFocus();
		
		ExpandableListView comments = (ExpandableListView) findViewById(R.id.code_list);
		// Long-pressing a row in the comment list opens code_definition_menu, handled by
		// onContextItemSelected.
		registerForContextMenu(comments);
    }    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.code_definition_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
            // Both actions read text1 of the long-pressed row: menu_copy puts that text in the
            // comment box, and menu_list writes it to the "description" column of this code's row.
            ExpandableListView.ExpandableListContextMenuInfo info =(ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
            case R.id.menu_copy:
            	EditText comment = (EditText) findViewById(R.id.code_input_coment);
            	comment.setText(((TextView) info.targetView.findViewById(android.R.id.text1)).getText());
                return true;
            case R.id.menu_list:
            	// write to db filed for code
            	DBHelper helper = new DBHelper(getBaseContext());
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put("description", (String) ((TextView) info.targetView.findViewById(android.R.id.text1)).getText());
                db.update("Code", dataToInsert, "`code`=?", new String[]{extras.getString("code")});
                db.close();
            	return true;
            default:
                return super.onContextItemSelected(item);
            }
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	
    	// On each resume, focus goes to the list rather than the comment input.
    	EditText comment = (EditText) findViewById(R.id.code_input_coment);
        comment.clearFocus();
        ExpandableListView list = (ExpandableListView) findViewById(R.id.code_list);
        list.requestFocus();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs each time the activity becomes visible, so returning to it reloads the comments,
		// either through the server call and handler or directly.
		Bundle extras = getIntent().getExtras();
		
		if (CoreApplication.preferences.getBoolean("loadInfo", true))
			CoreApplication.ContactServer(extras.getString("code"), "readCode", "", CodeActivity.this, handler);
		else
			fillData();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
