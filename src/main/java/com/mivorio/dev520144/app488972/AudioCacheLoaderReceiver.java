/*
 * Applies the result of a background cache load to the shared AudioCacheService fields. A
 * broadcast counts only when its file name matches service.loadingFile, so a result for a file
 * that is no longer being loaded is dropped. Every result that counts is announced again through
 * the service and clears loading and loadingFile, which lets the next loadCache call start.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            // A missing extra, or a file other than the one in flight, leaves the service
            // untouched. This happens, for example, when a later loadCache call replaced
            // loadingFile.
            if (file != null && file.equals(service.loadingFile)) {
                service.loadedFile = file;
                // Replaces the whole in-memory map at once. The extra must hold an AudioCacheMap,
                // or the cast throws ClassCastException.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev520144.app488972.extra.AUDIO_CACHE");
                if (file.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                // The listener added in onCreate sits on the previous map instance, so the new map
                // gets its own listener here.
                service.cache.addListener(new ReceiverCacheListener(AudioCacheLoaderReceiver.this));
                service.broadcastLoaded(file);
                // The flags are cleared only after LOADED is sent, so code reacting to that
                // broadcast still sees the load as running.
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            if (file != null && file.equals(service.loadingFile)) {
                service.broadcastCancelled(file);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            if (file != null && file.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
