/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * picking the job from the intent action and reporting each outcome by broadcast. Each status
 * change is written through setStatus to a private SharedPreferences entry, so other components
 * can poll it with readStatus and the is... helpers without binding. The loaded or expanded
 * playlist sits in a static field: EXPAND builds from it and SAVE writes it, so a LOAD or EXPAND
 * must succeed first. CANCEL is acted on in onStartCommand on the main thread, flagging the
 * running store and expander so the worker's checks see it.
 */
package com.mivorio.dev520144.app488972;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13440_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance. It is written only by a successful LOAD or
	 * EXPAND or by setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the main thread by CANCEL and read on the worker thread, hence volatile. Nothing
	 * in this instance clears it once it is set.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Holds the store of the latest load or save, so CANCEL and onDestroy can mark it cancelled
	 * while that job runs.
	 */
	private volatile PlaylistStore store = null;

	// Saves the expander in case it needs interrupting
	private volatile PlaylistExpander expander = null;

	/**
	 * In-memory copy of the last value passed to setStatus; broadcasts read their STATUS extra
	 * from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so it answers even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A constructor is required, and must call the super IntentService(String) constructor with a
	 * name for the worker thread.
	 */
	public Podcast13440_PlaylistManager() {
		super("Podcast13440_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN if no status was ever written. valueOf throws if the stored text is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name and the STATUS key must match those in setStatus, or this always
		// returns UNKNOWN.
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
	    currentPlaylist = playlist;
	}

	/**
	 * Call setStatus first, because the STATUS extra tells receivers which failure happened. The
	 * FILENAME and PLAYLIST_ID extras are added only when non-null, so receivers must check that
	 * they are present.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(localIntent);	    
	}

	/**
	 * Returns null when loading was cancelled or failed. The status is left as the caller set it
	 * unless a stale, fresh, failed or exception outcome applies.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		boolean error = false;

		Playlist playlist = null;
		// Assigned to the field before load so that a CANCEL arriving meanwhile can mark this
		// store.
		store = new PlaylistStore();

		if (store != null) {

			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);

				// A cancelled load leaves the status as the caller set it (LOADING).
				// onHandleIntent then reports CANCELLED_LOADING.
				if (store.isCancelled()) {
					error = true;
				}

				if (store.state == TaskState.ERROR) {
					error = true;
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				if (!error) {
					long age = now - store.savedTime;
					// With the one-day default of 86,400,000 ms, a file saved 25 hours ago has an
					// age of 90,000,000 and is reported STALE with a null result. A maxAgeMillis
					// of zero or less turns the age check off.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						//Age much less than 0 probably indicates that system time was changed 
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = new Playlist(store, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private final void savePlaylist(Playlist playlist, String filename) {

		boolean error = false;

		// Bad arguments skip the write entirely and end as ERROR_SAVING with an ERROR broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			error = true;
		}

		if (!error) {
			setStatus(PlaylistStatus.SAVING);
			// While the status is SAVING, onDestroy leaves this store's state alone.
			store = new PlaylistStore(playlist);

			if (store != null) {
				store.state = TaskState.RUNNING;
				DataOutputStream output = null;
				try {
					try {
						// MODE_PRIVATE writes to app-private internal storage and replaces any
						// existing file with that name.
						output = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
						store.write(output);
						store.state = TaskState.DONE;
					} catch (IOException e) {
						store.state = TaskState.ERROR;
						// Rethrown after marking the store so the outer catch records the failure.
						throw e;
					} finally {
						// The nested finally makes close run even if flush throws. A failure in
						// either also reaches the outer catch.
						if (output != null) {
							try {
								output.flush();
							} finally {
								output.close();
							}
						}
					}
				} catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			}
		}

		if (!error) {
			setStatus(PlaylistStatus.SAVED);

			Intent localIntent = new Intent();
			localIntent.setAction("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_SAVED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(localIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}

	/**
	 * commit writes synchronously, so the new status is stored before any broadcast that follows
	 * the call.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled; pending or running loads are.
		if (status != PlaylistStatus.SAVING && store != null && (store.state == TaskState.PENDING || store.state == TaskState.RUNNING)) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.LOAD".equals(action)) {

				// LOADING is recorded before the filename check, so readers see it even for a
				// request that then fails.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME");
				// The default is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// A CANCEL flag, a cancelled store or a cancelled expander each turns the
					// result into CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {

						if (playlist != null) {

							if (playlist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced only on success; a failed load keeps the previous
								// playlist.
								currentPlaylist = playlist;								
								localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(localIntent);
							}

						} else {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left behind, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.STATUS", status.name());
							localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				// Without a current playlist the expand fails at once, and the ERROR broadcast has
				// neither filename nor id.
				Playlist template = currentPlaylist;
				if (template != null) {
					final String id = template.getId();
					// Each id defaults to 0, which names no resource, so getStringArray below
					// throws Resources.NotFoundException unless all four ids are supplied.
					int filesResId = intent.getIntExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist playlist = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
					} else if (template != null) {
						Resources r = getResources();
						if (r != null) {
							// Stored in the field before building so that CANCEL can interrupt it.
							expander = new PlaylistExpander(template.getId(), template.getTitle());
							if (expander != null) {
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								// The template supplies the metadata, and the tracks come from the
								// four resource arrays.
								playlist = expander.setDescription(template.getDescription()).
										setAuthor(template.getAuthor()).
										setImageUrl(template.getImageUrl()).
										setLink(template.getLink()).
										addTracks(files, titles, descriptions, trackTypes).
										build();
							}
						}

					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// A CANCEL that came before this job, reported above
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					} else {
						
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the template, so a later SAVE writes
							// the expanded version.
							currentPlaylist = playlist;								
							localIntent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(localIntent);
						}
						
						// Saving happens after the EXPANDED broadcast and moves the status on to
						// SAVING, then SAVED or ERROR_SAVING.
						if (save) {	
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist sets SAVING again for valid arguments. With no current playlist or
				// no filename it goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);

			} else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.CANCEL".equals(action)) {	
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so CANCEL takes effect at once instead
		// of waiting behind the running job. The intent is still passed to super, queued, and
		// ignored by onHandleIntent.
		if (intent != null) {
			if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled  = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
