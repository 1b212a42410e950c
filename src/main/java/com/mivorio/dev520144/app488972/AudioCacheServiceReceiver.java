/*
 * Receives cache broadcasts for one Podcast13440 screen and acts on that screen directly. A state
 * change redraws its list. A download or cache hit for a track in its playlist can start playback.
 * A deletion of such a track shows a toast. A load of its cache file starts a CacheSyncTask. A
 * non-empty error message is shown as a toast. It reads the activity's playlist and audioService
 * fields and writes cacheLoadTask.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handle messages received from the AudioCacheService.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast13440 activity;

    public AudioCacheServiceReceiver(
            Podcast13440 activity) {
        super();
        this.activity = activity;
    }

    // Receive data from the audio cache service.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Determine which action we received.
        String action = intent.getAction();

        // If the state of a track changed in the cache...
        if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast requires the list adapter to be a BaseAdapter, which provides
            // notifyDataSetChanged.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            if (adapter != null) {
                // Refresh the list.
                adapter.notifyDataSetChanged();
            }
        // If we downloaded an item...
        } else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app488972.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Get the uri of the item that was downloaded.
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");

            // We are only interested in this if the item is from the
            // playlist that is associated with this activity.
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // The index stays -1 when there is no playlist or the URL is not in it, and then
                // the broadcast is ignored.
                int trackIndex = -1;

                if (activity.playlist != null) {
                    trackIndex = activity.playlist.indexOf(fromUri);
                }

                // If the item is for this playlist...
                if (trackIndex != -1) {
                    // AUTOPLAY defaults to false, so a plain download changes nothing here.
                    boolean autoPlay = intent.getBooleanExtra(
                            "com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);

                    // If we need to immediately play the file...
                    if (autoPlay) {
                        // A service already bound first gets this playlist and copies its state
                        // into it. The play is then marked user-initiated, a flag the service's
                        // focus handling reads.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncState();
                            activity.audioService.setUserInitiated(true);
                        }
                        // PLAY with TRACK_INDEX and PLAYER_TYPE 2 makes the service play this
                        // index anew. Only if it is already prepared on the same track does it
                        // resume instead.
                        Intent playIntent = new
                                Intent("com.mivorio.dev520144.app488972.audio.action.PLAY",
                                null, activity,
                                AudioService.class);
                        playIntent.putExtra("com.mivorio.dev520144.app488972.extra.TRACK_INDEX",
                                trackIndex);
                        playIntent.putExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE",
                                2);

                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            }
        // If the user deleted the data...
        } else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");

            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (activity.playlist != null) {
                    // The toast appears only when the deleted URL belongs to this screen's
                    // playlist.
                    if (activity.playlist.indexOf(fromUri) != -1) {
                        Toast.makeText(activity, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");

            // Only this screen's own cache file starts a sync; loads of other files are ignored.
            if ((fileName != null) && (fileName.equals(
                    "Podcast13440_cache.dat"))) {
                // Each load makes a new task, because an AsyncTask instance can be executed only
                // once.
                activity.cacheLoadTask = new CacheSyncTask(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do for a cancelled download.
        // If there was an error...
        } else if ("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR".equals(action)) {
            // Get the message.
            String msg = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE");

            // If we have the message...
            if ((msg != null) && (msg.length() > 0)) {
                // Show it to the user.
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
