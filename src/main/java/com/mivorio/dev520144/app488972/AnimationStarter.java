/*
 * Runnable that starts a given animation on a view held only weakly, so a queued task does not
 * keep the view alive.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		View view = (View) viewRef.get();
		Animation anim = animation;
		// Does nothing if the view was collected, the animation is null, or the view is GONE.
		if ((view != null) && (anim != null) && (view.getVisibility() != View.GONE)) {
			view.startAnimation(anim);
		}
	}

}
