/*
 * Copies download progress reported by FileDownloader into the cache map and sends it on as
 * AudioCache broadcasts. Every action is keyed by the FROM_URI extra and applies only to URIs the
 * map already holds; download() ensures this by storing the target path before it starts the
 * downloader. An entry's state moves from QUEUED to DOWNLOADING and then to DOWNLOADED, CANCELLED
 * or ERROR.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String from = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                // A progress report for a URI the map does not contain is dropped, and no state is
                // created for it.
                if (service.cache.contains(from)) {
                    final String to = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.TO_PATH");
                    service.cache.putStateFor(from, CacheState.DOWNLOADING);
                    service.broadcastDownloading(from, to);
                }
            }
        }

        // This is a separate if rather than else-if. The actions are distinct strings, so at most
        // one branch runs per broadcast.
        if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String from = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (service.cache.contains(from)) {
                    final String to = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.TO_PATH");
                    // Marks the entry as downloaded. deleteItem sets this flag back to false when
                    // the file is already missing.
                    service.cache.putBoolean(from, true);
                    service.cache.putStateFor(from, CacheState.DOWNLOADED);
                    // Falls back to false when the broadcast carries no AUTOPLAY extra, so
                    // playback starts only if the original request asked for it.
                    final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(from, to, autoplay);
                }
            }
        } else if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String from = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                // Only the map state changes here. No AudioCache broadcast is sent for a cancelled
                // download.
                service.cache.putStateFor(from, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.ERROR".equals(action)) {
            final String from = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                service.cache.putStateFor(from, CacheState.ERROR);
                final String error = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE");
                // When a message is present, the error broadcast carries both the URI and the
                // message. Otherwise broadcastError sends an empty FILE extra, so the failed URI
                // is not included.
                if (error != null && error.length() > 0) {
                    service.broadcastErrorMessage(from, error);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
