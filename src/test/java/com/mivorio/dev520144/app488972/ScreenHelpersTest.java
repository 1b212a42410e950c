/*
 * Covers the helpers around the two screens: the preferences screen's play mode, the about dialog,
 * ActivityLauncher.launchByName, and FormatUtils' time and size text. Each test creates its Host
 * through startList. openEpisode then turns the list's started intent into a built Episode
 * activity and runs the host, so its services are bound before the test touches its views. Code is
 * the non-activity target for launchByName and records the activity it was run on.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Preferences, about and launching a screen by name, driven from the list screen
 * the launcher intent opens, with the services run by the Host.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
	/** A non-activity class launchByName runs through its runIntent(Activity). */
	public static final class Code {
		/**
		 * Read statically by the test; nothing resets it, so it keeps the last activity across
		 * tests.
		 */
		static Activity ranOn;

		public void runIntent(Activity activity) {
			ranOn = activity;
		}
	}

	/**
	 * Set by startList and null until a test calls it.
	 */
	private Host host;

	private Podcast13440 startList() {
		host = new Host();
		return host.<Podcast13440>start().get();
	}

	/** Taps a row; the screen it starts is built and its services are run. */
	private Podcast13440_Episode openEpisode(Podcast13440 list, int row) {
		shadowOf(list.getListView()).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The tapped row must start the episode screen and not some other class.
		assertEquals(Podcast13440_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast13440_Episode episode = Robolectric.buildActivity(Podcast13440_Episode.class, intent)
				.setup().get();
		host.run();
		return episode;
	}

	@Test
	public void preferencesPlayModeMakesSeekBarStartDownload() {
		// Storage is reported mounted before any screen starts; the final check expects the
		// download to be queued or already running.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Podcast13440 list = startList();
		shadowOf(list).clickMenuItem(R.id.preferences);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), intent.getComponent().getClassName());
		// The preferences screen is built from its intent so that play_mode can be set to DOWNLOAD
		// before the episode opens.
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, intent)
				.setup().get();
		((ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD");

		Podcast13440_Episode episode = openEpisode(list, 1);
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Releasing the seek bar in DOWNLOAD mode hands the track to AudioCacheService; the state
		// is read by URL at once, so either queued or downloading is accepted.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

		CacheState state = host.service(AudioCacheService.class).getState(episode.getCurrentItemUrl());
		assertTrue(String.valueOf(state), (state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING));
	}

	@Test
	public void aboutShowsDialogZeroOnEitherScreen() {
		Podcast13440 list = startList();
		// Expected text is the about message formatted with the app name and 1.0.
		String expected = list.getString(R.string.about_message, list.getString(R.string.app_name), "1.0");
		shadowOf(list).clickMenuItem(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(expected, shadowOf(dialog).getMessage().toString());

		Podcast13440_Episode episode = openEpisode(list, 0);
		shadowOf(episode).clickMenuItem(R.id.about);
		AlertDialog episodeDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The episode screen must open its own dialog rather than show the list's again.
		assertTrue(episodeDialog != dialog);
		assertTrue(episodeDialog.isShowing());
		assertEquals(expected, shadowOf(episodeDialog).getMessage().toString());
	}

	@Test
	public void launchByNameStartsScreenOrRunsCode() {
		Podcast13440 list = startList();
		ActivityLauncher.launchByName(list, "Podcast13440_Episode", "episode");
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast13440_Episode.class.getName(), intent.getComponent().getClassName());
		// The bare simple name resolves to the class in this package, and the intent carries
		// CLEAR_TOP.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Opened without a track index, the episode screen starts and binds its services.
		Podcast13440_Episode episode = Robolectric.buildActivity(Podcast13440_Episode.class, intent).setup().get();
		host.run();
		// Without a TRACK_INDEX extra the URL is empty, and releasing the seek bar must then not
		// throw.
		assertEquals("", episode.getCurrentItemUrl());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

		ActivityLauncher.launchByName(list, "NoSuchScreen", "missing");
		// An unknown name is logged once under the ActivityLauncher tag rather than thrown.
		assertEquals(1, ShadowLog.getLogsForTag("ActivityLauncher").size());

		// A nested class is named with $; a class that is not an Activity is run through runIntent
		// on the calling screen, and the key, prefixed with "track ", is the last entry in
		// ActivityTracker.events.
		ActivityLauncher.launchByName(list, "ScreenHelpersTest$Code", "code key");
		assertTrue(Code.ranOn == list);
		assertEquals("track code key", ActivityTracker.events.get(ActivityTracker.events.size() - 1));
	}

	@Test
	public void timesAndDownloadSizesAsTheScreensShowThem() {
		// Times truncate to whole seconds: 999 ms gives 0:00 and 65000 ms gives 1:05; 3599 s shows
		// no hour field, while 3600 s shows one.
		assertEquals("0:00", FormatUtils.formatMillis(999));
		assertEquals("1:05", FormatUtils.formatMillis(65000));
		assertEquals("59:59", FormatUtils.formatSeconds(3599));
		assertEquals("1:00:00", FormatUtils.formatSeconds(3600));
		Context context = RuntimeEnvironment.getApplication();
		String text = FormatUtils.formatProgress(context, 1000000, 3000000,
				context.getString(R.string.downloading_x_of_y_bytesize));
		// 1000000 of 3000000 bytes reads as 1 and 3 MB; the pattern also accepts trailing decimals
		// such as 1.0.
		assertTrue(text, text.matches("Downloading 1[.0]* MB of 3[.0]* MB"));
	}
}
