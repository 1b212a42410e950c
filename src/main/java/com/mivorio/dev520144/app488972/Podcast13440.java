/*
 * Shows one podcast's episode list and drives playback, downloads and track details from it. The
 * playlist is either built directly with PlaylistExpander or loaded, expanded and saved by
 * Podcast13440_PlaylistManager, which receives it through its static setCurrentPlaylist. onStart
 * binds AudioService and AudioCacheService and registers four broadcast receivers, and onStop
 * undoes each of these, so the two must stay paired. Context menu entries carry the list row as
 * their item id and the action as their group id. Track details are fetched while dialog 3 is
 * shown and displayed in dialog 2, and the list's scroll position is kept in the activity's
 * preferences.
 */
package com.mivorio.dev520144.app488972;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so the player buttons and the shuffle and repeat indicator boxes
 * share one handler, onClick, which branches on the id of the clicked view.
 */
public class Podcast13440 extends SherlockListActivity implements View.OnClickListener {

    /**
     * If false, disable/remove the download options from the track context menu.
     */
    private static boolean downloadOptionsEnabled = true;

    /**
     * Static, so one helper is shared by every instance; onCreate asks it for the list style under
     * the key "list" when styling the action bar.
     */
    private static PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * -1 means "not fetched yet". onCreate reads the theme style only while the value is still -1.
     * The value is then used for the action bar theme in onStart and as the fallback name in share
     * text.
     */
    int themeStyle = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart, so a change made on the preferences
     * screen is picked up when this activity becomes visible again.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * Holds the last text handed to setStatusText, even when the title view is missing. It is
     * saved under "StatusText" and shown again by onCreate after the activity is recreated.
     */
    String statusText;

    /**
     * Null until it is assigned; onCreate assigns it only when it builds the playlist directly.
     * Nearly every method checks it before use. The same object is handed to the audio service,
     * and through a static to the playlist manager and the episode screen.
     */
    Playlist playlist;

    /**
     * Null while the service is not bound and again after onDestroy. Each use either checks it
     * first or sits behind isPlayingPlaylist, which includes that check.
     */
    AudioService audioService;

    /**
     * Set to null in onStop. After that, updatePlayerControls and stopTimeUpdateTask do nothing
     * until the field is assigned again.
     */
    SeekBar seekBar;                        // e.g. used for the responsive progress bar.
    TextView currentTimeView;               // e.g. used to display the current song time.

    /**
     * Created with empty text for the first repeat-mode message. Later messages call setText on
     * the same Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    private Toast statusToast = null;       // Toast we re-use to show status messages.
    /**
     * serviceBound and serviceBindRequested together prevent duplicate bindings. startAudioService
     * binds only when both are false, and playTrack binds whenever serviceBound is false. onStop
     * unbinds if either flag is set and then clears both.
     */
    boolean serviceBound = false;           // True if we have bound to the AudioService
    private boolean serviceBindRequested = false;
                                            // True if we have requested the service to bind
                                            // but are still waiting.
    private boolean canSetRingtone = false;
    /**
     * These three flags gate groups 1 to 3 in onContextItemSelected. When a flag is false, the
     * matching choice does nothing but is still reported as handled.
     */
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    /**
     * Controls both the share entry (group 4) added to the track context menu and whether choosing
     * that entry builds and sends a share intent.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu instead of
     * wiring up its ShareActionProvider.
     */
    private boolean shareMenuEnabled = false;

    boolean timeVisible = false;

    /**
     * onPrepareDialog posts the track-info results through this handler, so they run after the
     * dialog preparation has returned rather than inside it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Screen rotation seen at creation, read from the default display; it stays -1 if no display
     * was returned.
     */
    private int lastRotation = -1;

    // Receives messages from the AudioService.
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and sets the
     * field back to null.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

    /**
     * True when a saved playlist exists. It turns on loading in onRestart and saving in onStop. It
     * is saved in the bundle, so a recreated activity keeps the value while the manager is still
     * busy.
     */
    private boolean playlistIsExpandable;

    // View showing the status text.
    private TextView trackTitleView;

    /**
     * Loaded in onCreate. onDestroy clears both the image and the background drawables and drops
     * this reference, so the view no longer holds them.
     */
    private ImageView backgroundImage;
    /**
     * When true, handlePendingPlayback starts track 0 once a playlist and the audio service are
     * both present; onCreate always resets it to false.
     */
    boolean resumePending;

    /**
     * The track whose details are being fetched. It is set by the context menu before
     * showDialog(3) and read by onPrepareDialog. It is saved in the bundle under
     * "GettingTrackInfo" and cleared by endTrackInfoLoading, by a failed asset open, or by
     * onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * These fields hold the fetched details shown by dialog 2; a null or empty value hides that
     * section's heading, line and text. All six are saved to and restored from the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Vertical scroll of the track-info scroll view. It is captured in onSaveInstanceState only
     * while the dialog is shown, restored in onCreate with 0 as the default, and reset to 0 by
     * prepareTrackInfoDialog.
     */
    int trackInfoScrollY;

