/*
 * BaseHandler that opts out of everything: it is disabled, handles no activity, view or group, and
 * reports a mode and priority of zero. Callers asking whether it applies therefore always get
 * false.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpHandler extends BaseHandler {
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean isHandled(Activity activity) {
		return false;
	}

	@Override
	protected final boolean isViewHandled(Activity activity, View actionbarTitleLayout) {
		return false;
	}

	@Override
	public final boolean isGroupHandled(Activity activity, ViewGroup parent, LayoutCallback group) {
		return false;
	}

	@Override
	protected final int getMode() {
		return 0;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}
}
