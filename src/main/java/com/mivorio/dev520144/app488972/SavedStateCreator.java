/*
 * Lets a Parcel rebuild SlidingPanel.SavedState objects, singly or as arrays, when the framework
 * restores state.
 */
package com.mivorio.dev520144.app488972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of SlidingPanel.SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel in) {
		// Recreates a saved panel state from a parcel.
		return new SlidingPanel.SavedState(in);
	}

	public final Object[] newArray(int size) {
		// Only the array is allocated; all elements are null.
		return new SlidingPanel.SavedState[size];
	}

}
