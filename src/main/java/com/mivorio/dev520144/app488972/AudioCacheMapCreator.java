/*
 * Parcelable creator that rebuilds an AudioCacheMap through its Parcel constructor and allocates
 * typed AudioCacheMap arrays.
 */
package com.mivorio.dev520144.app488972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of AudioCacheMap.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
	/**
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public final Object createFromParcel(Parcel in) {
		return new AudioCacheMap(in);
	}

	/**
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public final Object[] newArray(int size)
	{
		// The returned array holds only nulls, at the requested size.
		return new AudioCacheMap[size];
	}
}
