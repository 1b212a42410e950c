/*
 * Drives one MediaPlayer through Stopped, Preparing, Playing and Paused. onStartCommand maps the
 * action intents to playItem, pause and stop; playItem picks a source through the bound cache
 * service; the player's prepared, completion and error callbacks continue the chain. Every state
 * change goes through setState, which copies the state into the playlist and broadcasts it. Audio
 * focus is requested on each start and dropped on stop, and a notification shows only while
 * playing. A one-second handler loop broadcasts the position, and delayed checks rebroadcast the
 * item if it is still current.
 */
package com.mivorio.dev520144.app488972;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of a playlist with a MediaPlayer: the cached local file of an item when the
 * audio cache holds one, else its URL. Screens bind it through ServiceBinder and drive it with the
 * audio.action intents; it tells them what it does with the broadcasts their receivers read.
 */
public class AudioService extends Service {

	/** Result checks poll sooner while the device is connected. */
	static final long RESULT_INTERVAL_CONNECTED = 30000L;
	static final long RESULT_INTERVAL_DISCONNECTED = 120000L;
	/** Update checks: the normal interval, the retry interval and the retry limit by connectivity. */
	static final long UPDATE_INTERVAL_CONNECTED = 60000L;
	static final long UPDATE_INTERVAL_DISCONNECTED = 300000L;
	static final long RETRY_INTERVAL_CONNECTED = 15000L;
	static final long RETRY_INTERVAL_DISCONNECTED = 60000L;
	static final int MAX_RETRIES_CONNECTED = 5;
	static final int MAX_RETRIES_DISCONNECTED = 2;

	private static final String ACTION_PLAY = "com.mivorio.dev520144.app488972.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.mivorio.dev520144.app488972.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.mivorio.dev520144.app488972.audio.action.STOP";
	private static final String ACTION_NEXT = "com.mivorio.dev520144.app488972.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.mivorio.dev520144.app488972.audio.action.PREVIOUS";
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev520144.app488972.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev520144.app488972.extra.PLAYER_TYPE";
	private static final String EXTRA_SEEK_TO = "com.mivorio.dev520144.app488972.extra.SEEK_TO";
	/**
	 * One fixed id, so each showNotification replaces the earlier notification and cancel removes
	 * it.
	 */
	private static final int NOTIFICATION_ID = 1;

	/** A stream channel: the source its items fall back to when no published URL is had. */
	interface Channel {
		String getSourceUrl();
	}

	/**
	 * Set by the screens. The service moves its current index and copies its state into it.
	 */
	Playlist playlist;
	/**
	 * Changed only through setState, so the playlist and the screens hear of every change.
	 */
	PlayerState state = PlayerState.Stopped;
	/** The item being played, or the last one played; AudioItem.empty() before any. */
	AudioItem currentItem = AudioItem.empty();
	/** The channel being played; the playlist's items have none. */
	Channel channel;
	/** Update checks in a row that had no published URL. */
	int updateRetries;

	private MediaPlayer player;
	/**
	 * True from onPrepared until the next reset or play. Position, duration and seeking read the
	 * player only while it is set.
	 */
	private boolean prepared;
	/** True when the source is a local file, false when it is streamed from its URL. */
	private boolean local;
	/** The PLAYER_TYPE the screens start and bind the service with; STATE_CHANGED carries it. */
	private int playerType;
	/** Where the track being prepared starts, in milliseconds. */
	private int seekOnPrepared;
	/** Whether a finished track is followed by the next by repeat mode and play order. */
	private boolean autoAdvance = true;
	/** Whether the user paused; a pause on a loss of audio focus is not, and ends on its gain. */
	private boolean userInitiated;
	private AudioFocusHelper focusHelper;
	private final Handler handler = new Handler();
	/**
	 * Posted every second by updatePlayback. reset, play and pause remove it, so only one loop
	 * runs.
	 */
	private final Runnable playbackRunnable = new PlaybackRunnable(this);
	/**
	 * Pending delayed checks. Scheduling one cancels the one before, so at most one of each kind
	 * is posted.
	 */
	private Runnable resultCheck;
	private Runnable updateCheck;

