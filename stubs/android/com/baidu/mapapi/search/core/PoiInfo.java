// Stand-in for the Baidu search SDK's PoiInfo: one place in a search answer. Parcelable, since the
// code hands lists of them to another screen.
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {

	public String uid;
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only uid, name, address, phoneNum and location travel in the parcel, unlike the SDK's
	 * PoiInfo, which also carries fields such as city.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uid);
		out.writeString(name);
		out.writeString(address);
		out.writeString(phoneNum);
		out.writeInt(location != null ? 1 : 0);
		if (location != null) {
			out.writeDouble(location.latitude);
			out.writeDouble(location.longitude);
		}
	}

	public static final Parcelable.Creator<PoiInfo> CREATOR = new Parcelable.Creator<PoiInfo>() {
		@Override
		public PoiInfo createFromParcel(Parcel in) {
			PoiInfo info = new PoiInfo();
			info.uid = in.readString();
			info.name = in.readString();
			info.address = in.readString();
			info.phoneNum = in.readString();
			if (in.readInt() == 1) {
				info.location = new LatLng(in.readDouble(), in.readDouble());
			}
			return info;
		}

		@Override
		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}
	};
}
