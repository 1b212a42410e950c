/*
 * Drives playback end to end under Robolectric. Each test starts the list screen through the Host
 * and registers track URLs with ShadowMediaPlayer so they can prepare. It then taps buttons or
 * menu items, moves the seek bar or fires the audio-focus listener, and checks AudioService's
 * state, index and position. Every click is followed by host.run(), and runFor is used wherever a
 * track must prepare or reach its end, so the assertions see settled state. A source never passed
 * to playable cannot be played, and the error and end-of-list cases rely on that.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The list's buttons and the episode's play button drive AudioService, which plays
 * with MediaPlayer (Robolectric's stand-in for the decoder knows the sources registered here).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Duration in milliseconds of every registered source; the seek bar maximum and the spans that
	 * reach a track's end derive from it, e.g. LENGTH + 500 = 5500 ms passes one whole track.
	 */
	static final int LENGTH = 5000;

	final Host host = new Host();
	/**
	 * Taken from the host when the test object is built, before any screen starts; assertions read
	 * playback state directly from it rather than through the screens.
	 */
	final AudioService service = host.service(AudioService.class);

	Podcast13440 startList() {
		return host.<Podcast13440>start().get();
	}

	static void playable(String source) {
		// MediaInfo takes a LENGTH ms duration and a 200 ms preparation delay; this must run
		// before the URL is played, since an unregistered source cannot be prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(LENGTH, 200));
	}

	void click(android.app.Activity screen, int id) {
		// findViewById returns null for an id the screen lacks, so a wrong id fails here with a
		// NullPointerException; running the host afterwards lets the service react before the
		// caller asserts.
		screen.findViewById(id).performClick();
		host.run();
	}

	@Test
	public void listButtonsDriveTheService() {
		Podcast13440 list = startList();
		playable(list.playlist.getItem(0).getUrl());
		playable(list.playlist.getItem(1).getUrl());
		// Nothing has played yet, so the menu item shows a toast instead of starting the episode
		// screen.
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		assertEquals(host.app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

		click(list, R.id.play);
		// 500 ms covers the 200 ms preparation delay, so the state has reached Playing.
		host.runFor(500);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(0, service.getCurrentIndex());
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		// With track 0 current, the menu item now starts a screen whose intent carries TRACK_INDEX
		// 0; the default -1 would mean the extra was missing.
		assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
		assertEquals(1, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());

		click(list, R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		// Next, pressed while paused, moves to index 1 and starts playing it.
		click(list, R.id.next);
		host.runFor(500);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(1, service.getCurrentIndex());
		click(list, R.id.prev);
		host.runFor(500);
		assertEquals(0, service.getCurrentIndex());
		// The list screen's playlist must report the same Playing state as the service.
		assertEquals(PlayerState.Playing, list.playlist.getState());
		click(list, R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void episodePlaysSeeksAdvancesAndShowsTheError() {
		Podcast13440 list = startList();
		playable(list.playlist.getItem(0).getUrl());
		playable(list.playlist.getItem(1).getUrl());
		// Row 1 starts the episode screen; its intent is built into a real activity below so that
		// the screen binds to the running services.
		shadowOf(list.getListView()).performItemClick(1);
		host.run();
		Podcast13440_Episode episode = Robolectric.buildActivity(Podcast13440_Episode.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		host.run();

		click(episode, R.id.play);
		// 1500 ms is the 200 ms preparation plus more than 1000 ms of playback, which the progress
		// check relies on.
		host.runFor(1500);
		assertTrue(service.isPlaying() && service.isStreaming());
		assertEquals(1, service.getCurrentIndex());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		assertEquals(LENGTH, bar.getMax());
		assertTrue(bar.getProgress() >= 1000);

		// Puts the bar at 4000 ms, one second before the end, then fires the stop-tracking
		// callback that turns the drag into a seek.
		bar.setProgress(LENGTH - 1000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.run();
		assertTrue(service.getCurrentPosition() >= LENGTH - 1000);

		// The end of episode 2 moves on to episode 3 (repeat off), whose source cannot be played.
		host.runFor(1500);
		// The screen follows the service to index 2 even though that source cannot be played.
		assertEquals(2, episode.currentTrack);
		assertEquals(PlayerState.Stopped, service.getState());
		// The failure shows on both screens: the episode's status text carries the ERROR cache
		// label, and the list's title line carries the error message formatted with the failing
		// URL.
		assertEquals(CacheState.ERROR.getLabel(episode),
				((TextView) episode.findViewById(R.id.status_text)).getText().toString());
		assertEquals(host.app.getString(R.string.error_message, list.playlist.getItem(2).getUrl()),
				((TextView) list.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void aTrackEndFollowsTheRepeatMode() {
		Podcast13440 list = startList();
		for (int i = 0; i < 3; i++) {
			playable(list.playlist.getItem(i).getUrl());
		}
		// The repeat box sets "repeat the current track": episode 1 starts again.
		click(list, R.id.indicator_repeat_box);
		click(list, R.id.play);
		// All three sources are registered, so nothing fails here; LENGTH + 500 passes the first
		// track's end, and ONE_TRACK restarts it, leaving the position below half the length.
		host.runFor(LENGTH + 500);
		assertEquals(0, service.getCurrentIndex());
		assertTrue(service.isPlaying() && (service.getCurrentPosition() < LENGTH / 2));

		// Each further tap moves on from the mode in force: all tracks, then off.
		click(list, R.id.indicator_repeat_box);
		// Each tap shows a toast naming the mode it has just switched to.
		assertEquals(host.app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		click(list, R.id.indicator_repeat_box);
		assertEquals(host.app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());

		// With repeat off, the end of the last episode stops.
		shadowOf(list).clickMenuItem(R.id.repeat_mode_off);
		// playTrack jumps straight to the last index; after its end the service stays on index 2
		// and stops.
		list.playTrack(2);
		host.runFor(LENGTH + 500);
		assertEquals(2, service.getCurrentIndex());
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void focusLossPausesUntilRegainedUnlessTheUserPaused() {
		Podcast13440 list = startList();
		playable(list.playlist.getItem(0).getUrl());
		click(list, R.id.play);
		host.runFor(500);
		// The service requests focus when it starts playing; the listener of its last request is
		// taken from the shadow so focus changes can be faked.
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

		// A transient loss pauses playback, and regaining focus resumes it because the pause was
		// not the user's.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		host.run();
		assertEquals(PlayerState.Paused, service.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		host.run();
		assertEquals(PlayerState.Playing, service.getState());

		// After a user pause, regained focus must leave playback paused.
		click(list, R.id.pause);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		host.run();
		assertEquals(PlayerState.Paused, service.getState());
		click(list, R.id.stop);
		// Stopping must abandon focus with the same listener that requested it.
		assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}
}
