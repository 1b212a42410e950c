/*
 * Final class whose only constructor is package-private, so code outside this package cannot
 * create it.
 */
package com.mivorio.dev520144.app488972;

public final class NonInstantiable {
	NonInstantiable() {
	}
}
