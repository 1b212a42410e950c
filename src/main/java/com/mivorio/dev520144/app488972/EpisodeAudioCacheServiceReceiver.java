/*
 * Relays audio cache broadcasts to the episode screen it was built with. It compares the URL in
 * each broadcast with the screen's current item URL, except LOADED, which compares the cache file
 * name. Matching events update the progress bar, the status line and the cache menu items.
 * Download completion can also store the state in the cache service and start playback. The
 * receiver reads and writes the screen's fields directly.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Relays audio cache broadcasts to the episode screen. Every branch ignores events for any URL
 * other than the shown item.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
	
	public EpisodeAudioCacheServiceReceiver(Podcast13440_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * The screen whose downloadProgress, playlist, audioCacheService, audioService, handler and
	 * currentTrack fields this receiver reads and writes; it is set once in the constructor.
	 */
	final Podcast13440_Episode episode; 

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.LOADED".equals(action)) {
			String filePath = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
			// Reacts only to the cache file this screen loads and saves.
			if ((filePath != null) && filePath.equals("Podcast13440_cache.dat")) {
				// Only the menu items are refreshed; the status line is left as it was.
				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			// The length check means a broadcast with an empty URL never matches, even when the
			// current item URL is empty too.
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app488972.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// DOWNLOADED and ALREADY_IN_CACHE share this path, so a file already in the cache
			// hides the progress bar and can autoplay the same way.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				if (episode.downloadProgress == null) {
					// The progress bar is looked up once and kept in the screen's field.
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateCacheMenuItems();

				// With autoplay, PLAYING is shown and stored before the play intent. The service
				// position is stored with it when available; without an audio service only the
				// state is stored.
				if (intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false)) {
					// The intent is sent straight to AudioService with the PLAY action and no data
					// URI.
					final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setStatus(CacheState.PLAYING);

					if (fromUri != null) {
						if (episode.audioCacheService != null) {
							// The state is stored only while a playlist is loaded; without one,
							// only the screen shows the new state.
							if (episode.playlist != null) {
								int positionInTrack = -1;
								if (episode.audioService != null) {
									positionInTrack = episode.audioService.getCurrentPosition();
								}

								if (positionInTrack != -1) {
									episode.audioCacheService.putState(fromUri, positionInTrack, CacheState.PLAYING);
								} else {
									episode.audioCacheService.putStateFor(fromUri, CacheState.PLAYING);
								}
							}
						}
					}

					// Unlike the intents in startPlaying, no SEEK_TO extra is sent here.
					audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", episode.currentTrack);
					// Player type 2 is the only type the episode audio receiver applies state
					// broadcasts for, so playback started here updates this screen.
					audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);

					// Launch the audio service
					episode.launchService(audioServiceIntent);					
				} else {
					// Without autoplay, the screen shows DOWNLOADED and stores it under the same
					// position rule as above.
					episode.setStatus(CacheState.DOWNLOADED);

					if (fromUri != null) {
						if (episode.audioCacheService != null) {
							if (episode.playlist != null) {
								int positionInTrack = -1;
								if (episode.audioService != null) {
									positionInTrack = episode.audioService.getCurrentPosition();
								}

								if (positionInTrack != -1) {
									episode.audioCacheService.putState(fromUri, positionInTrack, CacheState.DOWNLOADED);
								} else {
									episode.audioCacheService.putStateFor(fromUri, CacheState.DOWNLOADED);
								}
							}
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				// With no handler, the deleted message stays until another broadcast changes the
				// status.
				if (episode.handler != null) {
					// EpisodeCacheStateRunnable runs with this receiver after 4.5 s; the deleted
					// message stays until then.
					episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
				}
				// The toast uses the episode screen as its context.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				// A cancel shows CANCELLED on the screen but stores nothing in the cache service.
				episode.setStatus(CacheState.CANCELLED);
				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR".equals(action)) {
			// Error broadcasts carry the URL under the FILE key, not FROM_URI, so the match reads
			// that key.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILE");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the ERROR state.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.setStatus(CacheState.ERROR);
				}
				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Status changes also carry the URL under the FILE key.
			String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILE");
			if ((file != null) && (file.length() > 0) && file.equals(episode.getCurrentItemUrl())) {
				String statusName = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.STATUS");
				// A broadcast without STATUS is ignored. "DOWNLOADING" becomes
				// CacheState.DOWNLOADING.
				if (statusName != null) {
					// STATUS must be an exact CacheState name, because Enum.valueOf throws
					// IllegalArgumentException otherwise.
					CacheState status = CacheState.valueOf(statusName);
					episode.setStatus(status);
					episode.updateCacheMenuItems();
				}
			}
		}
	}
}
