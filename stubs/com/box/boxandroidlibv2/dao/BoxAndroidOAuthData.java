// Stand-in for the Box Android SDK OAuth data (not the real library): holds an access token; Parcelable so it
// can travel in an Intent.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.IAuthData;

public class BoxAndroidOAuthData implements IAuthData, Parcelable {
	public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>() {
		@Override
		public BoxAndroidOAuthData createFromParcel(Parcel in) {
			return new BoxAndroidOAuthData(in.readString());
		}

		@Override
		public BoxAndroidOAuthData[] newArray(int size) {
			return new BoxAndroidOAuthData[size];
		}
	};

	private final String accessToken;

	public BoxAndroidOAuthData(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
	}
}
