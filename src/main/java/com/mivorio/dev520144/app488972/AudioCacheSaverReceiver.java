/*
 * Finishes a background save of the cache map, then starts any load that was queued behind it. A
 * result counts only when its file matches service.savingFile. Saved, cancelled and failed saves
 * are handled the same way: the outcome is announced, the saving state is cleared, and if
 * requestLoad left a pendingFile, that file is loaded now. This is how switching cache files saves
 * the old file before reading the new one.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            if (file != null && file.equals(service.savingFile)) {
                service.broadcastSaved(file);
                service.saving = false;
                service.savingFile = "";
                // savingFile must be cleared before this point because saveCache compares against
                // it. Example: "a.dat" is loaded and requestLoad("b.dat") sets pendingFile to
                // "b.dat" and saves "a.dat". The SAVED broadcast for "a.dat" arrives here and
                // starts the load of "b.dat".
                if (null != service.pendingFile && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    // loadCache clears pendingFile itself when it starts that file. This line also
                    // clears it when loadCache skips the file because that file is already
                    // loading.
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            if (file != null && file.equals(service.savingFile)) {
                // A cancelled save still releases the queued load, so the pending file does not
                // wait forever.
                service.broadcastCancelled(file);
                service.saving = false;
                service.savingFile = "";
                if (null != service.pendingFile && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
            if (file != null && file.equals(service.savingFile)) {
                // A failed save behaves the same way: the error is announced and the switch to the
                // pending file still goes ahead.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (null != service.pendingFile && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
