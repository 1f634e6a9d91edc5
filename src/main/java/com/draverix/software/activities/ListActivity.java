/*
 * Shows the codes stored in the local database's Code table as a list, filtered by the "launch"
 * extra: mode 0 shows non-hidden codes after a leading custom-code row, mode 1 shows non-hidden
 * favorites, and mode 2 shows only hidden codes. init reads the table in one query and fills the
 * shared mapa list. On its first call it binds that list to the ListView; later calls notify the
 * existing adapter. Clicks open a custom-code screen for the custom row, or a code screen carrying
 * the row's fields. The options menu starts a new instance of this screen in mode 2 or mode 1.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.clases.DBHelper;
import com.smaato.soma.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity {
	
	/**
	 * Selects the _l layouts for both the screen and each row.
	 */
	Boolean simpleTheme=false;
	/**
	 * The same list object is kept for the activity's life: init clears and refills it rather than
	 * replacing it, so the adapter bound on the first call sees the new rows when notified.
	 */
	List<Map<String, Object>> mapa=null;//Need to hold data in memory
	Bundle extras=null; 
	int mode=0;//0 - all hidden avoided, 1 - only favorites, 2 - only hidden  
	/**
	 * False when the only rows are the custom row and the no-codes message, so clicks on those
	 * rows open no code screen.
	 */
	Boolean found=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras=getIntent().getExtras();
		if(extras!=null && extras.containsKey("launch")) {
			// A missing or unreadable launch value leaves mode at 0.
			try{
				mode=extras.getInt("launch");
			} catch (Exception e) {
				
			}
		}    	
    	// Android requires this call before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);   	
		simpleTheme=CoreApplication.preferences.getBoolean("simpleTheme",false);
		setContentView((simpleTheme?R.layout.list_l:R.layout.list));
		BannerView mBanner = (BannerView) findViewById(R.id.BannerView1);           
        mBanner.getAdSettings().setPublisherId(1100013558);
        mBanner.getAdSettings().setAdspaceId(130054734);
        mBanner.asyncLoadNewBanner(); 
		// Binds a new adapter; onStart follows onCreate and calls init(true), so the table is read
		// twice on first launch.
		init(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
	    	case R.id.menu_show_hidden:
	    		// Stacks a new instance in hidden-only mode instead of changing this one's mode in
	    		// place.
	    		Bundle extras=new Bundle();
	    		extras.putInt("launch",2);
	    		Intent intent=new Intent(getApplicationContext(),com.draverix.software.activities.ListActivity.class);
	    		intent.putExtras(extras);
	    		startActivity(intent);
	    		break;
	    	case R.id.menu_show_favorite:
	    		extras=new Bundle();
	    		extras.putInt("launch",1);
	    		intent=new Intent(getApplicationContext(),com.draverix.software.activities.ListActivity.class);
	    		intent.putExtras(extras);
	    		startActivity(intent);	    		
	    		break;
	    	default:
	    		return super.onOptionsItemSelected(item);
    	}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.list_menu, menu);
    	return true;
	}
    private void init(Boolean refresh) {
    	//To avoid additional SQL requests and boost performance I will get all information to one time
		DBHelper dbHelper = new DBHelper(getBaseContext()); 
		SQLiteDatabase db = dbHelper.getReadableDatabase();
    	String[] columns={"code","name","icon","schema","favorite","hidden","description"};
    	// Empty selection and grouping read every row; columns are then read by index in this
    	// array's order: 0 code, 1 name, 2 icon, 3 schema, 4 favorite, 5 hidden, 6 description.
    	Cursor cur=db.query("Code", columns, "", new String[0], "", "", "");
    	if(mapa==null) {
    		mapa = new ArrayList<Map<String, Object>>();
    	} else {
    		mapa.clear();
    	}
    	// Fills CoreApplication.icons before any lookup below; the entry under 0 serves as the
    	// default icon.
    	CoreApplication.GenIconsList();
    	Map<String, Object> m = null;
    	if(mode==0) {//Otherwise user asked code not exists
	    	m = new HashMap<String, Object>();
	        // The click handler compares this text to tell the custom row apart.
	        m.put("code", getString(R.string.launchCustom));
	        m.put("data", "");
	        m.put("icon", CoreApplication.icons.get(0));
	        //Assign new Map to array list        
	        mapa.add(m);
    	}
    	while(cur.moveToNext()){
    		Boolean ok=false;
    		// Other mode values accept no rows. Example: favorite 1 and hidden 0 shows in modes 0
    		// and 1; hidden 1 shows only in mode 2.
    		switch(mode){
    			case 0:
    				if(cur.getInt(5)==0) ok=true;
    				break;
    			case 1:
    				if(cur.getInt(5)==0&&cur.getInt(4)==1) ok=true;
    				break;
    			case 2:
    				if(cur.getInt(5)==1) ok=true;
    				break;
    		}
    		if(ok) {
				m = new HashMap<String, Object>();
	    		m.put("code", cur.getString(0));
	    		// The name column is stored under "data" and passed on as the "data" extra.
	    		m.put("data", cur.getString(1));
	    		m.put("description", cur.getString(6));
	    		m.put("schema", cur.getString(3));
	    		int ic=CoreApplication.icons.get(0);
	    		// An icon id that is not a key falls back to the default icon.
	    		if(CoreApplication.icons.indexOfKey(cur.getInt(2))>=0) ic=CoreApplication.icons.get(cur.getInt(2));
	    		m.put("icon", ic);
	    		m.put("star", (cur.getInt(4)==0?R.drawable.ic_star_off:R.drawable.ic_star_on));   		
	    		m.put("hide", (cur.getInt(5)==0?R.drawable.ic_show:R.drawable.ic_hide));
	    		//Assign new Map to array list        
	    		mapa.add(m);
    		}
    	}
    	// In mode 0 the custom row is counted, so size 1 means no codes were found. Modes 1 and 2
    	// have no extra row, so they check for size 0. found is set again on every call.
    	found=true;
    	if((mapa.size()==0&&mode>0)||(mapa.size()==1&&mode==0)) {
    		m = new HashMap<String, Object>();
	        // Mode values above 2 get the generic no_codes text; this row has no star or hide
	        // entries.
	        m.put("code",getString(mode==0?R.string.no_codes:mode==1?R.string.no_codes_favorite:mode==2?R.string.no_codes_hidden:R.string.no_codes));
	        m.put("data", "");
	        m.put("icon", CoreApplication.icons.get(0));
	        mapa.add(m);
	        found=false;
    	}
    	cur.close();
    	db.close();
        ListView list = (ListView)findViewById(R.id.list);//Get ListView by its id
        if(!refresh){
        	SimpleAdapter adapter = new SimpleAdapter(this, mapa,
            	(simpleTheme?R.layout.list_item_l:R.layout.list_item),
            	new String[] {"code", "description", "icon","star"}, 
            	new int[] {android.R.id.text1, android.R.id.text2, android.R.id.icon,android.R.id.icon1});//Bind array to adapter
        	list.setAdapter(adapter);
        } else {//Simple refresh
        	try{
        		// A failed cast or missing adapter is swallowed, leaving the list unchanged.
        		SimpleAdapter adp=(SimpleAdapter)list.getAdapter();
        		adp.notifyDataSetChanged();
        		list.invalidateViews();
        	} catch(Exception e) {
        		
        	}
        }
    	// Set on every init call, replacing the previous listener.
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes mapa directly because the adapter was built on this same list.
				Map<String, Object> m=mapa.get(position);
				if(m.get("code")!=null) {
					if(getString(R.string.launchCustom).equals(m.get("code"))) {
						Intent intent=new Intent(getApplicationContext(),
								com.draverix.software.activities.CustomCodeActivity.class);
						startActivity(intent);						
					} else if(found) {
						Bundle extras=new Bundle();
						extras.putString("code",(String)m.get("code"));
				 		extras.putString("data",(String)m.get("data"));
				 		extras.putString("schema",(String)m.get("schema"));
				 		extras.putInt("icon",(Integer)m.get("icon"));
				 		extras.putInt("star",(Integer)m.get("star"));
				 		extras.putInt("hide",(Integer)m.get("hide"));
				 		Intent intent=new Intent(getApplicationContext(),
				 								com.draverix.software.activities.CodeActivity .class);
				 		intent.putExtras(extras);
				 		startActivity(intent);
					}
			 	}
			}
         });
    }
    @Override
	public void onStart(){
		super.onStart();
		// Rereads the table each time the screen becomes visible, so changes made elsewhere show
		// on return.
		init(true);
    }
    @Override
	public void onResume(){
		super.onResume();
	}
    @Override
	public void onStop(){
		super.onStop();
    }
}
