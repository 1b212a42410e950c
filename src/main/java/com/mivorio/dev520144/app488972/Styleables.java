/*
 * Holds attribute arrays in the form obtainStyledAttributes takes; the indexes documented here
 * must follow each array's order.
 */
package com.mivorio.dev520144.app488972;

/**
 * Attribute sets read by the project's own views.
 */
final class Styleables {

	/**
	 * Attributes of SlidingPanel. Index 0: android:duration, the panel's animation time in
	 * milliseconds.
	 */
	static final int[] SlidingPanel = { android.R.attr.duration };

	private Styleables() {
	}

}
