/*
 * Runs a diagnostic search with progress shown. onCreate sets CoreApplication.Debug_on, and the
 * button shows dialog 0, whose preparation starts a FastSearchThread kept in
 * CoreApplication.fastSearchThread if none is running. The thread reports through the handler:
 * arg1 becomes the progress and obj becomes the dialog text. When arg1 is -10000, the dialog is
 * dismissed, the thread reference is cleared, DL.Flush is called and a closing alert asks for the
 * log file.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.clases.DL;
import com.draverix.software.threads.FastSearchThread;

public class DebugActivity extends Activity {
    
	/**
	 * Any exception while updating, for example when mProgressDialog is still null or obj is not a
	 * String, is swallowed, so a bad message only skips that update.
	 */
	final Handler handler = new Handler() { 
    	@Override
    	public void handleMessage(Message msg) {
    		try {
    			int total = msg.arg1;
    			
    			CoreApplication.mProgressDialog.setProgress(total);
    			CoreApplication.mProgressDialog.setMessage((String) msg.obj);
    			
    			// The dialog is not cancelable, so this branch is the only place in this class
    			// where it is dismissed.
    			if (total==-10000) {
    				CoreApplication.mProgressDialog.dismiss();
    				// Clearing the shared reference lets the next button press start a new thread
    				// in onPrepareDialog.
    				CoreApplication.fastSearchThread = null;
    				// The alert is built on this activity's window, so it is skipped once the
    				// activity is finishing.
    				if (!isFinishing()) {
    					DL.Flush();
            	        AlertDialog.Builder builder = new AlertDialog.Builder(DebugActivity.this);
            	        builder.setMessage("Debug finished. Send file 'SCRLog.log' to developer to developer@mail.example (can be found on Google Play Market)")
            	        		.setCancelable(true);
            	        AlertDialog alert = builder.create();
            	        alert.show();
    				}
    			}
            } catch (Exception e) {
            }
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set when the screen opens and not reset anywhere in this class.
        CoreApplication.Debug_on=true;
        setContentView(R.layout.debug);
        
        // starts the debug search
        Button but1 = (Button) findViewById(R.id.debug_button_1);
        
        but1.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View view) {
        		
        		DebugActivity.this.showDialog(0);
        		
       	    }
	    }); 	
        
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // One ProgressDialog is shared through CoreApplication and reused for every dialog id; each
        // activity instance builds its own, which it owns.
        if (CoreApplication.mProgressDialog == null || CoreApplication.mProgressDialog.getOwnerActivity() != this) {
        
        	CoreApplication.mProgressDialog = new ProgressDialog(this);
        	CoreApplication.mProgressDialog.setOwnerActivity(this);
            CoreApplication.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            CoreApplication.mProgressDialog.setMax(100);
            CoreApplication.mProgressDialog.setCancelable(false);
            CoreApplication.mProgressDialog.setMessage(getString(R.string.searching));
                       
            dialog = CoreApplication.mProgressDialog;
        } else {
            dialog = CoreApplication.mProgressDialog;
        }
        return dialog;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time dialog 0 is shown: progress restarts at 0, but a new thread starts only
        // when none is stored, so pressing again during a search just shows the dialog again.
        CoreApplication.mProgressDialog.setProgress(0);
        if (CoreApplication.fastSearchThread==null) {
        	CoreApplication.fastSearchThread=new FastSearchThread(handler,getApplicationContext());
        	CoreApplication.fastSearchThread.start(); 
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();   
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
}
