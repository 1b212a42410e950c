/*
 * Keeps the episode screen's play buttons, seek bar, progress timer and status in step with
 * AudioService broadcasts. State changes apply only when they concern the shown track; any other
 * state broadcast resets the controls. Positions for the shown track move the seek bar and are
 * stored in the cache service. Track changes redraw the screen, and errors mark the status while
 * the service is bound.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors AudioService broadcasts on the episode screen.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	
	public EpisodeAudioServiceReceiver(Podcast13440_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * The screen whose fields and methods this receiver drives; it is set once in the constructor.
	 */
	final Podcast13440_Episode episode;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app488972.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.STATE");
			// A broadcast without PLAYER_TYPE gives 0, so it takes the reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 0);

			// A missing CURRENT_ITEM is null and also leads to the reset branch.
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app488972.extra.CURRENT_ITEM");
			// State is applied only for player type 2 when the playlist's current index is the
			// shown track and the broadcast item matches it. Any other state broadcast resets
			// progress, shows play and stops the blink.
			if ((playerType == 2) && 
					(episode.playlist != null) && 
					(currentItem != null) && 
					(episode.playlist.getCurrentIndex() == episode.currentTrack) && 
					currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				// STATE must be an exact PlayerState name; a null or unknown name throws.
				PlayerState state = PlayerState.valueOf(stateName);

				// Only Playing shows the playing buttons; every other state shows the play button.
				episode.setPlayingButtons(state == PlayerState.Playing);

				if (state == PlayerState.Playing) {
					episode.setupSeekBar();
					// Playing stops the progress timer while Paused starts it, so the timer runs
					// only while paused.
					episode.stopProgressTimer();
					episode.setStatus(episode.getStateOrDefault(episode.getCurrentItemUrl(), CacheState.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.startProgressTimer();
					episode.setStatus(CacheState.PAUSED);
				} else if (state == PlayerState.Stopped) {
					// Stopped clears the progress, unlike Paused, which keeps it.
					episode.resetProgress();
					episode.stopProgressTimer();
					episode.setStatus(episode.getStateOrDefault(episode.getCurrentItemUrl(), CacheState.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopProgressTimer();
					if (episode.playlist != null) {
						AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
						if ((audioItem != null) && audioItem.isCacheable()) {
							// The buffering text shows only for a cacheable item that is not
							// cached yet or when there is no cache service; other items keep their
							// status.
							if ((episode.audioCacheService == null) || !episode.audioCacheService.isCached(audioItem.getUrl())) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}

				// The goto item is refreshed only when playback starts.
				if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
					// The second valueOf gives the same constant as state.
					episode.updateGotoMenuItem();
				}
			} else {
				// Runs for any mismatch, such as another player type or another track playing, so
				// this screen never shows playback that is not its own.
				episode.resetProgress();
				episode.setPlayingButtons(false);
				episode.stopProgressTimer();
			}
		} else if ("com.mivorio.dev520144.app488972.broadcast.POSITION_CHANGED".equals(action)) {
			String toUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILE");
			// The FILE extra holds the track URL, and isCurrentTrack keeps only positions for the
			// shown track.
			if (episode.isCurrentTrack(toUri)) {
				// A broadcast without SEEK_POSITION gives 0.
				int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app488972.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					// The time text is set only when the seek bar exists.
					episode.setCurrentTime(FormatUtils.formatMillis(seekPosition));
				}

				if (episode.audioCacheService != null) {
					// Position is in milliseconds and is stored so updateProgress can restore it
					// later.
					episode.audioCacheService.putInt(toUri, seekPosition);
				}
			}
		} else if ("com.mivorio.dev520144.app488972.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text changes need no update here
		} else if ("com.mivorio.dev520144.app488972.broadcast.TRACK_CHANGED".equals(action)) {
			// Update the display text
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", -1);
			// Redraws only when the index differs from the shown track.
			if (newTrackIndex != episode.currentTrack) {
				// A missing TRACK_INDEX gives -1, which differs from any shown track except -1 and
				// is passed to showTrack as it is.
				episode.showTrack(newTrackIndex);
			}

			// else: no change; don't need to do anything
		} else if ("com.mivorio.dev520144.app488972.broadcast.ERROR".equals(action)) {
			// Shown only while the service is bound.
			if (episode.audioService != null) {
				// The broadcast's message is not read here; only the ERROR state is shown.
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
