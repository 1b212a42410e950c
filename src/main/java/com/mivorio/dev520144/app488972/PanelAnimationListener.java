/*
 * Ties a SlidingPanel's visibility to the run of its closing animation.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener of the animation that closes a SlidingPanel: the panel shows while the animation runs
 * and is hidden once it ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {

	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	public final void onAnimationStart(Animation animation) {
		// Shown at the start so the panel stays visible while it slides.
		panel.setVisibility(View.VISIBLE);
	}

	public final void onAnimationRepeat(Animation animation) {
		// Still running: the panel stays shown.
		panel.setVisibility(View.VISIBLE);
	}

	public final void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE, so the hidden panel keeps its space in the layout.
		panel.setVisibility(View.INVISIBLE);
	}

}
