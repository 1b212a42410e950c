/*
 * Checks the list's context menu, which is opened by long-pressing a row and read back as a
 * dialog's items. Choosing an item runs the clock so the action reaches the audio service. The
 * tests then check the player state, a started share intent, and how a downloaded episode changes
 * the items offered.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The list's context menu, opened by a long press on a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ListContextMenuTest {
	/**
	 * Both are registered with ShadowMediaPlayer in start, so playing either prepares with a 60000
	 * ms duration.
	 */
	static final String EPISODE_1 = "https://podcast.example.com/episodes/episode-1.mp3";
	static final String EPISODE_2 = "https://podcast.example.com/episodes/episode-2.mp3";

	private Host host;
	private Podcast13440 list;

	@Before
	public void start() throws Exception {
		for (String url : new String[] { EPISODE_1, EPISODE_2 }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
		}
		host = new Host();
		list = host.<Podcast13440>start().get();
	}


	/** Long-presses the row; the window shows the context menu as a dialog. */
	private AlertDialog longPress(int row) {
		ListView listView = list.getListView();
		// getChildAt counts from the first row on screen, so the row must be visible.
		listView.showContextMenuForChild(listView.getChildAt(row));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static List<String> items(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		// Titles are read in order from the dialog's adapter; String.valueOf turns a null item
		// into "null".
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(String.valueOf(adapter.getItem(i)));
		}
		return titles;
	}

	private void choose(AlertDialog menu, String item) {
		// Clicks by title, then gives the chosen action 500 ms to reach the service.
		shadowOf(menu).clickOnItem(items(menu).indexOf(item));
		host.runFor(500);
	}

	@Test
	public void streamPauseAndShareFromTheContextMenu() {
		AudioService service = host.service(AudioService.class);
		AlertDialog menu = longPress(1);
		// Before any playback, row 1 offers four items.
		assertEquals(Arrays.asList("Download and play", "Download", "Stream", "Share"), items(menu));

		choose(menu, "Stream");
		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentIndex());

		menu = longPress(1);
		// Once row 1 streams, Pause, Stop and Rewind are offered for it as well.
		assertEquals(Arrays.asList("Download and play", "Download", "Stream", "Pause", "Stop", "Rewind", "Share"),
				items(menu));
		choose(menu, "Pause");
		assertTrue(service.isPaused());

		// Shares row 0 while row 1 is paused; the text is "Listening to" plus the title and the
		// URL.
		choose(longPress(0), "Share");
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Episode 1: Welcome " + EPISODE_1, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadedEpisodeOffersPlayAndDelete() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioCacheService cache = host.service(AudioCacheService.class);
		// An empty file at the path this URL would download to, recorded with its path, the cached
		// flag and the DOWNLOADED state, so the cache reports it as downloaded.
		File file = new File(cache.getDownloadPath(EPISODE_1));
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		// The local path gets its own media info, because Play is expected to open the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 10));
		cache.putString(EPISODE_1, file.getPath());
		cache.putBoolean(EPISODE_1, true);
		cache.putStateFor(EPISODE_1, CacheState.DOWNLOADED);

		AlertDialog menu = longPress(0);
		// The downloaded row offers Play and Delete download in place of the download and stream
		// items.
		assertEquals(Arrays.asList("Play", "Delete download", "Share"), items(menu));
		choose(menu, "Play");
		assertTrue(host.service(AudioService.class).isPlaying());

		choose(longPress(0), "Delete download");
		assertFalse(file.exists());
		assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());
		// After the delete, Download is offered again for the row.
		assertTrue(items(longPress(0)).contains("Download"));
	}
}
