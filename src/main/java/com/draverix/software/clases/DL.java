/*
 * Collects debug lines in a static list. Flush writes every collected line, each ended by CRLF, to
 * SCRLog.log on external storage, but only while CoreApplication.Debug_on is set. The list is
 * never cleared, so each flush rewrites the whole file with all lines so far.
 */
package com.draverix.software.clases;

import android.os.Environment;
import android.util.Log;

import com.draverix.software.CoreApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class DL {//Debug log class
	public static List<String> log;
	public static void Log(String data) {
		// The list is created on the first Log or Flush call.
		if(log==null) log=new ArrayList<String>();
		log.add(data);		
	}
	public static void Flush() {
		if(log==null) log=new ArrayList<String>();
		try {
			if(CoreApplication.Debug_on) {
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/SCRLog.log");
				file.createNewFile();
				Log.i("file",file.getPath());
				// Without append mode, the stream truncates the file on opening.
				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter ows = new OutputStreamWriter(fOut);
				int i;
				for(i=0;i<log.size();i++) {
					ows.write(log.get(i)+"\r\n");
				}
				ows.flush();
				ows.close();
			}
		} catch (Exception ex) {
			// Write failures are only printed, and the lines stay in the list.
			ex.printStackTrace();
		} 
	}
}
