/*
 * Reacts to the playlist manager's broadcasts on behalf of Podcast13440, reading and writing that
 * activity's playlist and audioService fields. A loaded or expanded playlist replaces the
 * activity's one and gets repeat OFF and the activity's play order. It then goes to the service
 * and the list, and the options menu is rebuilt; only a loaded one is saved. A missing saved
 * playlist starts an expansion. The end of an expansion, successful or failed, hides the refresh
 * progress.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every branch acts on this screen; the receiver keeps no state of its own.
     */
    final Podcast13440 activity;

    public PlaylistManagerReceiver(
            Podcast13440 activity) {
        super();
        this.activity = activity;
    }

    // Receive messages from the playlist manager.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Determine which action we received.
        String action = intent.getAction();

        // If the playlist got loaded...
        if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tests the old playlist. It is
            // true when a service is bound and that service either holds no playlist or holds one
            // matching the activity's.
            boolean replacingCurrentlyPlayingPlaylist = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    (activity.audioService.getPlaylist().
                        matches(activity.playlist)));

            // Repeat is reset to OFF on every load, whatever was set before.
            RepeatMode mode = RepeatMode.OFF;
            PlayOrder order = activity.getPlayOrder();

            Playlist newPlaylist = Podcast13440_PlaylistManager.
                    getCurrentPlaylist();

            // With no current playlist in the manager, nothing changes: no service update, list
            // refresh, save or menu rebuild.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);

                // Hand the new playlist to the audio service.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.savePlaylist();

                // Only then does the service switch to the new playlist and resync; a service
                // playing some other playlist keeps it.
                if (replacingCurrentlyPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }

                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // We do not have a saved playlist... so we expand it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same test as for a load, also made before the replacement.
            boolean replacingCurrentlyPlayingPlaylist = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().
                                    matches(activity.playlist)));

            RepeatMode mode = RepeatMode.OFF;
            PlayOrder order = activity.getPlayOrder();

            Playlist newPlaylist = Podcast13440_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);

                // Hand the new playlist to the audio service.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (replacingCurrentlyPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }

                activity.invalidateOptionsMenu();
            }
            // Runs even when the manager has no playlist, so the progress indicator never stays up
            // after an expansion.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to tell the user about.
        // If there was an error...
        } else if ("com.mivorio.dev520144.app488972.Podcast13440.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Get the kind of error...
            String type = intent.getStringExtra("com.mivorio.dev520144.app488972.PlaylistManager.extra.STATUS");

            if (type != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(type);

                // Only a failed expansion is handled here: it hides the refresh progress just as a
                // finished expansion does.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
