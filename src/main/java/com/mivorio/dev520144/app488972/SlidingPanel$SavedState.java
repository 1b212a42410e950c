package com.mivorio.dev520144.app488972;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();  

	int value;

	/**
	 * Constructor called from {@link #CREATOR}
	 */
	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		// Fields must be read in the same order that writeToParcel writes them, after the
		// superclass state.
		value = in.readInt();
	}

	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(value);
	}
}
