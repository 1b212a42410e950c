/*
 * Checks the cache map apart from the screens. It round-trips a map through a Parcel, counts the
 * state changes a listener receives, and checks the path a URL downloads to. It also feeds the
 * cache service a cache file it cannot read and checks that the load ends in an error broadcast.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache map's rules: what a parcel carries, when the listener hears, where a download goes,
 * and a damaged cache file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
	private static final String URL = "http://127.0.0.1/a/episode.mp3?x=1";

	@Test
	public void parcelCarriesEveryEntry() {
		AudioCacheMap map = new AudioCacheMap();
		// putState sets the int and the state in one call; the 1234 is read back by getInt below.
		map.putState(URL, 1234, CacheState.DOWNLOADED);
		map.putBoolean(URL, true);
		map.putString(URL, "/c/f.mp3");
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The parcel must be rewound to position 0 first, or the CREATOR would start reading at
		// the end of what writeToParcel wrote.
		AudioCache read = (AudioCache) AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals(CacheState.DOWNLOADED, read.getState(URL));
		assertTrue(read.isCached(URL) && read.getItem(URL).isCached());
		assertEquals("/c/f.mp3", read.getPath(URL));
		assertEquals(1234, read.getInt(URL));
		// A URL that was never put is not contained, even after the round trip.
		assertFalse(read.contains("http://127.0.0.1/other.mp3"));
	}

	@Test
	public void listenerHearsEachChangeOfState() {
		final List<String> heard = new ArrayList<String>();
		AudioCacheMap map = new AudioCacheMap();
		map.addListener(new CacheListener() {
			public void onStateChanged(String key, CacheState state) {
				heard.add(state.name());
			}
		});
		// putInt changes no state, so the listener hears nothing from this call.
		map.putInt(URL, 5);
		map.putStateFor(URL, CacheState.QUEUED);
		// Putting the same state a second time is not reported, which is why QUEUED appears only
		// once in the expected list.
		map.putStateFor(URL, CacheState.QUEUED);
		map.putState(URL, 9, CacheState.PLAYING);
		assertEquals("[QUEUED, PLAYING]", heard.toString());
		// putState's int replaces the 5 put before it.
		assertEquals(9, map.getInt(URL));
	}

	@Test
	public void downloadGoesIntoTheCacheDirectoryUnderADistinctName() {
		AudioCacheMap map = new AudioCacheMap();
		String path = map.getDownloadPath(URL);
		assertTrue(path, path.startsWith(map.getDirectory() + "/") && path.endsWith(".mp3"));
		// Two URLs that differ only in a directory get different paths, so files of the same name
		// do not share one download path.
		assertNotEquals(path, map.getDownloadPath("http://127.0.0.1/b/episode.mp3?x=1"));
	}

	@Test
	public void damagedCacheFileEndsInError() throws Exception {
		Host host = new Host();
		OutputStream out = host.app.openFileOutput("Podcast13440_cache.dat", 0);
		// These bytes stand in place of a readable cache map under the name the service is asked
		// to load.
		out.write(new byte[] { 0, 0, 0, 3, 1 });
		out.close();
		host.service(AudioCacheService.class).requestLoad("Podcast13440_cache.dat");
		host.run();
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		assertTrue(actions.toString(), actions.contains("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR"));
		assertFalse(actions.contains("com.mivorio.dev520144.app488972.AudioCache.broadcast.LOADED"));
		// The loading flag is cleared even though the load failed.
		assertFalse(host.service(AudioCacheService.class).loading);
	}
}
