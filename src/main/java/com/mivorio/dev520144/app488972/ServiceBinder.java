/*
 * Wraps one service for the clients that bind to it.
 */
package com.mivorio.dev520144.app488972;

import android.app.Service;
import android.os.Binder;

/**
 * The binder the app's services hand to the screens that bind them. getService() returns the
 * service it was made for, typed as the variable or cast it is given to.
 */
public final class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	@SuppressWarnings("unchecked")
	public final <S extends Service> S getService() {
		// The cast is unchecked because of erasure, so a wrong target type fails with
		// ClassCastException at the caller's assignment, not here.
		return (S) service;
	}
}
