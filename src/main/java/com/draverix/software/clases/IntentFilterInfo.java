/*
 * Holds one intent filter's component, action, priority, schema and host, and lets it travel
 * through a Parcel. CREATOR rebuilds an instance with the private constructor, which reads the
 * fields in the order writeToParcel writes them.
 */
package com.draverix.software.clases;

import android.os.Parcel;
import android.os.Parcelable;

//Description of an known intent-filter
public class IntentFilterInfo implements Parcelable {
	public ComponentInfo componentInfo;
	public String action;
	public int priority;
	public String schema;
	public String host;
	public IntentFilterInfo(ComponentInfo componentInfo,String action,int priority,String schema,String host) {
		this.componentInfo=componentInfo;
		this.action=action;
		this.priority=priority;
		this.schema=schema;
		this.host=host;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override 
	public int hashCode() { 
		// Priority is left out of the hash. A null component, action, host or schema throws
		// NullPointerException here.
		int hash = componentInfo.hashCode();
		hash = hash ^ action.hashCode();
		hash = hash ^ host.hashCode();
		hash = hash ^ schema.hashCode();
		return hash; 
	} 

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as component, then action, priority, schema and host. The Parcel constructor
		// must read in this same order.
		componentInfo.writeToParcel(dest, flags);
		dest.writeString(action);
		dest.writeInt(priority);
		dest.writeString(schema);
		dest.writeString(host);
	}
	public static final Parcelable.Creator<IntentFilterInfo> CREATOR = new Parcelable.Creator<IntentFilterInfo>() {  
	    @Override
	    public IntentFilterInfo createFromParcel(Parcel in) {
	        return new IntentFilterInfo(in);  
	    }  
  
	    @Override
	    public IntentFilterInfo[] newArray(int size) {  
	        return new IntentFilterInfo[size];  
	    }  
	};
	private IntentFilterInfo(Parcel in) {
		// The component is read first because writeToParcel writes it first.
		componentInfo = ComponentInfo.CREATOR.createFromParcel(in);
		action = in.readString();
		priority = in.readInt();
		schema = in.readString();
		host = in.readString();
	}
}
