/*
 * Downloads comments from a web service and stores them in the local Comment table as an
 * AsyncTask. The request carries the mode, a comment, a code (or, in readAll mode, the saved
 * lastBaseLoad value) and the device product name. The whole response is read into one string and
 * parsed as JSON, and each entry of its "other" array becomes a row. Progress goes to the handler:
 * arg1 holds the index and arg2 the entry count every tenth entry, and a final message with arg1 =
 * -10000 ends every path that sends a message.
 */
package com.draverix.software.threads;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draverix.software.CoreApplication;
import com.draverix.software.clases.DBHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoadThread extends AsyncTask
{
	Context context;
	Handler mHandler;
	/**
	 * Sent as the data parameter and used to choose which Comment rows are replaced; in readAll
	 * mode it holds the saved lastBaseLoad value as text.
	 */
	String code;
	String mode;
	String comment;
	public DataLoadThread(String code, String mode, String comment, Handler mHandler, Context context)
	{
		// Reads the largest comment time stored by an earlier readAll load, defaulting to 0 on a
		// first run.
		int base = CoreApplication.preferences.getInt("lastBaseLoad", 0);
		code = mode == "readAll" ? base + "" : code + "";
		this.code = code;
		this.mode = mode;
		this.comment = comment;
		this.context = context;
		this.mHandler = mHandler;
	}
	
	/**
	 * Runs the whole load on the task's worker thread and returns null, because results reach the
	 * caller only through the handler.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		run();
		return null;
	}
	public void run()
	{
		// The comment, code and product name are URL-encoded with the platform default encoding;
		// the mode is appended unencoded.
		String url = "http://codes.example/android/SecretCodesRevealer/code.php?mode=" + this.mode + "&coment=" + URLEncoder.encode(this.comment) + "&data=" + URLEncoder.encode(this.code) + "&device=" + URLEncoder.encode(Build.PRODUCT);
		Log.i("URL", url);
		BufferedReader reader = null;
		try {
			InputStream ins = CoreApplication.OpenHttpConnection(url);
			reader = new BufferedReader(new InputStreamReader(ins));
		} catch (Exception e1) {
			// Only non-empty exception messages are logged.
			String m = e1.getMessage();
			if(m != null && m.length() > 0)
				Log.i("URL", e1.getMessage());
			try{
				// arg1 = -10000 tells the handler that loading has ended
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -10000;
				mHandler.sendMessage(msg);
				return;
			}catch(Exception ee){}
		}
		// Joins the lines with no separator; line breaks between JSON tokens carry no meaning, so
		// parsing is unaffected.
		String str = "";
		try{
			String line = reader.readLine();
			while(line != null)
			{
				str += line;
				line = reader.readLine();
			}
			reader.close();
		}catch(Exception ee)
		{
			Log.i("URL", ee.getMessage());
			Message msg = mHandler.obtainMessage();
			msg.arg1 = -10000;
			mHandler.sendMessage(msg);
			return;
		}
		JSONObject jobject = null;
		SQLiteDatabase db = null;
		
		try{
				jobject = new JSONObject(str);
				JSONArray other = jobject.getJSONArray("other");
				DBHelper dbHelper = new DBHelper(context);
				db = dbHelper.getWritableDatabase();
				// Clears this code's existing comments before inserting the fresh list, so
				// repeated loads do not duplicate rows.
				db.delete("Comment", "code = ?", new String[]{this.code});
				// Starts from the saved time, so a load with nothing newer keeps it.
				int lastTime = CoreApplication.preferences.getInt("lastBaseLoad", 0);
				for(int i = 0; i < other.length(); i++)
				{
					ContentValues cv = new ContentValues();
					cv.put("code", other.getJSONObject(i).getString("code"));
					cv.put("comment", other.getJSONObject(i).getString("coment"));
					cv.put("device", other.getJSONObject(i).getString("device"));
					// Keeps the largest time seen, e.g. a saved value of 100 and entries with
					// times 90, 150 and 120 leave lastTime at 150; a non-numeric time throws into
					// the catch below.
					if(lastTime < Integer.parseInt(other.getJSONObject(i).getString("time")))
					{
						lastTime = Integer.parseInt(other.getJSONObject(i).getString("time"));
					}
					db.insert("Comment", null, cv);	
					
					// Reports progress on the first entry and every tenth after it: for 25
					// entries, messages go at i = 0, 10 and 20, each with arg2 = 25.
					if(i % 10 == 0)
					{
						try{
							Message msg = mHandler.obtainMessage();
							msg.arg1 = i;
							msg.arg2 = other.length();
							mHandler.sendMessage(msg);
						}catch(Exception ee){}
					}
				}
				db.close();
				if(this.mode == "readAll")
				{
					SharedPreferences.Editor e = CoreApplication.preferences.edit();
					e.putInt("lastBaseLoad", lastTime);
					e.commit();
				}
								
		}catch(Exception ee)
		{
			// No transaction wraps the inserts, so rows written before a failure stay, and
			// lastBaseLoad is left unchanged.
			if(db != null && db.isOpen()){db.close();}
			try{
				Log.i("URL", ee.getMessage());
				Message msg = mHandler.obtainMessage();
				msg.arg1 = -10000;
				mHandler.sendMessage(msg);
				return;
			}catch(Exception eee){}
		}
		// Success ends with the same -10000 message as the failure paths.
		try{
			Message msg = mHandler.obtainMessage();
			msg.arg1 = -10000;
			mHandler.sendMessage(msg);
		}catch(Exception ee){}
		return;
	}
}
