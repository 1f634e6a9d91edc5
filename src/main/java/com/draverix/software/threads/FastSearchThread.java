/*
 * Reads intent filters through ReceiverReader, then rebuilds the Code table from the filters whose
 * action is SECRET_CODE. Progress goes to the handler as a percentage in arg1: the scan fills 0 to
 * 50 through the listener callback, the database pass fills 50 to 100, and a last message with
 * arg1 = -10000 marks the end. Each message's obj is a searching label followed by zero to three
 * dots that cycle with the shared counter k.
 */
package com.draverix.software.threads;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.draverix.software.R;
import com.draverix.software.clases.DBHelper;
import com.draverix.software.clases.IntentFilterInfo;
import com.draverix.software.clases.ReceiverReader;

import java.util.ArrayList;

public class FastSearchThread extends Thread
{
	public ArrayAdapter<String> ad = null;
	Handler mHandler;
	Context context;
	/**
	 * Written both by the listener callback and by the database loop; k serves only to animate the
	 * dots.
	 */
	int total;
	int k;
	public FastSearchThread(Handler mHandler, Context context)
	{		
		this.mHandler = mHandler;
		this.context = context;
	}
	@Override
	public void run() {
		
		this.total = 0;
		this.k = 0;
		ReceiverReader receiverReader = new ReceiverReader(context, new ReceiverReader.OnLoadProgressListener() {	
			
			@Override
			public void onProgress(ArrayList<IntentFilterInfo> currentState, float percentage) {
				Message msg = mHandler.obtainMessage();
				// Maps the scan onto the first half of the bar, e.g. a percentage of 0.5 gives
				// arg1 = 25.
				total = Math.round(50f*percentage);
				msg.arg1 = total;
				k++;
				// k % 4 picks the dot count: k = 1 gives one dot, 2 gives two, 3 gives three and 4
				// gives none.
				msg.obj = context.getString(R.string.searching_1) + (k%4 == 1 ? "." : (k%4 == 2 ? ".." : (k%4 == 3 ? "..." : "")));
				mHandler.sendMessage(msg);
			}
		});
		
		
		// Resets the counter before load() runs the callbacks.
		this.k = 0;

		ArrayList<IntentFilterInfo> ifilters = receiverReader.load();
		
		DBHelper dbHelper = new DBHelper(context);
		Boolean opened = false;
		SQLiteDatabase db = null;
		// retry until the database can be opened
		while(opened == false)
		{
			opened = true;
			try{
			db = dbHelper.getWritableDatabase();
			}catch(Exception ee)
			{
				opened = false;
			}
		}
		// A where clause of "1" matches every row, so the table ends up holding only this scan's
		// results.
		db.delete("Code", "1", null);
		for(int i = 0; i < ifilters.size(); i++)
		{
			IntentFilterInfo ifilter = ifilters.get(i);
			if(ifilter.action.equals("android.provider.Telephony.SECRET_CODE")){
				ContentValues cv = new ContentValues();
				cv.put("code", ifilter.host);
				// Falls back to the component name when the component has no label.
				cv.put("name", ifilter.componentInfo.componentLabel == null ? ifilter.componentInfo.componentName : ifilter.componentInfo.componentLabel);
				cv.put("schema", ifilter.schema);
				db.insert("Code", null, cv);				
			}
			Message msg = mHandler.obtainMessage();
			// Maps the database pass onto the second half, e.g. i = 5 of 10 filters gives 5 / 10 *
			// 50 + 50 = 75, and the last index, i = 9, gives 95.
			total = Math.round(i*1f/ifilters.size()*50f + 50f);
			msg.arg1 = total;
			k++;
			msg.obj = context.getString(R.string.searching_1) + (k%4 == 1 ? "." : (k%4 == 2 ? ".." : (k%4 == 3 ? "..." : "")));
			mHandler.sendMessage(msg);
		}
		db.close();
		
		Message msg = mHandler.obtainMessage();
		// -10000 tells the handler that the search has finished.
		total = -10000;
		msg.arg1 = total;
		k++;
		msg.obj = context.getString(R.string.searching_2) + (k%4 == 1 ? "." : (k%4 == 2 ? ".." : (k%4 == 3 ? "..." : "")));
		mHandler.sendMessage(msg);		
	}
}