	/** The cache service, which knows the downloaded file of a track. */
	private AudioCacheService audioCacheService;
	/**
	 * Holds bindService's result; unbinding happens only when the bind succeeded.
	 */
	private boolean cacheBound;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Until this runs, audioCacheService is null and getCachedPath returns null, so items
			// play from their URL.
			audioCacheService = ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheService = null;
		}
	};

	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			prepared = true;
			// A seek asked for before preparation finished is applied now. A value of 0, or -1
			// from an intent without SEEK_TO, starts at the beginning.
			if (seekOnPrepared > 0) {
				mp.seekTo(seekOnPrepared);
			}
			// A pause or stop while preparing leaves the track unstarted.
			if (state == PlayerState.Preparing) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The playlist picks the next index by its repeat mode and play order. -1, or
			// auto-advance turned off, stops the service.
			int next = -1;
			if (autoAdvance && (playlist != null)) {
				next = playlist.advance(PlaylistAdvance.AUTOMATIC);
			}
			if (next != -1) {
				playItem(next, 0);
			} else {
				stop();
			}
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			fail();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	private final FocusListener focusListener = new FocusListener() {
		@Override
		public void onFocusGained() {
			// Resumes only a prepared track paused by a focus loss. A user pause set
			// userInitiated, so it stays paused.
			if (isPaused() && prepared && !userInitiated) {
				start();
			}
		}

		@Override
		public void onFocusLost(boolean isTransient) {
			if (isPlaying()) {
				// Clearing the flag marks this as a focus pause, which the next focus gain undoes.
				userInitiated = false;
				pause();
			}
		}
	};

	@Override
	public void onCreate() {
		focusHelper = new AudioFocusHelper(this, focusListener);
		// Binding at creation lets playItem find downloaded files from the first PLAY on.
		bindCache();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind or start may set the player type. Without the extra, the previous value is
		// kept.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (ACTION_PLAY.equals(action)) {
			// Without TRACK_INDEX the current index is played. -1 (no playlist or no current
			// track) becomes 0.
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
			if (index < 0) {
				index = 0;
			}
			int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
			// The prepared track is resumed (and moved to SEEK_TO); any other is played anew.
			if (prepared && (index == getCurrentIndex()) && currentItem.isSameAs(playlist.getItem(index))) {
				if (seekTo >= 0) {
					seekTo(seekTo);
				}
				if (state == PlayerState.Paused) {
					start();
				}
			} else {
				playItem(index, seekTo);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// A user pause sets userInitiated so a later focus gain does not resume it.
			userInitiated = true;
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null) {
				// advance and previous may return an index that is not valid, and playItem ignores
				// it.
				playItem(playlist.advance(PlaylistAdvance.MANUAL), 0);
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				playItem(playlist.previous(), 0);
			}
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// stop resets the player and drops focus and the notification before the player is
		// released.
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
	}

	public final String getPlayAction() {
		return ACTION_PLAY;
	}

	public final String getPauseAction() {
		return ACTION_PAUSE;
	}

	public final String getStopAction() {
		return ACTION_STOP;
	}

	public final String getNextAction() {
		return ACTION_NEXT;
	}

	public final String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public final Playlist getPlaylist() {
		return playlist;
	}

	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * A playlist handed to the service starts at its first track when it has no current one, and
	 * takes the service's state.
	 */
	public final void initPlaylist() {
		// A playlist of 3 items with current index -1 is set to 0. An empty playlist is left as it
		// is.
		if ((playlist != null) && (playlist.size() > 0) && !playlist.isValidIndex(playlist.getCurrentIndex())) {
			playlist.setCurrentIndex(0);
		}
		syncState();
	}

	/** The playlist's state follows the player's. */
	public final void syncState() {
		if (playlist != null) {
			playlist.setState(state);
		}
	}

	public final void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public final PlayOrder getPlayOrder() {
		return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public final void setPlayOrder(PlayOrder order) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
		}
	}

	public final void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public final void setUserInitiated(boolean userInitiated) {
		this.userInitiated = userInitiated;
	}

	/**
	 * A screen whose cache holds this playlist's files says so; the service binds the cache service
	 * if it could not before.
	 */
	public final void setCacheAvailable(boolean available) {
		// Binds again only when the earlier bind failed, so a successful connection is never bound
		// twice.
		if (available && !cacheBound) {
			bindCache();
		}
	}

	private void bindCache() {
		cacheBound = bindService(new Intent("com.mivorio.dev520144.app488972.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	public final PlayerState getState() {
		return state;
	}

	/** The PLAYER_TYPE the service was started or bound with; 2 is the playlist player. */
	public final int getPlayerType() {
		return playerType;
	}

	public final boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public final boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public final boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** Preparing, playing or paused. */
	public final boolean isActive() {
		return state != PlayerState.Stopped;
	}

	public final boolean isPrepared() {
		return prepared;
	}

	public final boolean isStreaming() {
		return isActive() && !local;
	}

	public final boolean isPlayingLocal() {
		return isActive() && local;
	}

	/** Never null: AudioItem.empty() before any item was played. */
	public final AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The playlist's current index, or -1 without a playlist. */
	public final int getCurrentIndex() {
		return (playlist != null) ? playlist.getCurrentIndex() : -1;
	}

	/** Milliseconds into the track, or -1 while no track is prepared. */
	public final int getCurrentPosition() {
		// When prepared is true the player exists, so this check also keeps callers from reading a
		// reset player.
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** The track's length in milliseconds, or 0 while no track is prepared. */
	public final int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	/** The current item's title, or the "no track" text. */
	public final String getNowPlayingText() {
		String title = currentItem.getTitle();
		return ((title != null) && (title.length() > 0)) ? title : getString(R.string.no_track);
	}

	/** Seeks the prepared track; a track still preparing starts there. */
	public final void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			// Screens hear the new position at once instead of waiting for the next one-second
			// tick.
			broadcastPosition(position);
		} else {
			// Kept and applied in onPrepared. A later playItem overwrites it.
			seekOnPrepared = position;
		}
	}

	/** The player goes back to idle and the service to Stopped. */
	public final void reset() {
		handler.removeCallbacks(playbackRunnable);
		if (player != null) {
			player.reset();
		}
		prepared = false;
		// Stopped is set only on a change, so a reset while already stopped broadcasts nothing.
		if (state != PlayerState.Stopped) {
			setState(PlayerState.Stopped);
		}
	}

	/**
	 * Plays the playlist's track at index from seekTo milliseconds: its downloaded file when the
	 * cache holds one, else its URL.
	 */
	private void playItem(int index, int seekTo) {
		if ((playlist == null) || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		// The index and the current item change and TRACK_CHANGED goes out before preparation, so
		// screens show the new track while it loads.
		playlist.setCurrentIndex(index);
		currentItem = item;
		seekOnPrepared = seekTo;
		broadcastTrack(index);

		String path = getCachedPath(item.getUrl());
		// local is true for a downloaded copy or a FILE item. A remote URL without a usable cached
		// file is streamed.
		local = (path != null) || item.isLocal();
		play((path != null) ? path : item.getUrl());
	}

	/** The downloaded file of the URL, or null when the cache holds none. */
	private String getCachedPath(String url) {
		if ((audioCacheService != null) && audioCacheService.isCached(url)) {
			String path = audioCacheService.getPath(url);
			// The cache can report a track as cached after its file is gone. Checking that the
			// file exists makes a deleted download fall back to the URL.
			if ((path != null) && (path.length() > 0) && new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	/** Streams the URL for the current item. */
	final void playSource(String url) {
		local = false;
		play(url);
	}

	/** Prepares the source (a URL or a file path); it starts once prepared. */
	final void play(String source) {
		// Stops the previous track's position loop.
		handler.removeCallbacks(playbackRunnable);
		if (player == null) {
			// The player is created once, with its listeners attached once, and reused for later
			// tracks.
			player = new MediaPlayer();
			player.setOnPreparedListener(preparedListener);
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
		}
		// reset returns the player to idle, the state in which setDataSource may be called.
		player.reset();
		prepared = false;
		try {
			player.setDataSource(source);
			// Preparing is set before prepareAsync because onPrepared starts the track only in
			// that state.
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			fail();
		} catch (IllegalArgumentException e) {
			fail();
		} catch (IllegalStateException e) {
			fail();
		} catch (SecurityException e) {
			fail();
		}
	}

	private void start() {
		// Focus is requested before the player starts.
		focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
		player.start();
		setState(PlayerState.Playing);
		showNotification(buildNotification());
		updatePlayback();
	}

	private void pause() {
		// Only a playing player is paused. A preparing one is only marked Paused, so onPrepared
		// will not start it.
		if (state == PlayerState.Playing) {
			player.pause();
		}
		// In Stopped or Paused nothing changes and nothing is broadcast.
		if ((state == PlayerState.Playing) || (state == PlayerState.Preparing)) {
			handler.removeCallbacks(playbackRunnable);
			setState(PlayerState.Paused);
			cancelNotification();
		}
	}

	private void stop() {
		reset();
		focusHelper.abandonFocus();
		cancelNotification();
	}

	/** The source cannot be played: the service stops and the screens get the error. */
	private void fail() {
		// stop runs first, so ERROR follows a STATE_CHANGED to Stopped. currentItem is kept, so
		// the message names the failed URL.
		stop();
		Intent intent = new Intent("com.mivorio.dev520144.app488972.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE",
				getString(R.string.error_message, currentItem.getUrl()));
		sendBroadcast(intent);
	}

	/** Run by PlaybackRunnable: tells the position every second while playing. */
	final void updatePlayback() {
		// The loop ends by itself once the state leaves Playing, because nothing is posted again.
		if (isPlaying()) {
			broadcastPosition(getCurrentPosition());
			handler.postDelayed(playbackRunnable, 1000);
		}
	}

	private void setState(PlayerState newState) {
		// The state is stored, then copied to the playlist, then broadcast, so receivers that read
		// the playlist already see the new state.
		state = newState;
		syncState();
		broadcastState();
	}

	private void broadcastState() {
		Intent intent = new Intent("com.mivorio.dev520144.app488972.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.STATE", state.name());
		intent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", playerType);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
	}

	private void broadcastPosition(int position) {
		Intent intent = new Intent("com.mivorio.dev520144.app488972.broadcast.POSITION_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev520144.app488972.extra.SEEK_POSITION", position);
		// FILE carries the item's url so screens can match the position to their track.
		intent.putExtra("com.mivorio.dev520144.app488972.extra.FILE", currentItem.getUrl());
		sendBroadcast(intent);
	}

	private void broadcastTrack(int index) {
		Intent intent = new Intent("com.mivorio.dev520144.app488972.broadcast.TRACK_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		sendBroadcast(intent);
		broadcastNowPlayingText();
	}

	private void broadcastNowPlayingText() {
		Intent intent = new Intent("com.mivorio.dev520144.app488972.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	/** The current item was replaced: the screens get it with the state. */
	final void notifyItemChanged() {
		broadcastState();
	}

	/** A metadata check is over; the now playing text may have changed. */
	final void onMetadataChecked() {
		broadcastNowPlayingText();
	}

	/** An update round is over; the now playing text may have changed. */
	final void onUpdateFinished() {
		broadcastNowPlayingText();
	}

	/** A published URL arrived: the retries start again from none. */
	final void onPublishedUrl() {
		updateRetries = 0;
	}

	final void scheduleResultCheck(String key, long interval) {
		cancelResultCheck();
		resultCheck = scheduleCheck(key, interval);
	}

	final void cancelResultCheck() {
		if (resultCheck != null) {
			handler.removeCallbacks(resultCheck);
			resultCheck = null;
		}
	}

	final void scheduleUpdateCheck(String key, long interval) {
		cancelUpdateCheck();
		updateCheck = scheduleCheck(key, interval);
	}

	final void cancelUpdateCheck() {
		if (updateCheck != null) {
			handler.removeCallbacks(updateCheck);
			updateCheck = null;
		}
	}

	/** A check due after interval: if the key's item is still current, the screens get it again. */
	private Runnable scheduleCheck(final String key, long interval) {
		Runnable check = new Runnable() {
			@Override
			public void run() {
				// A check for an item that is no longer current does nothing, and a null key never
				// matches.
				if ((key != null) && key.equals(currentItem.getKey())) {
					notifyItemChanged();
				}
			}
		};
		handler.postDelayed(check, interval);
		return check;
	}

	final Notification buildNotification() {
		// Tapping the notification opens Podcast13440. FLAG_IMMUTABLE keeps senders from filling
		// in the pending intent.
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, Podcast13440.class),
				PendingIntent.FLAG_IMMUTABLE);
		// Ongoing, so the notification cannot be swiped away while playing.
		return new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText())
				.setContentIntent(intent)
				.setOngoing(true)
				.build();
	}

	final void showNotification(Notification notification) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
