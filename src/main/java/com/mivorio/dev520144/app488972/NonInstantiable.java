package com.mivorio.dev520144.app488972;

public final class NonInstantiable {
	private NonInstantiable() {
	}

	/**
	 * Package-private route to the private constructor; the byte argument is ignored.
	 */
	NonInstantiable(byte unused) {
		this();
	}
}
