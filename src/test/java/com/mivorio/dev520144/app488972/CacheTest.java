/*
 * Drives real downloads through the screens and the cache service. A local HTTP server started per
 * test serves fixed bytes, a 404, an HTML content type, or a body held back by a latch. Each test
 * plays the whole loop: a user action, host.run to deliver the started services and worker
 * threads, then checks on the cache state, the files and the text the episode's status line
 * showed. The playlist file is written before any screen starts, so the list opens with the four
 * rows.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The download cache and its persistence, and the download items of the list's context menu,
 * against the test's own HTTP server on 127.0.0.1. Rows: 0 a file, 1 a 404, 2 an
 * HTML page, 3 a file that stalls after its first 1000 bytes until released.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * Filled from Random seeded with 1 in serve, so every run serves the same 20000 bytes and a
	 * download can be compared byte for byte.
	 */
	private static final byte[] BODY = new byte[20000];
	/**
	 * Holds /slow.mp3 after its first 1000 bytes. It is counted down by the cancel test or by
	 * stop, and the handler gives up waiting after 10 seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Every text the watched status line took, in order; tests read the last entry as the current
	 * status.
	 */
	private final List<String> shown = new ArrayList<String>();
	/**
	 * The persistence test replaces this with a fresh Host, whose services start empty and must
	 * load what was saved to files.
	 */
	private Host host = new Host();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Downloads need mounted external storage; downloadIsRefusedWithoutStorage sets it back to
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new java.util.Random(1).nextBytes(BODY);
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			if (path.equals("/missing.mp3")) {
				// A length of -1 sends no body.
				x.sendResponseHeaders(404, -1);
			} else {
				x.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
				// Every 200 response declares the full 20000 bytes, the HTML page and the stalled
				// file included.
				x.sendResponseHeaders(200, BODY.length);
				OutputStream out = x.getResponseBody();
				// The first 1000 bytes are flushed before any wait, so a client of /slow.mp3 has
				// started receiving while the rest is held.
				out.write(BODY, 0, 1000);
				out.flush();
				if (path.equals("/slow.mp3")) {
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// An interrupted handler returns without writing the rest or closing the
						// exchange.
						return;
					}
				}
				out.write(BODY, 1000, BODY.length - 1000);
			}
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Four rows in the order url() maps them, each opening Podcast13440_Episode when tapped.
		Playlist playlist = new PlaylistExpander("podcast", "Podcast")
				.addTracks(new String[] { url(0), url(1), url(2), url(3) }, new String[] { "a", "b", "c", "d" }, null,
						new String[] { Podcast13440_Episode.class.getName() })
				.build();
		DataOutputStream out = new DataOutputStream(host.app.openFileOutput("Podcast13440_playlist.json", 0));
		new PlaylistStore(playlist).write(out);
		out.close();
	}

	@After
	public void stop() {
		// Counting down before stopping lets a handler still waiting on /slow.mp3 return at once
		// instead of holding stop for up to 10 seconds.
		release.countDown();
		server.stop(0);
	}

	private String url(int row) {
		// The index is the row, so this order must match the tracks built in serve.
		return base + new String[] { "/ep.mp3", "/missing.mp3", "/page.mp3", "/slow.mp3" }[row];
	}

	private ActivityController<Podcast13440> startList() {
		return host.start();
	}

	/** Taps the row; records every text the episode's status line shows. */
	private ActivityController<Podcast13440_Episode> openEpisode(Podcast13440 list, int row) {
		// Robolectric launches no activity by itself, so the episode screen is built from the
		// intent the list started.
		shadowOf(list.getListView()).performItemClick(row);
		ActivityController<Podcast13440_Episode> episode = Robolectric
				.buildActivity(Podcast13440_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
		host.run();
		((TextView) episode.get().findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		return episode;
	}

	private AudioCacheService cache() {
		return host.service(AudioCacheService.class);
	}

	/** Hands the next started intent to FileDownloader without waiting for its worker. */
	private void deliverToDownloader() {
		// Fails if any other service was started first, since only the next started intent is
		// checked.
		Intent intent = shadowOf(host.app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), intent.getComponent().getClassName());
		// Calling onStartCommand directly skips the worker idling that host.run does, so the test
		// keeps control while the download is still going.
		host.service(FileDownloader.class).onStartCommand(intent, 0, 1000);
	}

	@Test
	public void downloadFromEpisodeShowsProgressAndDeleteRemovesTheFile() throws Exception {
		Podcast13440 list = startList().get();
		// Another episode plays all along: this one's status stays its own.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(2)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		list.playTrack(2);
		host.run();
		Podcast13440_Episode episode = openEpisode(list, 0).get();
		shadowOf(episode).clickMenuItem(R.id.download);
		host.run();
		// getPath gives where the download was stored, which must lie inside the cache directory.
		File file = new File(cache().getPath(url(0)));
		assertTrue(file.getPath().startsWith(cache().getDirectory()));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		// The progress text expected at the end: 20000 of 20000 bytes, formatted with the app's
		// own string.
		String progress = FormatUtils.formatProgress(episode, BODY.length, BODY.length,
				episode.getString(R.string.downloading_x_of_y_bytesize));
		assertTrue(shown.toString(), shown.contains(CacheState.DOWNLOADING.getLabel(episode)) && shown.contains(progress));
		// After the progress texts, the last status shown must be the downloaded label.
		assertEquals(CacheState.DOWNLOADED.getLabel(episode), shown.get(shown.size() - 1));
		// The downloaded episode offers delete, as the cache's news and the menu's preparation set it.
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		episode.updateCacheMenuItems();
		assertTrue(menu.findItem(R.id.delete).isVisible());
		// A fresh menu, so the visibility checked next comes from onPrepareOptionsMenu alone and
		// not from the call above.
		menu = new ContextMenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		episode.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.delete).isVisible());

		// A download with overwrite fetches the file again.
		Files.write(file.toPath(), new byte[1]);
		cache().download(url(0), true, false);
		host.run();
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

		shadowOf(episode).clickMenuItem(R.id.delete);
		host.run();
		assertFalse(file.exists());
		assertFalse(cache().isCached(url(0)));
		assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(episode.getString(R.string.status_deleted), shown.get(shown.size() - 1));
		// After 4.5 seconds, advanced 100 ms at a time with deliveries in between, the deleted
		// status has been cleared to an empty text.
		host.runFor(4500);
		assertEquals("", shown.get(shown.size() - 1));
	}

	@Test
	public void downloadAndPlayFromListPlaysTheLocalFile() {
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		Podcast13440 list = startList().get();
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// The menu is built for position 0 with no target view.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		MenuItem downloadAndPlay = null;
		for (int i = 0; i < menu.size(); i++) {
			// Keeps the last item in group 11. If no item matches, null is passed on and the
			// selection below fails.
			downloadAndPlay = menu.getItem(i).getGroupId() == 11 ? menu.getItem(i) : downloadAndPlay;
		}
		list.onContextItemSelected(downloadAndPlay);
		host.run();
		String path = cache().getPath(url(0));
		assertTrue(new File(path).exists());
		// The last source prepared must be the local file, not url(0).
		assertEquals(DataSource.toDataSource(path), played.get(played.size() - 1));
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		Podcast13440_Episode episode = openEpisode(startList().get(), 3).get();
		shadowOf(episode).clickMenuItem(R.id.download);
		deliverToDownloader();
		// Polls up to 500 times 10 ms, about 5 seconds, for the downloader's thread to report
		// DOWNLOADING. The main looper is idled each time so what that thread posts is delivered.
		for (int i = 0; i < 500 && cache().getState(url(3)) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The cancel is sent while the server still holds back the rest of the body.
		shadowOf(episode).clickMenuItem(R.id.cancel_download);
		deliverToDownloader();
		// The stall is released only after the cancel was delivered, so the worker's read can
		// return and the worker finish with the cancel already queued.
		release.countDown();
		host.run();
		assertEquals(CacheState.CANCELLED, cache().getState(url(3)));
		assertEquals(CacheState.CANCELLED.getLabel(episode), shown.get(shown.size() - 1));
		assertFalse(new File(cache().getDownloadPath(url(3))).exists());
		// Neither the final file nor a ".part" file may remain after the cancel.
		assertFalse(new File(cache().getDownloadPath(url(3)) + ".part").exists());
	}

	@Test
	public void failingDownloadsEndInErrorWithTheirMessage() {
		ActivityController<Podcast13440> list = startList();
		// Indexed by row minus 1: row 1 is the 404, and row 2 is the page refused for its
		// text/html content type.
		String[] messages = { "404 Not Found", host.app.getString(R.string.error_unacceptable_mime_type, "text/html") };
		for (int row = 1; row <= 2; row++) {
			Podcast13440_Episode episode = openEpisode(list.get(), row).get();
			shadowOf(episode).clickMenuItem(R.id.download);
			host.run();
			assertEquals(CacheState.ERROR, cache().getState(url(row)));
			// The status line shows the message wrapped in the error_message string.
			assertTrue(shown.toString(), shown.contains(episode.getString(R.string.error_message, messages[row - 1])));
			assertEquals(messages[row - 1], ShadowToast.getTextOfLatestToast());
			assertFalse(new File(cache().getDownloadPath(url(row))).exists());
		}
	}

	@Test
	public void downloadIsRefusedWithoutStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("play_mode", "DOWNLOAD").commit();
		Podcast13440_Episode episode = openEpisode(startList().get(), 0).get();
		// The item with id 15 is chosen directly as a RoboMenuItem, without any menu being built.
		episode.onContextItemSelected(new RoboMenuItem(15));
		assertEquals(episode.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
		// The refused download leaves the URL without any state.
		assertEquals(CacheState.NONE, cache().getState(url(0)));
	}

	@Test
	public void cacheMapIsSavedAndLoadedAndAVanishedFileIsNotCached() throws Exception {
		ActivityController<Podcast13440> list = startList();
		ActivityController<Podcast13440_Episode> episode = openEpisode(list.get(), 0);
		shadowOf(episode.get()).clickMenuItem(R.id.download);
		host.run();
		// Destroying both screens, then running the host, lets the cache service write its file
		// before the checks below.
		episode.pause().stop().destroy();
		list.pause().stop().destroy();
		host.run();
		assertTrue(cache().isCached(url(0)));
		assertTrue(new File(host.app.getFilesDir(), "Podcast13440_cache.dat").exists());
		// The downloaded file is removed so the reload below must notice it is gone.
		assertTrue(new File(cache().getPath(url(0))).delete());

		// A fresh Host creates new services whose state starts empty; only the files written above
		// carry over.
		host = new Host();
		// The cache may load before the playlist does; coming back to the list syncs again.
		startList().pause().stop().restart().start().resume();
		host.run();
		assertEquals(CacheState.DOWNLOADED, cache().getState(url(0)));
		// The state comes back as DOWNLOADED from the saved map, but the entry no longer counts as
		// cached because its file is missing.
		assertFalse(cache().isCached(url(0)));
	}
}
