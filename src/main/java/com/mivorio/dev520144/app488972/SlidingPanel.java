/*
 * A LinearLayout that reads an animation duration from its XML attributes, defaulting to 300 ms,
 * and loads a fade animation. It keeps an open flag and an animation listener bound to the panel.
 * SavedState carries one int through a Parcel.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	
	private int duration = 300;
	private boolean isOpen = false;
	private Animation animation = null;
	
	Animation.AnimationListener listener = new PanelAnimationListener(this);
	
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SlidingPanel, 0, 0);
        duration = a.getInt(0, 300);
        // The TypedArray must be recycled once read. Duration is read first because the array is
        // unusable after recycling.
        a.recycle();
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

	static class SavedState extends View.BaseSavedState {
		
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();  

		int value;

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		SavedState(Parcel in) {
			super(in);
			// Reads in the same order writeToParcel writes: the superclass state, then value.
			value = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(value);
		}
	}
}
