package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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
        // Index 0 of Styleables.SlidingPanel. When the attribute is absent, 300 is used.
        duration = a.getInt(0, 300);
        // After recycle the TypedArray must not be read, so every attribute is read before this
        // line.
        a.recycle();
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String message = "SlidingPanel construct isOpen: " + isOpen;
    }
}
