/*
 * Opens the second row's episode screen with a simulated player and drives it through the same
 * Host as the list tests. After each click the clock is advanced so the audio service and the
 * screen exchange their updates. Checks then read both the service's state and the texts and
 * visibility of the screen's views. A second test injects a cache error for the shown episode.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The episode screen, opened by tapping a row of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
	private Host host;
	private AudioService service;
	private Podcast13440_Episode episode;

	@Before
	public void openSecondEpisode() throws Exception {
		// Only the second episode gets media info. Its 60000 ms duration is where the seek bar
		// maximum of 60000 and the total time "1:00" below come from.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ListContextMenuTest.EPISODE_2),
				new ShadowMediaPlayer.MediaInfo(60000, 10));
		host = new Host();
		service = host.service(AudioService.class);
		Podcast13440 list = host.<Podcast13440>start().get();
		// Row 1 is the second episode; the screen is then built from the intent the list started.
		shadowOf(list.getListView()).performItemClick(1);
		host.run();
		Intent intent = shadowOf(list).getNextStartedActivity();
		episode = Robolectric.buildActivity(Podcast13440_Episode.class, intent).setup().get();
		host.run();
	}

	private String text(int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return episode.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void playPauseSeekAndMenus() {
		assertEquals("Episode 2: Getting Started", text(R.id.title_text));
		// Index 1 is shown counted from 1, out of the playlist's three tracks.
		assertEquals("2 of 3", text(R.id.track_text));
		assertEquals("A sample episode about the first steps.", text(R.id.description_text));

		episode.findViewById(R.id.play).performClick();
		// 1500 ms in 100 ms steps give the player time to prepare and the screen time to show the
		// playing status.
		host.runFor(1500);
		assertTrue(service.isPlaying());
		assertEquals(1, service.getCurrentIndex());
		assertEquals("Playing", text(R.id.status_text));
		// Play and pause swap visibility, so exactly one of the two buttons is shown.
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		assertEquals(60000, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
		assertEquals("1:00", text(R.id.time_total));

		episode.findViewById(R.id.pause).performClick();
		host.runFor(500);
		assertTrue(service.isPaused());
		assertEquals("Paused", text(R.id.status_text));
		assertTrue(shown(R.id.play) && !shown(R.id.pause));

		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The drag is replayed as the bar's listener sees it: start tracking, progress set to
		// 30000, then stop. After that the service must stand at 30000 ms.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(30000);
		drag.onStopTrackingTouch(bar);
		host.run();
		assertEquals(30000, service.getCurrentPosition());

		episode.findViewById(R.id.buttons).showContextMenu();
		// Opening the menu from the buttons area lists the items offered for this paused, streamed
		// episode.
		assertEquals(Arrays.asList("Download and play", "Download", "Stop", "Rewind"),
				ListContextMenuTest.items((AlertDialog) ShadowDialog.getLatestDialog()));

		shadowOf(episode).clickMenuItem(R.id.rewind);
		host.run();
		// Rewind goes back to 0 ms, and the current time reads "0:00".
		assertEquals(0, service.getCurrentPosition());
		assertEquals("0:00", text(R.id.time_current));
		shadowOf(episode).clickMenuItem(R.id.stop);
		host.run();
		assertTrue(service.isStopped());
		// The preferences item only starts PodcastPreferences, which is checked through the next
		// started activity.
		shadowOf(episode).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	/** The cache service names the failed file under FILE (AudioCacheService.broadcastErrorMessage). */
	@Test
	public void cacheErrorForTheShownEpisodeIsShown() {
		// The error names the episode this screen shows, so its status line takes the message.
		host.service(AudioCacheService.class).broadcastErrorMessage(ListContextMenuTest.EPISODE_2, "disk full");
		host.run();
		assertEquals("Error: disk full", text(R.id.status_text));
	}
}
