package com.draverix.software;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;

import com.draverix.software.threads.DataLoadThread;
import com.draverix.software.threads.FastSearchThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 *	Shared application state and helpers used by the app activities
 */
public class CoreApplication extends Application {
	
	public static SharedPreferences	preferences		=	null;						//	application preferences
			public static ProgressDialog	mProgressDialog	=	null;					//	search fast thread dialog
	public static FastSearchThread	fastSearchThread=	null;						// 	fast search for new codes
		public static boolean			Debug_on		=	false;	
				public static SparseIntArray	icons;									//	icons set
				
		/**
		 * Rebuilds the whole set on each call. Index n maps to ic_code_(n+1), so keys run 0 to 12
		 * for the thirteen icons.
		 */
		public static void GenIconsList(){
			icons = new SparseIntArray();
			icons.put(0,R.drawable.ic_code_1);	icons.put(1,R.drawable.ic_code_2);	icons.put(2,R.drawable.ic_code_3);icons.put(3,R.drawable.ic_code_4);icons.put(4,R.drawable.ic_code_5);
			icons.put(5,R.drawable.ic_code_6);	icons.put(6,R.drawable.ic_code_7);	icons.put(7,R.drawable.ic_code_8);icons.put(8,R.drawable.ic_code_9);icons.put(9,R.drawable.ic_code_10);
			icons.put(10,R.drawable.ic_code_11);	icons.put(11,R.drawable.ic_code_12);icons.put(12,R.drawable.ic_code_13);
		}			

	    public void onCreate(Bundle savedInstanceState) {
	    }	    

				/**
				 * 	Function used to connect reader wih target url
				 * 	@param sURL -> target url
				 * 	@return response stream, or null if the server did not answer with HTTP 200
				 * 	@throws IOException
				 */				    
		    public static InputStream  OpenHttpConnection(String sURL) throws IOException {
				// Stays null unless the server answers 200 after any redirects are followed, so
				// callers must handle a null stream.
				InputStream	stream = null;
				URL			url= new URL(sURL);
				URLConnection
				urlConnection = url.openConnection();
				
				// A URL with a non-HTTP scheme fails here, before any connection is made.
				if (!(urlConnection instanceof HttpURLConnection))
					throw new IOException("Not an HTTP connection");
				
				try{
					HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					int response = httpConn.getResponseCode();
					
					if (response == HttpURLConnection.HTTP_OK)
						stream = httpConn.getInputStream();
					else
						httpConn.disconnect();
				}

				catch (Exception ex){
					// Every failure in the block above ends up as this one IOException, and the
					// original cause is not attached.
					throw new IOException("Error connecting");            
				}
				
				return stream;
			}

	/**
	 *	Method used for contacting target server
	 */
		    public static void ContactServer(String code,String mode,String comment,Context appContext,Handler activityHandler){
	    	// Each call builds and runs a new DataLoadThread; nothing here stops two from running
	    	// at once.
	    	new DataLoadThread(code,mode,comment,activityHandler,appContext).execute();
	    }			    
}