    /**
     * Inflated once, when dialog 2 is first created. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll view; both skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * The running fetch for the track-info dialog. onDestroy cancels it with interruption allowed,
     * and releaseTrackInfoTask drops the reference when the fetch ends.
     */
    Cancelable trackInfoTask;
    /**
     * Dialog 2 fills its views only while this is true. onCreate also uses it to ask the manager
     * for a reload with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * refreshMenuItem, needRefreshAction and refreshInProgress drive the refresh spinner. The item
     * exists only when needRefreshAction is true. refreshInProgress remembers a spinner request
     * made before the item exists, so that onCreateOptionsMenu can show the spinner later.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    private boolean refreshInProgress;
    private boolean retainingInstance;

    /**
     * Added to every list position to get a playlist index. Context menu items store the raw row
     * as their id, and onContextItemSelected adds the offset back, so the offset must not change
     * between showing a menu and choosing from it.
     */
    private int playlistOffset;

    /**
     * The cache-service counterparts of the audio-service fields. The service is bound once per
     * onStart when neither cacheServiceBound nor cacheBindPending is set, and unbound in onStop if
     * either one is set.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private boolean cacheBindPending;
    private AudioCacheServiceReceiver audioCacheReceiver;
    AudioCache cacheListener;
    /**
     * The latest cache sync task started by refreshCacheStates; onStop cancels it and clears the
     * reference.
     */
    CacheSyncTask cacheLoadTask;

    private ProgressTimer progressTimer
            = new ProgressTimer(new BlinkRunnable(this));

    /**
     * Posted to the seek bar by updatePlayerControls and removed by stopTimeUpdateTask;
     * ProgressUpdater is given this activity when it is built.
     */
    Runnable updateTask = new ProgressUpdater(this);
    /**
     * List view state taken from onRestoreInstanceState. onResume applies it once and then clears
     * it, so later resumes keep the user's own scroll position.
     */
    private Parcelable listState;

