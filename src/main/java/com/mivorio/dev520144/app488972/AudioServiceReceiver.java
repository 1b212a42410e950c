/*
 * Updates the playlist screen from audio service broadcasts, but only while the activity says it
 * is playing the playlist; otherwise every broadcast is dropped. A state change redraws the list
 * rows, a position change moves the seek bar and the elapsed time text, and an error shows its
 * message on the status line. The receiver reads and writes the activity's seekBar and
 * currentTimeView fields directly, so it must be built with the same activity whose views it
 * updates.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receives messages broadcast by the AudioService.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views this receiver updates; it is set once in the constructor.
     */
    final Podcast13440 activity;

    public AudioServiceReceiver(
            Podcast13440 activity) {
        super();
        this.activity = activity;
    }

    // Receive data from the audio service.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Determine which action we received.
        String action = intent.getAction();

        // If we are playing the playlist...
        if (activity.isPlayingPlaylist()) {
            // If the audio service is notifying us about a change in state...
            if ("com.mivorio.dev520144.app488972.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra(
                        "com.mivorio.dev520144.app488972.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev520144.app488972.extra.PLAYER_TYPE",
                        0);

                // The cast assumes the list adapter is a BaseAdapter, so any other adapter type
                // throws ClassCastException. It is null before an adapter is set, and then nothing
                // is redrawn.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            // If our position is changing...
            } else if ("com.mivorio.dev520144.app488972.broadcast.POSITION_CHANGED".equals(action)) {
                // The elapsed time text is set inside this check too, so it stays unchanged when
                // there is no seek bar.
                if (activity.seekBar != null) {
                    // Update the position indicator in the UI.
                    int seekTo = intent.getIntExtra(
                            "com.mivorio.dev520144.app488972.extra.SEEK_POSITION", 0);

                    // A broadcast without SEEK_POSITION gives 0 and moves the bar back to the
                    // start.
                    activity.seekBar.setProgress(seekTo);

                    // The time view is looked up once and kept in the activity's field, so later
                    // broadcasts skip findViewById.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView)
                                activity.findViewById(R.id.time_current);
                    }

                    if (activity.currentTimeView != null) {
                        // The text is built from the same value as the bar, so both always show
                        // one position.
                        activity.currentTimeView.setText(Podcast13440.getTimeText(seekTo));
                    }
                }
            } else if ("com.mivorio.dev520144.app488972.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev520144.app488972.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            // If there was an error...
            } else if ("com.mivorio.dev520144.app488972.broadcast.ERROR".equals(action)) {
                // Get the message.
                String msg = intent.getStringExtra(
                        "com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE");

                // If we have the message...
                if (msg != null) {
                    // Show it to the user.
                    activity.setStatusText(msg);
                }
            }
        }
    }
}
