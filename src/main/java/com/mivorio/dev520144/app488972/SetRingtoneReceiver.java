/*
 * Matches broadcast actions against the two that SetRingtoneService sends. The literal strings
 * must stay equal to its BROADCAST_RINGTONE_SET and BROADCAST_ERROR constants, or neither branch
 * matches.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle messages received from the SetRingtoneService.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen the receiver was built for, fixed at construction.
     */
    final Podcast13440 activity;

    public SetRingtoneReceiver(
            Podcast13440 activity) {
        super();
        this.activity = activity;
    }

    // Receive data from the ring tone service.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Determine which action we received.
        String action = intent.getAction();

        // If we successfully set the ring tone...
        if ("com.mivorio.dev520144.app488972.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // If there was an error...
        } else if ("com.mivorio.dev520144.app488972.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