    /**
     * Build a string to describe the specified item.
     *
     * @param item  Item to describe.
     * @return  Description of item.
     */
    private String describeTrack(AudioItem item) {
        // Starts empty, so a null item, or one with neither a title nor a URL, gives the
        // listening_to text with an empty description.
        String description = "";

        // The description has the following form (with as much information
        // as is available):
        //
        //      track title (artist, album, date) uri
        //
        if (item != null) {
            // Example: title "Ep 1", no artist, album "Show" and no date give "Ep 1 (Show) "
            // followed by the URL. Title "Ep 1" with artist "Ann" and album "Show" gives "Ep 1
            // (Ann, Show) " plus the URL.
            String trackTitle = item.getTitle();

            // If we have title information...
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                // Fetch information about the track.
                String artist = item.getArtist();
                String albumName = item.getAlbum();
                String albumYear = item.getDate();
                // A field counts as present only when it is non-null and non-empty, so empty
                // strings never add a stray comma or empty parentheses.
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
                boolean hasYear = (albumYear != null) && (albumYear.length() > 0);

                // Start with the track title.
                description = trackTitle;

                // If there is additional information...
                if (hasArtist || hasAlbum || hasYear) {
                    // Open the parentheses for the additional information.
                    description = description + " (";

                    // If we have the artist...
                    if (hasArtist) {
                        // Start with artist.
                        description = description + artist;

                        // If we have album name...
                        if (hasAlbum) {
                            // Append album name.
                            description += ", " + albumName;
                        }

                        // Append date.
                        if (hasYear) {
                            // The date string is parsed by DateParser, and DateUtils formats its
                            // time with an abbreviated month and the date shown, following the
                            // device locale.
                            description += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(albumYear).getTime(),
                                            DateUtils.FORMAT_ABBREV_MONTH |
                                                    DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) { // No artist, but we do have album name

                        // Start with album name.
                        description += albumName;

                        // If we have a year...
                        if (hasYear) {
                            // Append year for a two-part description.
                            description += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(albumYear).getTime(),
                                            DateUtils.FORMAT_ABBREV_MONTH |
                                                    DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) { // Just use the year for the descriptor
                        // Generate year
                        description += DateUtils.formatDateTime(this,
                                DateParser.parse(albumYear).getTime(),
                                DateUtils.FORMAT_ABBREV_MONTH |
                                        DateUtils.FORMAT_SHOW_DATE);
                    }

                    // Close the parentheses for the additional information.
                    description = description + ")";
                }

                // Puts one space between the closing parenthesis, or the bare title, and the URL.
                if (description.length() > 0) {
                    description += " ";
                }

                description += item.getUrl();
            } else {
                // Without a title the description is just the URL; it stays empty when the URL is
                // null or empty.
                String trackUri = item.getUrl();
                if ((trackUri != null) && (trackUri.length() > 0)) {
                    description = item.getUrl();
                }
            }
        }

        // Generate the "listening to" string.
        String line = getString(R.string.listening_to, description);

        // We have the description.
        return line;
    }

    /**
     * Set the selected track as a ring tone.
     *
     * @param index Index of track to set.
     * @param type  Kind of sound to set: RingtoneManager.TYPE_RINGTONE,
     *              RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM.
     */
    private void setAsRingtone(int index, int type) {
        // Checks run in a fixed order, and each failure ends with a long toast: storage must be
        // mounted, a playlist must exist, the index and item must be valid, the track must not be
        // a live stream, and a ring tone also needs a phone radio. SetRingtoneService is started
        // only when every check passes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // Live streams cannot be set as a ring tone.
                    if (item.getSourceType().isLiveStream()) {
                        // getRingtoneTypeName throws IllegalArgumentException for any type other
                        // than the three RingtoneManager constants, so callers must pass one of
                        // those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Defaults to true, so a missing TelephonyManager blocks nothing. Only a
                        // device reporting PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE;
                        // notification and alarm sounds still go ahead.
                        boolean isPhone = true;

                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            isPhone = telephonyManager.getPhoneType() !=
                                    TelephonyManager.PHONE_TYPE_NONE;
                        }

                        if (!isPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Let the service set the ring tone in the background.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev520144.app488972.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev520144.app488972.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev520144.app488972.SetRingtoneService.RINGTONE_TYPE", type);

                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Podcast13440_PlaylistManager to load the saved JSON playlist, passing maxAge as a limit
     * in milliseconds. onCreate passes 0 while track info is pending and one day otherwise;
     * onRestart passes one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.LOAD", null,
                this, Podcast13440_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", "Podcast13440_playlist.json");
        intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Refresh the entire playlist.
     */
    void refreshList(ListView listView) {
        // Does nothing without a list view. The first call creates the adapter from the current
        // playlist and cache service, and later calls reuse that adapter. The cache is replaced
        // only by a non-null service, so a missing service never clears it here.
        if (listView != null) {
            // If we have not yet assigned a playlist adapter...
            if (getListAdapter() == null) {
                // Construct the new adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService));
            } else {
                // Fetch a reference to the playlist adapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                // If we now have a reference to the adapter...
                if (adapter != null) {
                    // Change the items in the adapter.
                    adapter.setPlaylist(playlist);
                    // onStop sets the adapter's cache to null, so this re-attaches the service
                    // once it is available again.
                    if (audioCacheService != null) {
                        adapter.setAudioCache(audioCacheService);
                    }
                }
            }

            // Get the persisted information about the list.
            SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);

            // Restores the row and pixel offset saved by savePlaybackState, defaulting to the top
            // of the list (0, 0) on the first run.
            if (sharedPrefs != null) {
                int listIndex = sharedPrefs.getInt("listIndex", 0);
                int listTop = sharedPrefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // If there is a resume pending, and we have a playlist...
            handlePendingPlayback();
        }
    }

    /**
     * Updates the service and the playlist, then stores mode.name() under REPEAT_MODE using
     * commit, which writes synchronously. A null or empty message shows no toast, which is how the
     * options-menu items call this method.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Remember the new repeat mode for the user.
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev520144.app488972."
                        + "SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        // Show message to user if we have one.
        if ((message != null) && (message.length() > 0)) {
            if (message != null) {
                if (message.length() > 0) {
                    if (statusToast == null) {
                        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                    }

                    if (statusToast != null) {
                        statusToast.setText(message);
                        statusToast.show();
                    }
                }
            }
        }
    }

    /**
     * Looks up the title view once and caches it. playTrack and onStop set the cache to null, so
     * the next call finds the view again.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static String getTimeText(int milliSec) {
        return FormatUtils.formatMillis(milliSec);
    }

    /**
     * Returns true if the track with the given uri has a file in the audio cache.
     */
    boolean isTrackCached(String uri) {
        // Tests for the file at the cache service's path rather than asking for a cache state. It
        // returns false whenever the service is unbound or the URI is null or empty.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Correct the cache state of every playlist item in the background.
     */
    void refreshCacheStates() {
        // Keeps only the newest task in cacheLoadTask, and that is the task onStop cancels.
        cacheLoadTask = new CacheSyncTask(this);
        cacheLoadTask.execute();
    }

    /**
     * Start the playback that was requested before the audio service was bound.
     */
    void handlePendingPlayback() {
        // All three conditions must hold. If the playlist or the service is still missing, the
        // flag stays set so a later call can act on it.
        if (resumePending && (playlist != null) && (audioService != null)) {
            // Example: a service paused on another podcast starts track 0 here. A service paused
            // on this playlist, or playing anything, is left alone. In every case the pending flag
            // is then cleared.
            boolean playingPlaylist = playlist.matches(audioService.getPlaylist());

            // If the service is stopped, or paused on another playlist...
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingPlaylist)) {
                // Play the first track in the playlist.
                playTrack(0);
            }

            // Resume is no longer pending.
            resumePending = false;
        }
    }

    /**
     * Bring the seek bar and current time up to date; they keep updating while playing.
     */
    void updatePlayerControls() {
        // Removing the task first guarantees that at most one updateTask is pending, and posting
        // through the seek bar runs it on the UI thread.
        stopTimeUpdateTask();
        if (seekBar != null) {
            seekBar.post(updateTask);
        }
    }

    /**
     * Stop the once a second update of the seek bar and current time.
     */
    void stopTimeUpdateTask() {
        if (seekBar != null) {
            seekBar.removeCallbacks(updateTask);
        }
    }

    /**
     * The track info task has finished or was cancelled.
     */
    void releaseTrackInfoTask() {
        trackInfoTask = null;
    }

    /**
     * No track info is being fetched any more.
     */
    void endTrackInfoLoading() {
        trackInfoItem = null;
    }

    /**
     * New track info is shown from its top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * Hand the given playlist to the audio service, keeping the service's current
     * track if it is playing a matching playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new playlist is handed over as it is. Otherwise the
        // service keeps its current track; if the service playlist differs from the activity's
        // playlist and does not match newPlaylist, nothing changes at all.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkInitialized();
                // When the service already holds a playlist equal to the activity's, the index
                // step is skipped and only the state is copied.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // Trusts the service playlist's current index only if that slot holds the item
                    // the service is actually playing. Otherwise it looks for the playing item in
                    // newPlaylist, first as the same item and then by URL. Example: slot 2 holds
                    // another item, and the playing one is found at 5 in newPlaylist, so 5 is
                    // used.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one outside the playlist, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state, so the list reflects whether the service is
                // playing or paused.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncState();
        }
    }

    /**
     * Precondition: a list adapter must be set, because the item is read from it. The playlist
     * cursor moves first, so the playlist handed to the service already points at the chosen
     * track.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.syncState();
            audioService.setUserInitiated(true);
            Intent intent =
                    new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
            intent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A non-negative position stored for the URL is sent as SEEK_TO; a negative one
                // adds no extra.
                int position = audioCacheService.getInt(item.getUrl());

                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Forces setStatusText to look up the title view again.
            trackTitleView = null;

            // Binds when not yet bound, and marks the request so startAudioService does not bind a
            // second time meanwhile.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Builds a fresh playlist from the bundled description file and asks the manager to expand it,
     * saving the result to the same JSON file that loadPlaylist reads. The local variable shadows
     * the field, so the activity's playlist is not replaced here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast13440_PlaylistManager.class);

        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist playlist = builder.setFileName("Podcast13440/podcast_playlist_488972_520144_13440")
                .setExpandMode(ExpandMode.MANUAL)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setTrackType("com.mivorio.dev520144.app488972.Podcast13440_Episode")
                .build();

        if (playlist != null) {
            Podcast13440_PlaylistManager.setCurrentPlaylist(playlist);
            // The manager receives the resource ids of the string arrays, not their contents.
            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast13440_track_files);
            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast13440_track_titles);
            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast13440_track_descriptions);

            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Podcast13440_track_types);

            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME",
                    "Podcast13440_playlist.json");
            intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh spinner now, or remembers to show it once the menu item exists.
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the list is redrawn from the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                            Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Example: if row 7 is the first visible row and is scrolled 40 px under the top, this saves
     * listIndex 7 and listTop -40, which refreshList passes to setSelectionFromTop. An empty list
     * gives 0 and 0.
     */
    private void savePlaybackState() {
        // Store the list location so we can go back to it when
        // the user next brings this activity to the foreground.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        // Get persistent storage.
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            // If we have persistent storage...
            if (editor != null) {
                // Save location in the list.
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Save playback state.
                if (playlist != null) {
                    // The player state is stored by enum name together with the current index, and
                    // only when a playlist exists.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it. Callers rely on this to use audioService without a further null check.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) &&
                (playlist != null) &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Text priority: while the service is active, the listening_to text for the now-playing text,
     * followed by the current item's URL; otherwise the playlist's current item through
     * describeTrack; if the text is still empty, the listening_to text with the theme name.
     */
    private Intent createShareIntent() {
        String shareString = "";
        if (audioService != null && audioService.isActive()) {
            String currentTrackName = audioService.getNowPlayingText();
            if (currentTrackName != null) {
                if (currentTrackName.length() > 0) {
                    // The now-playing text is skipped when it is empty or equals the no_track
                    // string. Example: now-playing "Ep 3" with URL u gives the listening_to text
                    // for "Ep 3", a space, then u; with no usable text the result is just u.
                    if (!currentTrackName.equals(getString(R.string.no_track))) {
                        shareString = getString(
                                R.string.listening_to,
                                currentTrackName);
                    }
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareString.length() > 0) {
                    shareString += " ";
                }
                shareString += item.getUrl();
            }
        } else if (playlist != null) {
            int currentTrackIndex = playlist.getCurrentIndex();
            if (currentTrackIndex != -1) {
                AudioItem track = playlist.getCurrentItem();
                shareString = describeTrack(track);
            }
        }

        // The last resort whenever nothing above produced text, for example when the service is
        // inactive and there is no current track (-1).
        if (shareString.length() == 0) {
            String name = ThemeHelper.getThemeName(this, themeStyle);

            shareString = getString(R.string.listening_to, name);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        return shareIntent;
    }

    /**
     * With the refresh item available, this shows the indeterminate progress view and clears the
     * pending flag. Without the item it sets the flag, so onCreateOptionsMenu can show the spinner
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner if the item exists, and always drops the pending flag.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Writes the current playlist back to the JSON file. The intent carries only the file name, so
     * the playlist is placed in the static before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.action.SAVE", null,
                this, Podcast13440_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.FILENAME", "Podcast13440_playlist.json");

        // Hand off the playlist to the PlaylistManager through a static variable.
        Podcast13440_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds without calling startService, and BIND_AUTO_CREATE creates the service if needed. The
     * two flags keep repeated onStart calls from binding twice.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent =
                    new Intent("com.mivorio.dev520144.app488972.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The dispatcher is told before super.onBackPressed runs its default back handling.
        Dispatcher.notifyBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; clicks from views with any other id do nothing.
        if (v != null) {
            int viewId = v.getId();

            if (viewId == R.id.play) {
                // If we have the audio service...
                if (audioService != null) {
                    // The service is given this playlist first, so the index below refers to it;
                    // without a playlist the index falls back to 0.
                    audioService.setPlaylist(playlist);
                    audioService.syncState();
                    // Build the message to send to the service to play the requested
                    // track.
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX", (playlist != null) ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    ActivityTracker.trackEvent("Podcast", "Play", "Podcast13440");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this playlist, the service makes the move. Otherwise
                // only the playlist's cursor moves and nothing starts playing; the adapter is told
                // so the highlighted row updates.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(PlaylistAdvance.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                String toastMsg;
                PlayOrder newPlayOrder;

                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    newPlayOrder = PlayOrder.SHUFFLE;
                    toastMsg = getString(R.string.audio_shuffle_is_on);
                } else {
                    newPlayOrder = PlayOrder.SEQUENTIAL;

                    toastMsg = getString(R.string.audio_shuffle_is_off);
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                String toastMsg = "";
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from the playlist's
                // repeatMode field, or from OFF when there is no playlist. Example: ONE_TRACK
                // becomes ALL_TRACKS and shows the repeating_all_songs toast.
                RepeatMode newMode = (playlist != null) ? playlist.repeatMode : RepeatMode.OFF;

                // Determine next repeat mode.
                switch (newMode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        toastMsg = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        toastMsg = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        toastMsg = getString(R.string.repeat_is_off);
                        break;
                }

                setRepeatMode(newMode, toastMsg);
            }
        }
    }

    /**
     * The menu item id is the list row, stored without playlistOffset, so adding the offset gives
     * the playlist index. Every group handled here reports true even when its condition fails, so
     * only unknown groups, or an id of -1, reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();

        if (position != -1) {
            position += playlistOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as the ring tone, the notification sound or the
                // alarm sound.
                case 1:
                    if (canSetRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (canSetNotificationSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (canSetAlarmSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    // Shares the tapped track's description, falling back to the theme name when
                    // the description is empty. With no playlist or no item, a toast appears and
                    // nothing is sent.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String shareText = describeTrack(track);

                                if (shareText.length() == 0) {
                                    String name =
                                            ThemeHelper.getThemeName(this, themeStyle);

                                    shareText = getString(R.string.listening_to, name);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                // Remembers the item and shows the progress dialog; onPrepareDialog(3) then starts
                // the fetch for that item.
                case 6:
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(position);

                        if (trackInfoItem != null) {
                            this.trackInfoItem = trackInfoItem;

                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;

                // Download and play. A bound cache service is called directly; otherwise
                // AudioCacheService is started with a DOWNLOAD intent and AUTOPLAY set to true.
                // Live streams and non-downloadable tracks are ignored.
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && (track.isDownloadable()) &&
                                (!track.getSourceType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, true);
                            } else {
                                Intent intent =
                                        new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", true);

                                startService(intent);
                            }

                            ActivityTracker.trackEvent("Podcast", "Play", "Podcast13440");
                        }
                    }

                    handled = true;
                    break;
                // Same as group 11 but without autoplay: the direct call's last argument and the
                // AUTOPLAY extra are both false.
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && (track.isDownloadable()) &&
                                (!track.getSourceType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, false);
                            } else {
                                Intent intent =
                                        new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                // Cancelling needs the bound cache service; without it this choice does nothing.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                audioCacheService.cancelDownload(track.getUrl());
                            }
                        }
                    }

                    handled = true;
                    break;
                // Stream (14) and play (15) both just call playTrack.
                case 14:
                    playTrack(position);
                    ActivityTracker.trackEvent("Podcast", "Play", "Podcast13440");
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    ActivityTracker.trackEvent("Podcast", "Play", "Podcast13440");
                    handled = true;
                    break;
                // Pauses only when the service is on this playlist and this row is its current
                // track; for any other row nothing happens.
                case 16:
                    boolean playingThisTrack = false;
                    if ((audioService != null) && (playlist != null)) {
                        playingThisTrack = playlist.matches(audioService.getPlaylist()) &&
                                (playlist.isCurrentIndex(position));
                    }

                    if (playingThisTrack) {
                        audioService.syncState();
                        audioService.setUserInitiated(true);

                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case 17:
                    // The switch body is one scope, so cases 17 and 18 reuse the variable declared
                    // in case 16 and assign it before reading it.
                    playingThisTrack = false;
                    if ((audioService != null) && (playlist != null)) {
                        playingThisTrack = playlist.matches(audioService.getPlaylist()) &&
                                (playlist.isCurrentIndex(position));
                    }

                    if (playingThisTrack) {
                        audioService.syncState();
                        audioService.setUserInitiated(true);

                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }

                    handled = true;
                    break;
                // Rewind. For the current track, the service seeks to 0 and the stored position
                // becomes 0. For any other track only the stored position is reset, which needs
                // the cache service. The adapter is redrawn when something changed.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        playingThisTrack = playlist.matches(audioService.getPlaylist()) &&
                                (playlist.isCurrentIndex(position));
                        boolean update = false;

                        if (playingThisTrack) {
                            audioService.syncState();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            }

                            update = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            update = true;
                        }

                        if (update) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the cached file through the bound service, or by starting
                // AudioCacheService with a DELETE intent when the service is unbound.
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                String url = track.getUrl();

                                audioCacheService.deleteItem(url);
                            } else {
                                Intent intent =
                                        new Intent("com.mivorio.dev520144.app488972.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;

            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Layout and action bar styling come first. Saved state is restored
        // before the playlist decision, because showingTrackInfo and trackInfoItem choose the load
        // age. The playlist is then either requested from the manager or built and shown at once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ActivityTracker.trackCreate(this);

        // Fetched only while the value is still -1, so a value already set on this instance is
        // kept.
        if (themeStyle == -1) {
            themeStyle = ThemeHelper.getThemeStyle(this);
        }

        // Style the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.applyActionBarStyle(actionBar, false, preferenceHelper.getListStyle(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadInto(backgroundImage, getResources(), R.drawable.podcast13440_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);

        }

        // If we are recreating this activity after an orientation change, or
        // something...
        if (savedInstanceState != null) {
            // Restoring the track-info fields lets the dialogs be shown again with the same data
            // after the activity is recreated.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // If we have status text, show it.
            if (statusText != null) {
                setStatusText(statusText);
            }
            // A spinner request saved before recreation is reapplied by onCreateOptionsMenu once
            // the refresh item exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        resumePending = false;

        // If the manager is already loading or expanding, no second request is sent from here.
        boolean isServiceLoading = Podcast13440_PlaylistManager.isLoadingOrExpanding(this);

        // If the PlaylistManager is not already trying to load...
        if (!isServiceLoading) {
            // Determine if the playlist is expandable.
            playlistIsExpandable = Playlist.hasSaved(this);

            // If the playlist is expandable...
            if (playlistIsExpandable) {
                // A saved playlist brings a refresh action and a request to load it. The max age
                // is 0 while track info is shown or pending, and one day otherwise.
                needRefreshAction = true;

                // Ask the PlaylistManager to load the playlist.
                loadPlaylist((showingTrackInfo || (trackInfoItem != null)) ?
                        0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // Otherwise, build the playlist now.
                PlaylistExpander builder = new PlaylistExpander(this);

                // With no saved playlist, the playlist is built from the bundled description file
                // and shown at once.
                playlist = builder
                        .setFileName("Podcast13440/podcast_playlist_488972_520144_13440")
                        .setContext(this)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setTrackType("com.mivorio.dev520144.app488972.Podcast13440_Episode")
                        .build();
                refreshList(listView);
            }
        } else {
            // The PlaylistManager is already loading the playlist.
            if (savedInstanceState == null) {
                // On a fresh start the flags are computed; after recreation the restored values
                // are kept.
                playlistIsExpandable = Playlist.hasSaved(this);
                needRefreshAction = playlistIsExpandable;
            }

            // If we were in the process of expanding the playlist...
            if (Podcast13440_PlaylistManager.isExpanding(this)) {
                // Keep the refresh progress displayed.
                showRefreshProgress();
            }
        }

        // Set volume control operation to control media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Dispatcher.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.applyWindowFlags(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track menu. Item ids are the raw row (info.position), and group ids select
     * the action. An invalid index or a missing playlist adds nothing, and without a bound cache
     * service only share can be added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        boolean isCurrentTrack;

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // The first branch covers items that need no download: local items,
                // non-downloadable items, items already cached, and a null item.
                if ((item == null) || !item.isDownloadable() || item.isLocal() ||
                        audioCacheService.isCached(item.getUrl())) {
                    isCurrentTrack = false;

                    if ((audioService != null) && (playlist != null)) {
                        isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                                (playlist.isCurrentIndex(position));
                    }

                    PlayerState state = playlist.getState();

                    // Play is offered unless this is the current track and it is already Playing.
                    // Pause needs Playing or Preparing, stop needs any state but Stopped, and
                    // rewind needs a position above 0.
                    if (!isCurrentTrack || (state != PlayerState.Playing)) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack) {
                        if ((state == PlayerState.Playing) || (state == PlayerState.Preparing)) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a track that is not current, rewind appears when a position above 0
                        // is stored for its URL.
                        if (audioCacheService.getInt(item.getUrl()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items actually held in the cache.
                    if (item != null && audioCacheService.isCached(item.getUrl())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    // The second branch covers a remote, downloadable track that is not in the
                    // cache.
                    if (downloadOptionsEnabled) {
                        String uri = item.getUrl();
                        CacheState status;

                        // status is assigned in the first comparison and reused by the rest, which
                        // run only because && short-circuits. Example: STREAMING makes getTrack
                        // true, so download (12) is offered but download-and-play (11) is not.
                        boolean getTrack = (audioCacheService != null) &&
                                (status = audioCacheService.getState(uri)) != CacheState.QUEUED
                                && status != CacheState.DOWNLOADING
                                && status != CacheState.DOWNLOADED
                                && status != CacheState.PLAYING;

                        if (getTrack) {
                            if (audioCacheService.getState(item.getUrl()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // If the track is currently downloading, allow the user to cancel.
                    String uri = item.getUrl();
                    boolean cancelDownload = (audioCacheService != null) &&
                            (audioCacheService.getState(uri) == CacheState.DOWNLOADING);
                    if (cancelDownload) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    uri = item.getUrl();
                    CacheState status;
                    // Stream is offered unless the track is streaming, downloading, downloaded or
                    // playing; a QUEUED track still shows it.
                    boolean playTrack = (audioCacheService != null) &&
                            (status = audioCacheService.getState(uri)) != CacheState.STREAMING &&
                            status != CacheState.DOWNLOADING &&
                            status != CacheState.DOWNLOADED &&
                            status != CacheState.PLAYING;

                    if (playTrack) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }


                    isCurrentTrack = false;
                    if ((audioService != null) && (playlist != null)) {
                        isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                                (playlist.isCurrentIndex(position));
                    }

                    // In this branch pause, stop and rewind follow the service's isPlaying and
                    // isPaused, not the playlist state used in the first branch.
                    if (isCurrentTrack && audioService.isPlaying()) { // If we are playing (not paused, not stopped...)
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getInt(item.getUrl()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }

            // Share is offered for any valid row whenever shareEnabled is set.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * These are activity-managed dialogs. Each id is created once, and onPrepareDialog runs before
     * every showing, so changing content belongs there. Dialog 0 comes from DialogHelper, dialog 2
     * shows the fetched details, and dialog 3 is an indeterminate progress dialog shown while they
     * are fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            case 2:
                // Inflated with a null parent because AlertDialog.Builder supplies the container.
                // The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                Dialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this))
                        .create();

                dialog = alertDialog;
                break;
            case 3:
                // Create a progress dialog to keep the user occupied until
                // the track info can be retrieved.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share action receives its intent when the menu is created, so its text reflects
        // playback at that moment. The refresh item is kept only when needRefreshAction is set,
        // and a pending spinner is shown as soon as the item is found.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // If share menu items are enabled...
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateMenu(inflater, menu);

        // If we need a refresh action...
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Fetch the progress flag (which could be set either
            // when the activity was created, or while it is running).
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // We don't have a refresh menu.
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the track-info fetch and drops the service and item references. The background
        // image loses its drawables, so the view stops holding them.
        Dispatcher.notifyDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The intent carries only the index, so the
     * playlist goes to the manager's static first. FLAG_ACTIVITY_CLEAR_TOP brings an episode
     * screen already in the task to the top and closes the activities above it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Map the position in the list to an index into the entire playlist.
        int index = position + playlistOffset;

        if (index >= 0) {
            // Launch the episode activity for the selected track.
            Intent intent = new Intent(this, Podcast13440_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast13440_PlaylistManager.setCurrentPlaylist(playlist);
            Dispatcher.launch(this, new IntentLaunchRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true directly. Anything else goes first to ThemeHelper and
        // then, if ThemeHelper declines it, to the superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can return to it
                // when the list is redrawn.
                savePlaybackState();
                expandPlaylist();

                ActivityTracker.trackEvent("Podcast", "Refresh", "Podcast13440");
                ActivityTracker.trackEventResult("Podcast", "Refresh", null);

                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                PlayOrder playOrder = PlayOrder.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off:
                // The repeat choices need a playlist; without one they fall through to ThemeHelper
                // and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Opens the episode screen only when the service is on this playlist and the
                // playlist has a current index; otherwise a toast is shown. onPrepareOptionsMenu
                // hides this item under the same conditions.
                if ((playlist != null) && (audioService != null)) {
                    boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();

                    // If we have a current track...
                    if (playingPlaylist && (trackIndex != -1)) {
                        // Show details about this track.
                        Intent intent = new Intent(this, Podcast13440_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast13440_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
            break;
        }

        if (!handled && !ThemeHelper.handleMenuItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Saves the scroll position and playback state on every pause, so refreshList can restore
        // them.
        Dispatcher.notifyPause(this);

        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For dialog 2, each section's heading, line and text are shown when its value is
        // non-empty and set to GONE otherwise, so empty fields leave no gap. The title falls back
        // to track_has_no_title.
        if (id == 2) {
            // If we are showing the dialog...
            if (showingTrackInfo && (trackInfoView != null)) {
                View layout;
                TextView textView;

                // Update the title of the track in the track information dialog.
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String s;
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        s = trackInfoTitle;
                    } else {
                        s = getString(R.string.track_has_no_title);
                    }

                    textView.setText(s);
                }
                // Add the artist name to the track information dialog, if we have it.
                layout = trackInfoView.findViewById(R.id.artist_heading);
                View layout2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);

                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Add the album name to the track information dialog, if we have it.
                layout = trackInfoView.findViewById(R.id.album_heading);
                layout2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Add the year that the track was created to the track information
                // dialog, if we have that information.
                layout = trackInfoView.findViewById(R.id.year_heading);
                layout2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Add shoutcast information to the track information dialog.
                layout = trackInfoView.findViewById(R.id.shoutcast_heading);
                layout2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Add description information to the track information dialog.
                layout = trackInfoView.findViewById(R.id.description_heading);
                layout2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll happens after the description has been laid
                            // out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Copied into a local variable, so the catch block can clear the field and still post
            // the item.
            AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                // If this is a live stream...
                if (trackInfoItem.getSourceType().isLiveStream()) {
                    // Live streams fetch their info from the URL with UrlInfoTask. The task is
                    // stored in trackInfoTask so it can be cancelled.
                    UrlInfoCallback callback = new UrlInfoCallback(this, trackInfoItem);

                    // Fetch the track info off the UI thread.
                    UrlInfoTask task = new UrlInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(trackInfoItem.getUrl());
                } else {
                    ShowTrackInfoCallback callback =
                            new ShowTrackInfoCallback(this, trackInfoItem);

                    // If the track is an asset...
                    if (trackInfoItem.isAsset()) {
                        // Assets are opened from the app's assets, prefixed by the playlist folder
                        // when the folder is non-empty. Example: folder "audio" and URL "ep1.mp3"
                        // open "audio/ep1.mp3".
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;

                        try {
                            String page = trackInfoItem.getUrl();
                            String folder = playlist.getFolder();
                            if ((folder != null) && (!"".equals(folder))) {
                                page = folder + "/" + page;
                            }

                            task.execute(getAssets().openFd(page));
                        } catch (IOException e) {
                            // On failure the task and the item field are cleared, and
                            // ShowTrackInfoRunnable is still posted with the item.
                            e.printStackTrace();

                            trackInfoTask = null;
                            this.trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable(this, trackInfoItem));
                            }
                        }
                    } else {
                        // All other tracks read their stream info from the URL.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(trackInfoItem.getUrl());
                    }
                }
            } else {

                // Without an item, an error runnable is posted and the failure is reported to
                // ActivityTracker.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }

                ActivityTracker.trackEventResult("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // Dialog 0 is handed straight to DialogHelper.dismiss.
            DialogHelper.dismiss(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service is on this playlist and the playlist
        // has a current index, matching the handler's check.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();

                menuItem.setVisible(playingPlaylist && (trackIndex != -1));
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed here. An EXPANDED status triggers a new
        // expansion, SAVED triggers a load with a one-day limit, and any other status does
        // nothing.
        super.onRestart();

        // If the playlist is expandable...
        if (playlistIsExpandable) {
            Dispatcher.notifyRestart();

            PlaylistStatus status = Podcast13440_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, so the list state is applied after the rest of the activity has
        // been restored.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        Dispatcher.notifyResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Assigning the field as well means a later onResume on this same instance reapplies this
        // state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If we have a track info item that we are getting the info on...
        if (trackInfoItem != null) {
            // Store that item so we can match when info arrives.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // If we have track info...
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is saved only while the dialog is shown and its scroll view exists;
        // otherwise onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View childView = trackInfoView.findViewById(R.id.scrollview);
                if (childView != null) {
                    trackInfoScrollY = childView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Lets a recreated activity show the refresh spinner again.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds both services and registers four receivers. Each step is guarded, so a second
        // onStart without an onStop does nothing twice, and onStop reverses every step.
        super.onStart();
        Dispatcher.notifyStart(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // If not connected and not trying to connect to the service...
        if (!cacheServiceBound && !cacheBindPending) {
            // Set before bindService, so another onStart cannot begin a second binding while this
            // one is pending.
            cacheBindPending = true;

            Intent intent =
                    new Intent("com.mivorio.dev520144.app488972.AudioCache.action.START", null, this,
                            AudioCacheService.class);

            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // If we are not already hooked up to receive messages from the
        // AudioCacheService...
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // If we are not already hooked up to receive messages from the
        // AudioService...
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev520144.app488972.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // If we are not already hooked up to receive messages from the
        // SetRingtoneService...
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev520144.app488972.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev520144.app488972.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // If we are not already hooked up to receive messages from the
        // PlaylistManager...
        if (playlistManagerReceiver == null) {
            // Listens for the playlist manager's results: loaded, not loaded, saved, expanded and
            // error.
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        ActivityTracker.trackStart(this, "Podcast");
    }

    @Override
    protected void onStop() {
        // Tears down in order: save the playlist if the manager is idle, cancel the cache task,
        // and unbind the audio service. Then detach the cache from the adapter before unbinding
        // the cache service, unregister all receivers, drop the cached views and hide the spinner.
        super.onStop();

        if (playlistIsExpandable) {
            // Skips saving while the manager is already saving or expanding.
            if (!Podcast13440_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds even when binding was only requested, since bindService has already been called.
        // Both flags are then cleared, so the next onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter may be null when no playlist has been shown yet. Detaching the cache keeps
        // the adapter from using the service after it is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(null);
        }

        if (cacheServiceBound || cacheBindPending) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Both views are looked up again after a restart. A null seekBar makes the update helpers
        // do nothing.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        Dispatcher.notifyStop(this);

        ActivityTracker.trackStop(this);
    }

};
