/*
 * Stateless checks the player uses before network or cache work.
 */
package com.mivorio.dev520144.app488972;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static checks of the network and of the external storage that holds the audio cache.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * Returns true when some network interface other than loopback is up. The callers pass no
	 * context, so the interfaces themselves are asked.
	 */
	public static boolean isOnline() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when there are no interfaces, which counts as
			// offline.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				// The first interface that is up and not loopback decides. A SocketException from
				// any interface ends the whole check with false.
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			// No interface can be read: offline.
		}
		return false;
	}

	/**
	 * Returns true when the external storage, where the cache directory lies, is mounted for
	 * writing.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
