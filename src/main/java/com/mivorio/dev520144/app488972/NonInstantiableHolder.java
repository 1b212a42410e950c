/*
 * Holds the one shared NonInstantiable, created when this class initializes.
 */
package com.mivorio.dev520144.app488972;

final class NonInstantiableHolder {
	public static final NonInstantiable instance = new NonInstantiable();
}
