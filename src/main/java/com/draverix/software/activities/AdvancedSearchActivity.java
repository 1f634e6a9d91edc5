/*
 * Runs a background search behind a horizontal progress dialog and reports progress back through a
 * handler. A button calls showDialog, which builds the dialog in onCreateDialog and starts a
 * FastSearchThread in onPrepareDialog when none is stored. The dialog and the running thread live
 * in static CoreApplication fields, so a search started here survives across activity instances.
 * When the handler receives -10000 it closes the dialog, clears the thread and offers to open
 * ListActivity.
 */
package com.draverix.software.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.draverix.software.CoreApplication;
import com.draverix.software.R;
import com.draverix.software.threads.FastSearchThread;

public class AdvancedSearchActivity
extends	Activity {
	
		/**
		 * Messages carry the progress value in arg1 and the status text in obj, which is cast to
		 * String. Any exception, such as a null shared dialog, is ignored.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					int total = msg.arg1;
					CoreApplication.mProgressDialog.setProgress(total);
					CoreApplication.mProgressDialog.setMessage((String)msg.obj);
					// -10000 marks the end of the search
					if (total==-10000){
						CoreApplication.mProgressDialog.dismiss();
						// Clearing the stored thread lets the next showDialog start a new search
						// instead of reusing the finished one.
						CoreApplication.fastSearchThread	=	null;
						// The check avoids showing an alert on an activity whose window is being
						// torn down.
						if (!isFinishing()){
							AlertDialog.Builder builder	=	new AlertDialog.Builder(AdvancedSearchActivity.this);
							builder.setMessage(getString(R.string.searching_finished))
					       		   .setCancelable(true)
					       		   .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   startActivity(new Intent(getApplicationContext(), ListActivity.class));
										           }
										       })
								       			.setNegativeButton("No", new DialogInterface.OnClickListener() {
											           public void onClick(DialogInterface dialog, int id) {
											           }
					       });
					       AlertDialog alert = builder.create();
					       alert.show();		
			       		}
					}
				}catch(Exception e){
				}
			}
		 };		 			 			

		 @Override
		    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			CoreApplication.preferences	=	getSharedPreferences("MainPref",MODE_PRIVATE);
			Boolean 	simpleTheme		=	CoreApplication.preferences.getBoolean("simpleTheme", false);
	        // The saved simpleTheme flag picks one of two layouts, which must both contain the
	        // start button.
	        setContentView((simpleTheme)?(R.layout.search_advaced_l):(R.layout.search_advaced));
	        Button but		=	(Button)	findViewById(R.id.search_button_advanced_start);
	        but.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					try{
						// The first call for id 0 runs onCreateDialog, and every call runs
						// onPrepareDialog.
						showDialog(0);
					}catch (Exception e){
					}
				}
			});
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
		 
		 @Override
		protected Dialog onCreateDialog(int id) {
			        // The dialog is static and shared, so it is built once for each activity
			        // instance, with the first one that asks for it, and owned by it.
			        if (CoreApplication.mProgressDialog == null || CoreApplication.mProgressDialog.getOwnerActivity() != this) {
			        	// A dialog owned by another instance is tied to that instance's window, so
			        	// a new one is built here.
			        	CoreApplication.mProgressDialog = new ProgressDialog(AdvancedSearchActivity.this);
			        	CoreApplication.mProgressDialog.setOwnerActivity(this);
			        	CoreApplication.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);				
			        	CoreApplication.mProgressDialog.setMax(100);
			        	CoreApplication.mProgressDialog.setCancelable(false);
			        	CoreApplication.mProgressDialog.setMessage(getString(R.string.searching));
			        	return CoreApplication.mProgressDialog;
			        }
			        return CoreApplication.mProgressDialog;
			    }	
		 
		 @Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			CoreApplication.mProgressDialog.setProgress(0);
			// If a search is still running, no second thread starts, and progress keeps going to
			// the handler that thread was given.
			if (CoreApplication.fastSearchThread==null){

				CoreApplication.fastSearchThread	=	new FastSearchThread(handler,getApplicationContext()); 
				CoreApplication.fastSearchThread.start();		
			}
		}			 
}
