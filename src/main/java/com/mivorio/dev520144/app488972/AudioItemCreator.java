/*
 * Parcelable creator that reads an AudioItem through its Parcel constructor and allocates
 * AudioItem arrays of the given size.
 */
package com.mivorio.dev520144.app488972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AudioItem creator class to create AudioItem
 */
final class AudioItemCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		return new AudioItem(source);
	}

	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}

}
