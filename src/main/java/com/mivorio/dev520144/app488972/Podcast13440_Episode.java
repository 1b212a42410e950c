/*
 * Shows one podcast episode from the current playlist and controls its playback and offline
 * caching through two bound services: one plays audio, the other downloads episodes and keeps a
 * state and a seek position for each URL. onStart fetches the playlist, shows the track chosen by
 * saved state or the launching intent, binds both services and registers broadcast receivers.
 * onStop saves the cache, unbinds and unregisters, so the service references are usable only
 * between those calls and stay null until a connection callback fires. showTrack fills the views
 * for currentTrack, which most other methods read through getCurrentItemUrl. Buttons, context
 * menu, options menu and seek bar all route into startPlaying, pauseIfPlaying or cache service
 * calls, and playback commands reach the audio service as intents.
 */
package com.mivorio.dev520144.app488972;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast13440_Episode extends SherlockActivity {
	
	/**
	 * Static, so every instance shares it; it gates the download context entries and, in
	 * onPrepareOptionsMenu, all three cache menu items.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Supplies the list style passed to the action bar theme in onCreate.
	 */
	private static PreferenceHelper preferenceHelper = new PreferenceHelper();

	/**
	 * Set only while bound, from onServiceConnected until onStop or a disconnect; every use has to
	 * tolerate null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Fetched from the playlist manager in onStart or onNewIntent; while it is null, showTrack
	 * does nothing.
	 */
	Playlist playlist;

	/**
	 * References from the last inflated options menu; null before onCreateOptionsMenu runs, which
	 * is why each updater checks them.
	 */
	private MenuItem gotoMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelMenuItem;
	private MenuItem deleteMenuItem;

	SeekBar seekBar;
	ProgressBar downloadProgress;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * -1 means not resolved yet. onCreate fills it from ThemeHelper.getThemeStyle, and a negative
	 * result makes the title fall back to the app name.
	 */
	int themeStyle = -1;
	/**
	 * Index into playlist of the shown episode, -1 while none is shown; showTrack sets it only for
	 * an existing item, and it is saved under the key Track.
	 */
	int currentTrack = -1;

	private TextView statusText;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of filling its intent.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Only a default; onStart replaces it with the stored preference on every start.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	private ImageView backgroundImage;

	/**
	 * audioBound flips in the connection callbacks, while audioBindRequested marks a bindService
	 * call that may not have connected yet, so onStart does not bind twice and onStop still
	 * unbinds a pending connection.
	 */
	boolean audioBound;
	private boolean audioBindRequested;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to the app's ServiceBinder; the seek bar refresh waits until here
			// because setupSeekBar does nothing without audioService.
			audioService = ((ServiceBinder) service).getService();
			audioBound    = true;

			setupSeekBar();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag and the reference are cleared; audioBindRequested stays set, so
			// onStart does not bind again and onStop still unbinds.
			audioBound = false;
			audioService = null;
		}
	};

	private EpisodeAudioServiceReceiver audioServiceReceiver;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheBound = true;
			audioCacheService = ((ServiceBinder) service).getService();

			// Load the audio cache
			if (audioCacheService != null) {
				// Cache states and positions are reloaded from this file on every connection;
				// onStop saves to the same name.
				audioCacheService.loadCache("Podcast13440_cache.dat");
			}

			// Menu visibility depends on cache state, so it can only be worked out once the
			// service is here.
			updateCacheMenuItems();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCacheService = null;
		}
	};
	
	private EpisodeAudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Same bound/requested pair as for the audio service, applied to the cache service.
	 */
	boolean cacheBound;
	private boolean cacheBindRequested;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes STREAM regardless of the preferred playMode, so an uncached cacheable episode
			// streams instead of being downloaded first.
			startPlaying(PlayMode.STREAM);
			ActivityTracker.trackEvent("Podcast Episode", "Play", "Podcast13440");
		}
	};
	
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pauseIfPlaying();
		}
	};
	
	final SeekBar getSeekBar() {
		// Lazy lookup; onStop nulls seekBar, so the next call finds the view again.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Returns the cache service's state for the URL unless that state is NONE or the service is
	 * unbound, in which case defaultState is returned; for a playing track a cached DOWNLOADED is
	 * kept, but NONE becomes PLAYING.
	 */
	final CacheState getStateOrDefault(String fromUri, CacheState defaultState) {
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getState(fromUri);
		}
		return state == CacheState.NONE ? defaultState : state;
	}

	/**
	 * Renders the item at trackIndex, then syncs status, progress, duration, menus and buttons
	 * with both services. An index with no item, or a null playlist, leaves the screen and
	 * currentTrack unchanged.
	 */
	final void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);

			if (track != null) {
				// Set first, because getCurrentItemUrl, the menu updaters and the player state
				// checks below all read currentTrack.
				currentTrack = trackIndex;

				String title = track.getTitle();
				String description = track.getDescription();
				String date = "";

				// A missing or empty date hides the date row; a date that fails to parse is shown
				// as raw text.
				if (track.getDate() != null && track.getDate().length() > 0) {
					Date trackDate = DateParser.parse(track.getDate());
					Date now = new Date();
					if (trackDate != null) {
						// Relative span from now, with minute resolution and abbreviated units and
						// month names.
						date = DateUtils.getRelativeTimeSpanString(trackDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = track.getDate();
					}
				}

				TextView textView; 

				textView = (TextView) findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}

				textView = (TextView) findViewById(R.id.track_text);
				if ((currentTrack == -1) || (playlist == null)) {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					// Indexes are zero-based, so index 2 in a 5-item playlist reads as 3 of 5.
					String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				}

				textView = (TextView) findViewById(R.id.date_text);
				if ((date == null) || (date.length() <= 0)) {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (textView != null) {
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				}

				textView = (TextView) findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					}
					else {
						textView.setText(getString(R.string.no_description));
					}
				}

				String album = "";
				TextView headingView = (TextView) findViewById(R.id.artist_heading);
				View view = findViewById(R.id.artist_line);
				textView = (TextView) findViewById(R.id.artist_text);
				if ((album == null) || (album.length() <= 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText("");
						textView.setVisibility(View.VISIBLE);
					}
				}

				updateStatus(track.getUrl());
				updateProgress(track.getUrl());

				// Durations are in seconds but the bar works in milliseconds: 90 seconds gives a
				// max of 90000, the same unit as the positions formatted with formatMillis
				// elsewhere.
				if (track.getDuration() > 0) {
					setTotalTime(FormatUtils.formatSeconds(track.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(track.getDuration() * 1000);
					}
				}

				updateGotoMenuItem();
				updateCacheMenuItems();

				// Without a bound audio service the buttons and status are left alone;
				// onServiceConnected later calls setupSeekBar.
				if (audioService != null) {
					setPlayingButtons(audioService.isPlaying());

					PlayerState state = audioService.getState();

					// The blink timer runs only while paused, so it is stopped for every other
					// player state.
					if (state == PlayerState.Playing) {
						setupSeekBar();
						stopProgressTimer();
						setStatus(getStateOrDefault(getCurrentItemUrl(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						startProgressTimer();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopProgressTimer();
						setStatus(getStateOrDefault(getCurrentItemUrl(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						stopProgressTimer();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							// Buffering is shown only for a cacheable episode not yet in the
							// cache, as a cached one plays from storage.
							if ((currentItem != null) && currentItem.isCacheable()) {
								if ((audioCacheService == null) || !audioCacheService.isCached(currentItem.getUrl())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// themeStyle is resolved in onCreate before any showTrack call there or in
				// onStart.
				String playlistSource = "Podcast (" + ThemeHelper.getThemeName(this, themeStyle) + ")"; 
				ActivityTracker.trackEvent(playlistSource, "Show Track", title);
			}				
		}
	}

	/**
	 * startService makes the service a started service apart from this binding, so playback can
	 * outlive the unbind in onStop. When already bound no new onServiceConnected will arrive, so
	 * the seek bar is refreshed here directly.
	 */
	void launchService(Intent audioServiceIntent) {
		startService(audioServiceIntent);

		if (!audioBound) {
			audioBindRequested = true;
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			setupSeekBar();
		}
	}
	
	/**
	 * Adds an entry only when no item with that id exists, so an id is never listed twice when
	 * several branches ask for it.
	 */
	private static void addMenuItem(ContextMenu menu, int menuItemId, int stringId) {
		android.view.MenuItem menuItem = menu.findItem(menuItemId);
		if (menuItem == null) {
			menu.add(0, menuItemId, 0, stringId);
		}
	}

	void setStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY blank the status line; every other state shows its label.
			if ((state == CacheState.STOPPED) || (state == CacheState.READY)) {
				statusText.setText("");
			}
			else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Picks how to play the shown track: local or embedded items play at once; cacheable non-live
	 * items play from the cache when stored, otherwise stream in STREAM mode or are queued for
	 * download with autoplay in the other mode. Other items, and any track playlist.canPlay
	 * rejects, do nothing. The bar position goes out as SEEK_TO and is stored under the URL.
	 */
	private void startPlaying(PlayMode playMode) {
		if ((playlist != null) && playlist.canPlay(currentTrack)) {
			AudioItem currentItem;

			// The playlist is handed over and the player reset before the PLAY intent is sent,
			// whose TRACK_INDEX counts within this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoAdvance(true);
			}

			currentItem = playlist.getItem(currentTrack);
			if (currentItem != null) {
				if (currentItem.isLocal() || currentItem.isEmbedded()) {
					final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", currentTrack);
					audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.SEEK_TO", seekTo);

					if (audioCacheService != null) {
						// Stores the resume position under the URL before the service is launched.
						audioCacheService.putInt(currentItem.getUrl(), seekTo);
					}

					setStatus(CacheState.PLAYING);

					// Launch the audio service
					launchService(audioServiceIntent);
				} 
				else if (!currentItem.isLiveStream() && currentItem.isCacheable()) {
					// Make sure the cache service is bound
					if (audioCacheService != null) {
						// Needs the cache service to choose between cached play, streaming and
						// download; without it only a toast appears.
						if (audioCacheService.isCached(currentItem.getUrl())) {
							final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", currentTrack);
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.SEEK_TO", seekTo);

							audioCacheService.putInt(currentItem.getUrl(), seekTo);

							// If the service is already streaming this same URL the status stays
							// STREAMING, otherwise PLAYING.
							if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
								setStatus(CacheState.STREAMING);
							} else {
								setStatus(CacheState.PLAYING);
							}
							
							// Launch the audio service
							launchService(audioServiceIntent);
						}
						else if (playMode == PlayMode.STREAM) {
							// Stream the track
							final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", currentTrack);
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.SEEK_TO", seekTo);

							audioCacheService.putInt(currentItem.getUrl(), seekTo);
							
							// Mirror case: if the service already plays this URL from local
							// storage the status says PLAYING, otherwise STREAMING.
							if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
								setStatus(CacheState.PLAYING);
							} else {
								setStatus(CacheState.STREAMING);
							}	

							// Launch the audio service
							launchService(audioServiceIntent);
						}
						else if (canDownload(currentItem.getUrl())) {
							// Reached only outside STREAM mode for an uncached item whose cache
							// state allows a new download; a queued, downloading or downloaded
							// item does nothing here.
							String mediaFile = currentItem.getUrl();
							if ((mediaFile != null) && (mediaFile.length() > 0)) {
								if (NetworkUtils.isStorageAvailable()) {
									// Stores the bar position under the URL before queuing, as the
									// other branches do before launching.
									audioCacheService.putInt(currentItem.getUrl(), getSeekPosition());
									// Starts an asynchronous download into the local cache, with autoplay
									if (!audioCacheService.download(mediaFile, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and the whole buttons area gets the matching
	 * listener, so tapping it pauses while playing and plays otherwise.
	 */
	final void setPlayingButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		// Optionally set the onClick handler for the button area instead
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a cache service; otherwise true for every state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, so NONE, PAUSED or STREAMING allow a download.
	 */
	private boolean canDownload(String fromUri) {
		boolean canDownload = false;

		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fromUri);
			if ((state != CacheState.QUEUED) && 
					(state != CacheState.DOWNLOADING) && 
					(state != CacheState.DOWNLOADED) && 
					(state != CacheState.PLAYING)) {
				canDownload = true;
			}
		}

		return canDownload;
	}

	private boolean isPlayingFromPlaylist() {
		// Checks only that the service holds this playlist, not which track or whether it plays;
		// isCurrentTrackPlaying adds the index check.
		return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
	}

	/**
	 * True only for QUEUED or DOWNLOADING, the states for which the cancel entry is offered.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		boolean queued = false;

		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fromUri);
			if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING)) {
				queued = true;
			}
		}

		return queued;
	}

	/**
	 * Blink task wrapped in RepeatingTask; startProgressTimer and stopProgressTimer drive its
	 * handler, task, delay and running fields directly.
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new Runnable() {
		@Override
		public void run() {
			// Blink the current time while paused
			if (currentTimeView != null) {
				currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}); 

	final Handler handler = new Handler();

	/**
	 * The visibility the next blink of the current time applies.
	 */
	boolean timeVisible;

	/**
	 * Pauses the shown track while it plays and plays it otherwise, as the buttons do.
	 */
	final void togglePlayback() {
		// isCurrentTrackPlaying is checked first, so audioService is non-null by the time
		// isPlaying is called.
		if (isCurrentTrackPlaying() && audioService.isPlaying()) {
			pauseClickListener.onClick(null);
		}
		else {
			playClickListener.onClick(null);
		}
	}

	/**
	 * Shows the play button, the blinking current time and the PAUSED status.
	 */
	final void showPausedState() {
		setPlayingButtons(false);
		startProgressTimer();
		setStatus(CacheState.PAUSED);
	}

	/**
	 * Refreshes the seek bar, time, buttons and cache menu items of the shown track.
	 */
	final void updateViews() {
		setupSeekBar();
		updateCacheMenuItems();
	}

	boolean isCurrentTrackPlaying() {
		if (audioService != null) {
			// Requires the service to hold this playlist and sit at the shown index; the play
			// state is not checked, so a paused or stopped player still counts.
			if ((playlist != null) && playlist.matches(audioService.getPlaylist()) && (audioService.getCurrentIndex() == currentTrack)) {
				return true;
			}
		}

		return false;
	}

	final boolean isCurrentTrack(String toUri) {
		// A null or empty URL never matches, so an empty result from getCurrentItemUrl cannot
		// match anything.
		return (toUri != null) && (toUri.length() > 0) && toUri.equals(getCurrentItemUrl());
	}

	final void pauseIfPlaying() {
		// Acts only when the service is on the shown track, so pausing here never stops another
		// episode.
		if (isCurrentTrackPlaying()) {
			if (audioCacheService != null) {
				// Marks the URL PAUSED in the cache before the PAUSE intent goes out, so state
				// reads right after already see PAUSED.
				audioCacheService.putStateFor(getCurrentItemUrl(), CacheState.PAUSED);
			}
			final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(audioServiceIntent);
		}
	}

	final void setStatusMessage(String statusMessage)
	{
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(statusMessage);
		}
	}

	/**
	 * Returns the bar progress in milliseconds, or 0 when the bar view is missing; this is the
	 * SEEK_TO value sent with each PLAY intent.
	 */
	private int getSeekPosition() {
		int seekTo = 0;

		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		}

		return seekTo;
	}

	final void updateStatus(String fromUri) {
		// Without a cache service the status line keeps its text.
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fromUri);
			setStatus(state);
		}
	}

	/**
	 * Returns "" without a playlist or without an item at currentTrack (-1 when no track index was
	 * given).
	 */
	final String getCurrentItemUrl() {
		AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
		return (item != null) ? item.getUrl() : "";
	}

	final void updateProgress(String fromUri) {
		int seekTo;

		if (audioCacheService != null) {
			// Only a positive stored position is applied; 0 leaves the bar where it is.
			seekTo = audioCacheService.getInt(fromUri);
			if ((seekTo > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(seekTo);
				setCurrentTime(FormatUtils.formatMillis(seekTo));
			}
		}
	}

	final void updateGotoMenuItem() {
		if (gotoMenuItem != null) {
			boolean gotoMenuItemVisible = gotoMenuItem.isVisible();
			// Shown only while the service plays this playlist and the playlist's current index is
			// a different track than the one on screen, offering a jump to it.
			boolean showGotoMenuItem = ((audioService != null) &&
					(currentTrack != -1) &&
					isPlayingFromPlaylist() &&
					((playlist != null) && (playlist.getCurrentIndex() != currentTrack)));

			// Invalidates only on a change, so repeated calls do not rebuild the menu.
			if (gotoMenuItemVisible != showGotoMenuItem) {
				gotoMenuItem.setVisible(showGotoMenuItem);
				invalidateOptionsMenu();
			}
		}
	}

	private TextView totalTimeView;
	
	/**
	 * Sets the text as given; callers pass seconds or milliseconds already formatted for their
	 * source.
	 */
	private void setTotalTime(String txtLength) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(txtLength);
		}
	}

	final void updateCacheMenuItems() {
		boolean invalidateOptions = false;

		if ((audioCacheService != null) && (playlist != null)) {
			String currentItemUrl = getCurrentItemUrl();

			AudioItem item = playlist.getItem(currentTrack);
			// isValid means cacheable and not yet cached; download and cancel need it, while
			// delete needs the opposite, a cacheable item already in the cache.
			boolean isValid = (item != null) && item.isCacheable() && !audioCacheService.isCached(currentItemUrl);

			if (downloadMenuItem != null) {
				boolean downloadMenuItemVisible = downloadMenuItem.isVisible();
				boolean showDownloadMenuItem = isValid && canDownload(currentItemUrl);

				if (downloadMenuItemVisible != showDownloadMenuItem) {
					downloadMenuItem.setVisible(showDownloadMenuItem);
					invalidateOptions = true;
				}
			}

			if (cancelMenuItem != null) {
				boolean cancelMenuItemVisible = cancelMenuItem.isVisible();
				boolean showCancelMenuItem = isValid && (audioCacheService != null) ? (audioCacheService.getState(currentItemUrl) == CacheState.DOWNLOADING) : false;

				if (cancelMenuItemVisible != showCancelMenuItem) {
					cancelMenuItem.setVisible(showCancelMenuItem);
					invalidateOptions = true;
				}
			}

			if (deleteMenuItem != null) {
				boolean deleteMenuItemVisible = deleteMenuItem.isVisible();
				boolean showDeleteMenuItem = false;
				// Same isCached condition as onPrepareOptionsMenu and context item 19.
				if ((item != null) && item.isCacheable() && audioCacheService.isCached(getCurrentItemUrl())) {
					showDeleteMenuItem = true;
				}

				if (deleteMenuItemVisible != showDeleteMenuItem) {
					deleteMenuItem.setVisible(showDeleteMenuItem);
					invalidateOptions = true;
				}
			}
		}
		else { // No cache service or playlist - hide the cache menu items
			if ((downloadMenuItem != null) && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				invalidateOptions = true;
			}

			if ((cancelMenuItem != null) && cancelMenuItem.isVisible()) {
				cancelMenuItem.setVisible(false);
				invalidateOptions = true;
			}

			if ((deleteMenuItem != null) && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				invalidateOptions = true;
			}
		}

		// All checks feed one flag, so the menu is invalidated at most once per call.
		if (invalidateOptions) {
			invalidateOptionsMenu();
		}
	}

	TextView currentTimeView;
	
	final void setCurrentTime(String txtCurrentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(txtCurrentTime);
		}
	}

	/**
	 * Polls the service once a second, moving the bar and time label to the current position, and
	 * reposts itself only while playing, so the loop ends by itself after a pause or stop. It also
	 * ends when the service or bar is gone, as after onStop.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int seekTo = 0;
			if ((audioService != null) && (seekBar != null)) {
				seekTo = audioService.getCurrentPosition();
				seekBar.setProgress(seekTo);

				setCurrentTime(FormatUtils.formatMillis(seekTo));

				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		// Used when the player reports Stopped, so both the bar and the label return to zero.
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the bar up again, since onStop clears it. When the service is prepared and on
	 * the shown track, max, position and total time come from the service and polling starts;
	 * otherwise the bar shows the resume position the cache holds for the URL. The listener and
	 * buttons are set last.
	 */
	final void setupSeekBar() {
		boolean playing;
		int seekTo;
		AudioItem currentItem = null;

		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if ((seekBar != null) && (audioService != null)) {
			// Same test as isCurrentTrackPlaying: this playlist and this index, whatever the play
			// state.
			playing =  ((playlist != null) && playlist.matches(audioService.getPlaylist()) && (audioService.getCurrentIndex() == currentTrack));

			if (audioService.isPrepared() && playing) {
				seekBar.setMax(audioService.getDuration());

				seekTo = audioService.getCurrentPosition();
				if (seekTo > 0) {
					seekBar.setProgress(seekTo);
					setCurrentTime(FormatUtils.formatMillis(seekTo));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				// Polling starts only while playing; progressRunnable stops itself in any other
				// state.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				if (playlist != null) {
					currentItem = playlist.getItem(currentTrack);
				}
				if ((audioCacheService != null) && (currentItem != null)) {
					seekTo = audioCacheService.getInt(currentItem.getUrl());
					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						setCurrentTime(FormatUtils.formatMillis(seekTo));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}

			// Only the release of a drag acts, so the service seeks once per gesture instead of on
			// every progress change.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekTo(seekBar.getProgress());
				}

				private void seekTo(int seekBarPosition) {
					// When the service is already on this track it seeks in place and the new
					// position is stored; the buttons then follow the service's play state.
					if (isPlayingFromPlaylist() && (audioService.getCurrentIndex() == currentTrack)) {
						audioService.seekTo(seekBarPosition);
						if (audioCacheService != null) {
							audioCacheService.putInt(getCurrentItemUrl(), seekBarPosition);
						}
						if (audioService != null) {
							setPlayingButtons(audioService.isPlaying());
						}
					}
					else { // Start playing
						// Otherwise the position is stored and playback of the shown track starts;
						// startPlaying reads the same bar progress as SEEK_TO.
						String currentFileUrl = getCurrentItemUrl();
						if (audioCacheService != null) {
							audioCacheService.putInt(currentFileUrl, seekBarPosition);
						}
						startPlaying(playMode);
					}
				}
			});

			// The pause button appears only when the service is playing and on this track.
			setPlayingButtons(audioService.isPlaying() && playing);
		}
	}

	final void startProgressTimer() {
		if (progressTimer != null) {
			// The running flag keeps a second post from being queued while one is pending; the
			// first blink comes after the timer's delay.
			if (!progressTimer.running) {
				progressTimer.handler.postDelayed(progressTimer.task, progressTimer.delay);
				progressTimer.running = true;	
			}
		}
	}

	final void stopProgressTimer() {
		if (progressTimer != null) {
			// Acts only once currentTimeView has been looked up; pending blinks are then removed
			// and the time is left visible.
			if (currentTimeView != null) {
				progressTimer.handler.removeCallbacks(progressTimer.task);
				progressTimer.running = false;
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the dispatcher before finishing instead of using the default back handling.
		Dispatcher.notifyBackPressed(this);

		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;

		// Ids 11 to 19 are the context entries added in onCreateContextMenu.
		switch (menuItem.getItemId()) {
		// 11 downloads with autoplay and 12 without; when the cache service is unbound the same
		// request goes out as a DOWNLOAD intent carrying FROM_URI and AUTOPLAY extras.
		case 11:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentItemUrl(), false, true);
			}
			else { // No direct reference to the service - post a download request instead
				final Intent audioCacheServiceIntent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", getCurrentItemUrl());
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", true);
				startService(audioCacheServiceIntent);
			}
			ActivityTracker.trackEvent("Podcast Episode", "Play", "Podcast13440");
			break;
		case 12:
			if (audioCacheService != null) {			
				audioCacheService.download(getCurrentItemUrl(), false, false);
			}
			else {
				final Intent audioCacheServiceIntent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", getCurrentItemUrl());
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);
				startService(audioCacheServiceIntent);
			}
			break;
		// Cancel needs the bound service; there is no intent fallback.
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentItemUrl());
			}
			break;
		// 14 always streams, while 15 uses the play mode read from preferences.
		case 14:
			startPlaying(PlayMode.STREAM);
			ActivityTracker.trackEvent("Podcast Episode", "Play", "Podcast13440");
			break;
		case 15:
			startPlaying(playMode);
			ActivityTracker.trackEvent("Podcast Episode", "Play", "Podcast13440");
			break;
		case 16:
			if (isCurrentTrackPlaying()) {
				pauseIfPlaying();
			}
			break;
		// Stops whenever the service holds this playlist, even when it is on another track.
		case 17:
			if (isPlayingFromPlaylist()) {
				final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(audioServiceIntent);
			}
			break;
		// Rewinds the service and clears the stored position of the playlist's current item, which
		// may differ from the shown track; the bar resets only when the shown track is the one in
		// the service.
		case 18:
			if (isPlayingFromPlaylist()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUrl(), 0);
					}
				}

				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		// Delete falls back to a DELETE intent with FROM_URI when the cache service is unbound.
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentItemUrl());
			}
			else {
				final Intent audioCacheServiceIntent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", getCurrentItemUrl());
				startService(audioCacheServiceIntent);
			}
			break;
		default:
			handled = super.onContextItemSelected(menuItem);
			break;
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13440);

		ActivityTracker.trackCreate(this);

		// Adjust the status text color if it can be parsed 
		TextView textView;
		textView = (TextView) findViewById(R.id.status_text);

		if (textView != null) { 
			try {
				String colorAsHexString = "#bebebe";

				// A 3- or 4-digit shorthand would be doubled digit by digit, so #abc becomes
				// #aabbcc, a form Color.parseColor accepts; the 7-character value here passes
				// through unchanged.
				if (colorAsHexString.charAt(0) == '#') {
					switch (colorAsHexString.length()) {
					case 4:
					case 5:
						String expandedCode = "#";
						for (int i = 1; i < colorAsHexString.length(); i++) {
							char current = colorAsHexString.charAt(i);
							expandedCode += current;
							expandedCode += current;
						}
						colorAsHexString = expandedCode;
						break;
					}
				}

				// parseColor throws IllegalArgumentException on an invalid value, which the catch
				// below ignores, leaving the layout's text color.
				int statusColor = Color.parseColor(colorAsHexString);
				textView.setTextColor(statusColor);
			} 
			catch (IllegalArgumentException exception) {
			}
		}

		// Set up the play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the whole buttons area all open the same context menu on long press.
			registerForContextMenu(playButton);
		}

		// Set up the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		// Register the whole buttons area to show the context menu
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Resolved once; the -1 sentinel is replaced on the first create.
		if (themeStyle == -1) {
			themeStyle = ThemeHelper.getThemeStyle(this, "com.mivorio.dev520144.app488972.Podcast13440");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {			
			ThemeHelper.applyActionBarStyle(actionBar, true, preferenceHelper.getListStyle(this, "list"));

			if (themeStyle >= 0) {
				actionBar.setTitle(ThemeHelper.getThemeName(this, themeStyle));
			}
			else {
				actionBar.setTitle(getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadInto(backgroundImage, getResources(), R.drawable.podcast13440_background_image);
		}

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null){
			// Restores the index saved in onSaveInstanceState; onStart shows it once the playlist
			// is loaded.
			currentTrack = savedInstanceState.getInt("Track");

			if ((playlist != null) && (currentTrack != -1)) {
				showTrack(currentTrack);
			}
		}

		if ((playlist != null) && (currentTrack == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13440_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}		
		}

		Dispatcher.notifyCreate(this);

		// Set the volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu for the shown track from cache and player state; only the header
	 * is added unless the cache service is bound and a playlist is loaded.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null) {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					boolean validItem = (currentItem != null) && currentItem.isCacheable() && !audioCacheService.isCached(getCurrentItemUrl());

					// Cacheable episodes not yet cached get download, cancel and stream entries;
					// cached or non-cacheable ones get play instead.
					if (validItem) {
						if (downloadsEnabled && canDownload(getCurrentItemUrl())) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
						if (isQueuedOrDownloading(getCurrentItemUrl())) {
							addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
						}

						String currentTrackUrl = getCurrentItemUrl();
						// Streaming is offered only when the URL is in none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED, for example NONE or QUEUED.
						boolean stream = ((audioCacheService != null) &&
								(audioCacheService.getState(currentTrackUrl) != CacheState.STREAMING) &&
								(audioCacheService.getState(currentTrackUrl) != CacheState.DOWNLOADING) &&
								(audioCacheService.getState(currentTrackUrl) != CacheState.DOWNLOADED) &&
								(audioCacheService.getState(currentTrackUrl) != CacheState.PLAYING) &&
								(audioCacheService.getState(currentTrackUrl) != CacheState.PAUSED));

						if (stream) {
							addMenuItem(menu, 14, R.string.audio_context_menu_stream);
						}

						// Pause for a track that is playing, stop for one that is playing or
						// paused.
						if ((isCurrentTrackPlaying() && audioService.isPlaying())) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else {
						if (audioService != null) {
							if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
								addMenuItem(menu, 15, R.string.audio_context_menu_play);
							}
							if (isCurrentTrackPlaying() && audioService.isPlaying()) {
								addMenuItem(menu, 16, R.string.audio_context_menu_pause);
							}
							if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
								addMenuItem(menu, 17, R.string.audio_context_menu_stop);
							}
						}
						else {
							// With no audio service isCurrentTrackPlaying is false, so the first
							// operand is true and play is always offered.
							if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
								addMenuItem(menu, 15, R.string.audio_context_menu_play);
							}
						}
					}

					// Rewind is listed once the bar has moved past 0.
					if ((seekBar != null) && (seekBar.getProgress() > 0)) {
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
					}

					if (audioCacheService.isCached(getCurrentItemUrl())) {
						addMenuItem(menu, 19, R.string.audio_context_menu_delete);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			// Dialog id 0 is built by DialogHelper and dismissed again in onPrepareDialog.
			dialog = DialogHelper.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps these items so the update methods can toggle them outside the menu callbacks.
		gotoMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					
					String sharedText = "";
					String title = getTitle().toString();

					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(currentTrack);

						if (currentItem != null) {
							String description = currentItem.getTitle();
							String artist = currentItem.getArtist();
							String album = currentItem.getAlbum();
							String date = currentItem.getDate();
							boolean hasArtist = (artist != null) && (artist.length() > 0);
							boolean hasAlbum = (album != null) && (album.length() > 0);
							boolean hasDate = (date != null) && (date.length() > 0);

							// Appends whichever of artist, album and parsed date exist, in
							// parentheses and comma separated; title Ep 1 with artist Ann and
							// album Live gives Ep 1 (Ann, Live), then a space and the URL. A date
							// that fails to parse is left out.
							if (hasArtist || hasAlbum || hasDate) {
								description += " (";

								if (hasArtist) {
									description += artist;
									if (hasAlbum) {
										description += ", " + album;
									}

									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											description += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasAlbum) {
									description += album;

									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											description += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										description += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								description += ")";
							}

							String currentItemBeingPlayed = description + " ";
							String currentUrl = currentItem.getUrl();
							currentItemBeingPlayed += currentUrl;

							sharedText += currentItemBeingPlayed;
						}

					}
					else {
						// Without a playlist the activity title is shared instead.
						sharedText = title;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The text is wrapped in the listening_to string resource.
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, sharedText));

					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			// With sharing off the item is removed outright rather than hidden.
			menu.removeItem(R.id.share); 
		}
		
		ThemeHelper.inflateMenu(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		Dispatcher.notifyDestroy(this);

		super.onDestroy();

		// Drops the image and background drawables so the destroyed activity no longer holds the
		// loaded picture.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// A null playlist from the manager keeps the current one, and a missing TRACK_INDEX
			// leaves the shown track as it is.
			Playlist updatedPlaylist = Podcast13440_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				playlist = updatedPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.stop:
			// Same stop rule as context entry 17.
			if (isPlayingFromPlaylist()) {
				final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(audioServiceIntent);
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			if (audioCacheService != null) {			
				audioCacheService.download(getCurrentItemUrl(), false, false);
			}
			else {
				final Intent audioCacheServiceIntent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", getCurrentItemUrl());
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);
				startService(audioCacheServiceIntent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentItemUrl());
			}		
			break;
		case R.id.goto_current_track:
			// Jumps to the playlist's current index; -1 means nothing is current, and a toast says
			// so.
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					showTrack(currentIndex);
				}	
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Same steps as context entry 18.
			if (isPlayingFromPlaylist()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUrl(), 0);
					}
				}

				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentItemUrl());
			}
			else {
				final Intent audioCacheServiceIntent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				audioCacheServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", getCurrentItemUrl());
				startService(audioCacheServiceIntent);
			}
			break;
		default:
			// Unhandled ids go to ThemeHelper first, then the superclass.
			return ThemeHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
		}

		return true;
	}

	@Override
	protected void onPause() {
		Dispatcher.notifyPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 0:
			DialogHelper.dismiss(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed on every menu preparation, apart from updateGotoMenuItem; hidden without both
		// a bound audio service and a playlist.
		if (gotoMenuItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean thisPlaylist = playlist.matches(audioService.getPlaylist()); 
				int currentIndex = playlist.getCurrentIndex(); 
				gotoMenuItem.setVisible(thisPlaylist && (currentIndex != -1) && (currentIndex != currentTrack));
			}
			else {
				gotoMenuItem.setVisible(false);
			}
		}

		// Unlike updateCacheMenuItems, this path also requires downloadsEnabled; otherwise all
		// three cache items are hidden.
		if (downloadsEnabled && (audioCacheService != null) && (playlist != null)) {
			String currentItemUrl = getCurrentItemUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isValid = (item != null) && item.isCacheable() && !audioCacheService.isCached(currentItemUrl);

			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(isValid && canDownload(currentItemUrl));
			}

			if (cancelMenuItem != null) {
				// Here cancel is shown for QUEUED as well as DOWNLOADING.
				cancelMenuItem.setVisible(isValid && isQueuedOrDownloading(currentItemUrl));
			}

			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible((item != null) && item.isCacheable() && audioCacheService.isCached(getCurrentItemUrl()));
			}
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}

			if (cancelMenuItem != null) {
				cancelMenuItem.setVisible(false);
			}

			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Dispatcher.notifyResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back under the same key in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Dispatcher.notifyStart(this);

		// Kept across stop and start; fetched only when absent.
		if (playlist == null) {
			playlist = Podcast13440_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// An index restored or set earlier wins over the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
				// Get the track index from the intent
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// Re-read on every start so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getPlayMode(this);

		// Each bind sets its requested flag first and uses BIND_AUTO_CREATE; the connection
		// callbacks then fill audioService and audioCacheService later, not within this call.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			// Bind to the audio service
			final Intent audioServiceIntent = new Intent("com.mivorio.dev520144.app488972.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// Bind to the audio cache service
			bindService(new Intent("com.mivorio.dev520144.app488972.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class),
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once per start and unregistered in onStop; the
		// null checks prevent a second registration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app488972.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app488972.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app488972.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app488972.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app488972.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app488972.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}


		// Set the initial playing state buttons
		setupSeekBar();
		ActivityTracker.trackStart(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves to the file loaded in cacheServiceConnection; when unbound, the cache service is
		// asked to save through a SAVE_CACHE intent.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast13440_cache.dat");
		} else {
			final Intent intent = new Intent("com.mivorio.dev520144.app488972.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", "Podcast13440_cache.dat");
			startService(intent);
		}

		// If the audioService bound, disconnect
		if (audioBound || audioBindRequested) {
			// Unbinds also when a bind was only requested, releasing a pending connection; the
			// references are cleared so later code sees no service.
			unbindService(audioServiceConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so the lazy lookups find the views again after the next start.
		statusText = null;

		seekBar = null;

		Dispatcher.notifyStop(this);

		ActivityTracker.trackStop(this);
	}
}
