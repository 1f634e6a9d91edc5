/*
 * Holds a receiver's name as package/class together with its label. It writes both fields to a
 * Parcel and rebuilds an equal object from one.
 */
package com.draverix.software.clases;

import android.os.Parcel;
import android.os.Parcelable;

//Description of a component that declares an intent-filter
public class ComponentInfo implements Parcelable {
	public String componentName;	//	package/class
	public String componentLabel;	//	label, or null when the component has none
	public ComponentInfo(String componentName,String componentLabel) {
		this.componentName=componentName;
		this.componentLabel=componentLabel;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The name is written first and the label second, and createFromParcel reads them back in
		// that same order, so the two methods must change together.
		dest.writeString(componentName);
		dest.writeString(componentLabel);
	}
	public static final Parcelable.Creator<ComponentInfo> CREATOR = new Parcelable.Creator<ComponentInfo>() {
	    @Override
	    public ComponentInfo createFromParcel(Parcel in) {
	        // Java evaluates arguments left to right, so the first readString gives the name and
	        // the second gives the label.
	        return new ComponentInfo(in.readString(), in.readString());
	    }

	    @Override
	    public ComponentInfo[] newArray(int size) {
	        return new ComponentInfo[size];
	    }
	};
}
