/*
 * Walks every installed package, opens its binary manifest through a package context, and turns
 * each receiver's intent-filter into IntentFilterInfo rows, one per action and data pair. load
 * drives the loop over packages and reports progress after each one. read is a small state machine
 * over the XML events. Between start and end tags it carries the current receiver, the filter
 * priority, the actions and the data. A package whose context or manifest cannot be opened is
 * logged and skipped, and the scan goes on.
 */
package com.draverix.software.clases;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the compiled manifest of every installed package and lists the intent-filters of its
 * receivers: one IntentFilterInfo per action and data element of each filter.
 */
public class ReceiverReader {
	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/**
	 * Called once per package on the loading thread. It receives the live result list, not a copy,
	 * and the fraction of packages done so far.
	 */
	public interface OnLoadProgressListener {
		void onProgress(ArrayList<IntentFilterInfo> currentState, float percentage);
	}

	Context context;
	OnLoadProgressListener listener;
	public ReceiverReader(Context context, OnLoadProgressListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public ArrayList<IntentFilterInfo> load() {
		ArrayList<IntentFilterInfo> result = new ArrayList<IntentFilterInfo>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packages.size(); i++) {
			String pkg = packages.get(i).packageName;
			DL.Log("package " + pkg);
			try {
				// Opening the package context or its manifest can throw for some packages. The
				// outer catch turns that into a log line so one unreadable package does not end
				// the scan.
				Context pkgContext = context.createPackageContext(pkg, 0);
				XmlResourceParser parser = pkgContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
				// The inner try makes sure the parser is closed even when read throws part-way
				// through a manifest.
				try {
					read(pkg, pkgContext.getResources(), parser, result);
				} finally {
					parser.close();
				}
			} catch(Exception e) {
				DL.Log("  not read: " + e);
			}
			// Progress is reported for skipped packages too. With 4 packages the calls report
			// 0.25, 0.5, 0.75 and 1.0, and when no packages are installed the listener is never
			// called.
			listener.onProgress(result, (i + 1f) / packages.size());
		}
		return result;
	}

	private void read(String pkg, Resources res, XmlResourceParser parser, ArrayList<IntentFilterInfo> result) throws Exception {
		// receiver is non-null only between a receiver start tag and its end tag. Because of the
		// receiver != null checks, filter tags inside activities or services are ignored.
		ComponentInfo receiver = null;
		int priority = 0;
		ArrayList<String> actions = new ArrayList<String>();
		ArrayList<String[]> data = new ArrayList<String[]>();
		for(int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String tag = parser.getName();
			if(event == XmlPullParser.START_TAG) {
				if(tag.equals("receiver")) {
					String name = parser.getAttributeValue(ANDROID, "name");
					// Relative names are made absolute. In package com.a, .Foo becomes com.a.Foo,
					// a bare Foo also becomes com.a.Foo, and a name containing a dot elsewhere is
					// kept as written.
					if(name.startsWith(".")) name = pkg + name;
					else if(name.indexOf('.') < 0) name = pkg + "." + name;
					int labelId = parser.getAttributeResourceValue(ANDROID, "label", 0);
					// A label given as a resource reference is resolved through the package's own
					// resources. Otherwise the raw attribute text is used, which is null when the
					// receiver has no label.
					String label = labelId != 0 ? res.getString(labelId) : parser.getAttributeValue(ANDROID, "label");
					receiver = new ComponentInfo(pkg + "/" + name, label);
					DL.Log("  receiver " + receiver.componentName + (label == null ? "" : " (" + label + ")"));
				} else if(receiver != null && tag.equals("intent-filter")) {
					// Each intent-filter start resets the priority and both lists, so the actions
					// and data of one filter never carry into the next.
					priority = parser.getAttributeIntValue(ANDROID, "priority", 0);
					actions.clear();
					data.clear();
				} else if(receiver != null && tag.equals("action")) {
					actions.add(parser.getAttributeValue(ANDROID, "name"));
				} else if(receiver != null && tag.equals("data")) {
					// Each data element becomes a {scheme, host} pair, and either part is null
					// when its attribute is missing.
					data.add(new String[]{parser.getAttributeValue(ANDROID, "scheme"), parser.getAttributeValue(ANDROID, "host")});
				}
			} else if(event == XmlPullParser.END_TAG) {
				if(tag.equals("receiver")) {
					receiver = null;
				} else if(receiver != null && tag.equals("intent-filter")) {
					// A filter yields the cross product of its actions and data elements. Two
					// actions with three data elements give six rows, and a filter with no data
					// element gives none.
					for(String action : actions) {
						for(String[] d : data) {
							result.add(new IntentFilterInfo(receiver, action, priority, d[0], d[1]));
							DL.Log("    " + action + " " + d[0] + "://" + d[1] + " priority " + priority);
						}
					}
				}
			}
		}
	}
}
