/*
 * Sets up the shared preferences and a load screen whose button starts a DataLoadThread with
 * "readAll", passing handler so the background work can report progress. Each message sets the
 * progress bar from arg1 (progress) and arg2 (maximum). An arg1 of -10000 marks completion: a
 * toast is shown and the bar is filled.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.threads.DataLoadThread;

public class LoadActivity extends Activity {
	Boolean simpleTheme=false;
	Boolean favorite=false;
	Boolean hide=false;
	Bundle extras=null; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	extras=getIntent().getExtras();
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// ListActivity reads this same field in its onCreate, so the field has to be set before it
		// is read there.
		CoreApplication.preferences = getSharedPreferences("MainPref",Context.MODE_PRIVATE);
		simpleTheme=CoreApplication.preferences.getBoolean("simpleTheme",false);
		setContentView((simpleTheme?R.layout.load_l:R.layout.load));
		Button load=(Button)findViewById(R.id.load_button);
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//In this place we will trigger loading new data in background thread
				DataLoadThread dlt=new DataLoadThread("","readAll","",handler,LoadActivity.this);
				dlt.execute();
			}		
		});
	}
    @Override
	public void onResume(){
		super.onResume();		
	}
	@Override
	public void onStart(){
		super.onStart();
	    getIntent().getExtras();
	}
    @Override
	public void onStop(){
		super.onStop();
    }
    //Create a Handler to handle ProgressBar values
    final Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
       		// Example: arg1 30 with arg2 120 puts the bar at a quarter. On completion, max 1 with
       		// progress 1 shows it full.
       		if(msg.arg1==-10000) {//-10000 here means "Got It!" - file load was complete
				Toast.makeText(LoadActivity.this, "Got It!", Toast.LENGTH_SHORT).show();
        		//If this is last pack I must off progress bar
				ProgressBar progress = (ProgressBar)findViewById(R.id.loadProgress);
				progress.setMax(1);
				progress.setProgress(1);
       		} else {//Otherwise move progress bar
       			ProgressBar progress = (ProgressBar)findViewById(R.id.loadProgress);
				progress.setMax(msg.arg2);
				progress.setProgress(msg.arg1);
       		}
       }

    };	
}
