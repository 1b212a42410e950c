/*
 * Checks how the list screen gets its playlist and how Playlist steps between tracks. The start
 * helper clears recorded broadcasts first, so broadcasts() returns only the PlaylistManager
 * actions sent since that start, with their common prefix removed. Tests write the playlist file
 * by hand before starting: damaged, aged or current, to decide whether startup loads the file or
 * expands the playlist again. playlist() builds one three-track fixture, which the store round
 * trip and the repeat-mode rules use without any screen.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start and list (and refresh), the playlist file's round trip, and the advance and previous
 * rules of each repeat mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Name of the saved playlist in the app's files directory; tests both check it and overwrite
	 * it before a start.
	 */
	private static final String FILE = "Podcast13440_playlist.json";
	/**
	 * Prefix of every PlaylistManager broadcast action; stripping it leaves short names such as
	 * PLAYLIST_SAVED.
	 */
	private static final String BROADCAST = "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.";

	private final Host host = new Host();

	private ActivityController<Podcast13440> start() {
		// Clearing here keeps broadcasts from an earlier start in the same test out of the next
		// check.
		shadowOf(host.app).clearBroadcastIntents();
		return host.start();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			actions.add(intent.getAction().replace(BROADCAST, ""));
		}
		return actions;
	}

	private static void assertThreeRows(Podcast13440 screen) {
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is built with no recycled view, so its title must come from the expanded playlist.
		TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.row_title);
		assertEquals("Episode 3: Questions and Answers", title.getText().toString());
	}

	@Test
	public void firstStartExpandsAndSavesLaterStartLoadsRefreshExpands() {
		ActivityController<Podcast13440> first = start();
		assertThreeRows(first.get());
		// With no file yet, the manager reports that it could not load, then expands and saves;
		// containsAll checks the three actions but not their order.
		assertTrue(broadcasts().toString(), broadcasts().containsAll(java.util.Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED")));
		assertTrue(new File(host.app.getFilesDir(), FILE).exists());
		// Destroying the first screen and running the host settles its work before the second
		// start reads the saved file.
		first.pause().stop().destroy();
		host.run();

		Podcast13440 second = start().get();
		assertThreeRows(second);
		assertTrue(broadcasts().toString(), broadcasts().contains("PLAYLIST_LOADED"));
		// A fresh file is loaded as it is, without another expansion; the refresh menu item then
		// forces one.
		assertFalse(broadcasts().contains("PLAYLIST_EXPANDED"));

		shadowOf(second).clickMenuItem(R.id.refresh);
		host.run();
		assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
		assertThreeRows(second);
	}

	@Test
	public void damagedFileIsExpandedAgain() throws Exception {
		FileOutputStream out = host.app.openFileOutput(FILE, 0);
		// Valid JSON that is not a playlist is not accepted; the playlist is expanded again, and
		// the file is rewritten with three items.
		out.write("{\"not\": \"a playlist\"}".getBytes("UTF-8"));
		out.close();
		assertThreeRows(start().get());
		assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
		assertEquals(3, load().items.size());
	}

	@Test
	public void staleFileIsExpandedAgain() throws Exception {
		PlaylistStore old = new PlaylistStore(playlist());
		// Moves the save time back 25 hours (90,000,000 ms); after the start, the file holds a
		// later save time, so it was rewritten.
		old.savedTime -= 25 * 3600 * 1000L;
		DataOutputStream out = new DataOutputStream(host.app.openFileOutput(FILE, 0));
		old.write(out);
		out.close();
		assertThreeRows(start().get());
		assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
		assertTrue(load().savedTime > old.savedTime);
	}

	/** A CANCEL that comes before an EXPAND is reported once, as a cancelled expansion. */
	@Test
	public void cancelBeforeExpandIsReportedOnceAsCancelled() throws Exception {
		DataOutputStream out = new DataOutputStream(host.app.openFileOutput(FILE, 0));
		// A current file makes startup load rather than expand, so the CANCEL sent next reaches
		// the manager before the refresh's EXPAND.
		new PlaylistStore(playlist()).write(out);
		out.close();
		Podcast13440 screen = start().get();
		shadowOf(host.app).clearBroadcastIntents();
		host.app.startService(new Intent("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.CANCEL",
				null, host.app, Podcast13440_PlaylistManager.class));
		shadowOf(screen).clickMenuItem(R.id.refresh);
		host.run();
		// Exactly one ERROR broadcast is allowed, and the stored status must name the cancelled
		// expansion.
		assertEquals(broadcasts().toString(), 1, java.util.Collections.frequency(broadcasts(), "ERROR"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Podcast13440_PlaylistManager.readStatus(host.app));
	}

	@Test
	public void storeRoundTrip() throws Exception {
		Playlist saved = playlist();
		// A non-zero current index checks that the position survives a write and load, not just
		// the tracks.
		saved.setCurrentIndex(2);
		DataOutputStream out = new DataOutputStream(host.app.openFileOutput(FILE, 0));
		new PlaylistStore(saved).write(out);
		out.close();
		Playlist read = new Playlist(load(), host.app);
		assertTrue(read.hasSameContent(saved));
		assertEquals(2, read.getCurrentIndex());
		assertEquals("d3", read.getItem(2).getDescription());
		assertEquals(Podcast13440_Episode.class.getName(), read.getActivityClassName());
		// Item 1 has a path with no scheme and must be read back as local.
		assertTrue(read.getItem(1).isLocal());
	}

	@Test
	public void advanceAndPreviousFollowRepeatMode() {
		Playlist p = playlist();
		// With repeat off: AUTOMATIC on a fresh list gives 0, MANUAL gives 1 and AUTOMATIC gives
		// 2; past the last track it returns -1 while the current index stays at 2.
		assertEquals(0, p.advance(PlaylistAdvance.AUTOMATIC));
		assertEquals(1, p.advance(PlaylistAdvance.MANUAL));
		assertEquals(2, p.advance(PlaylistAdvance.AUTOMATIC));
		assertEquals(-1, p.advance(PlaylistAdvance.AUTOMATIC));
		assertEquals(2, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats index 2 on an automatic advance, but a manual one past the end still
		// gives -1.
		assertEquals(2, p.advance(PlaylistAdvance.AUTOMATIC));
		assertEquals(-1, p.advance(PlaylistAdvance.MANUAL));

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps from 2 to 0, and previous from 0 wraps back to 2.
		assertEquals(0, p.advance(PlaylistAdvance.AUTOMATIC));
		assertEquals(2, p.previous());

		p.setRepeatMode(RepeatMode.OFF);
		p.setCurrentIndex(0);
		// With repeat off, previous at index 0 stays at 0.
		assertEquals(0, p.previous());

		p.setPlayOrder(PlayOrder.SHUFFLE);
		// Twenty shuffled advances must each land on a valid index other than the current one.
		for (int i = 0; i < 20; i++) {
			int before = p.getCurrentIndex();
			int next = p.advance(PlaylistAdvance.AUTOMATIC);
			assertTrue(p.isValidIndex(next) && next != before);
		}
	}

	private PlaylistStore load() throws Exception {
		// A fresh store reads the file back, so checks see what is on disk rather than an object
		// in memory.
		PlaylistStore store = new PlaylistStore();
		store.load(host.app, FILE);
		return store;
	}

	private static Playlist playlist() {
		// One remote URL, one local path and one more remote URL, each with a title and a
		// description, plus a single activity class name for the playlist.
		return new PlaylistExpander("podcast", "Podcast")
				.addTracks(new String[] { "https://podcast.example.com/1.mp3", "/sdcard/2.mp3", "https://podcast.example.com/3.mp3" },
						new String[] { "t1", "t2", "t3" }, new String[] { "d1", "d2", "d3" },
						new String[] { Podcast13440_Episode.class.getName() })
				.build();
	}
}
