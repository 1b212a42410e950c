package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Claims focus at all times and ignores losses of view and window focus. Behaviour that depends on
 * focus therefore keeps running when another view or window takes focus.
 */
public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// This tells the TextView that it does have focus,
	// regardless of what really happened:
	@Override
	public boolean isFocused() {
		return true;
	}

	// If the TextView gained focus,
	// then pass on that information.
	// Otherwise don't let the TextView know.

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	// If the window reports that it gained focus,
	// pass on that information.
	// Otherwise don't let the TextView know.

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
