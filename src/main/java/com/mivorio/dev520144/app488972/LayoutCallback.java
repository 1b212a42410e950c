/*
 * Callback that hands a handler's finished view back for a content layout.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;

/**
 * Given with a content layout to a handler: the handler that claims the layout hands its view back
 * here, and the Dispatcher adds it to the layout.
 */
public interface LayoutCallback {
	void onViewReady(View view);
}
