/*
 * Serves as the app's audio cache. It passes every AudioCache query and update to the in-memory
 * map in cache, and it starts separate services to download files, to save the map to a file and
 * to load it from one. onCreate registers three receivers that handle those services' result
 * broadcasts and write back into the package-private fields here: cache, loadedFile, loadingFile,
 * pendingFile and savingFile. Switching files runs in this order: requestLoad, then saveCache of
 * the current file, then the saver's result, then loadCache of the new file, and finally the
 * loader's result, which replaces cache. Outcomes are sent on as AudioCache broadcasts.
 */
package com.mivorio.dev520144.app488972;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
    /**
     * Holds the file the current map was read from. It stays empty until a LOADED result arrives,
     * and requestLoad uses it to decide whether it must save before loading.
     */
    String loadedFile = "";
    /**
     * Holds the file whose load is in flight. loadCache sets it and the loader receiver clears it;
     * results for any other name are ignored.
     */
    String loadingFile;
    boolean loading;
    /**
     * Holds the file to load once the running save ends. An empty value means nothing is queued.
     */
    String pendingFile = "";
    /**
     * Holds the file whose save is in flight. saveCache sets it and the saver receiver clears it.
     */
    String savingFile;
    boolean saving;
    /**
     * Every AudioCache method below returns a neutral value when this is null, and it is null
     * after onDestroy. The neutral values are an empty item, "", -1, NONE or false, or the method
     * does nothing.
     */
    AudioCache cache = new AudioCacheMap();
    CacheListener listener;
    private AudioCacheSaverReceiver saverReceiver;
    private final Handler handler = new Handler();
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    @Override
    public final CacheItem getItem(final String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override
    public final void addListener(final CacheListener listener) {
        // The listener is stored only on the service and is not passed to cache, so it survives a
        // load that swaps the map. A second call replaces the first listener.
        this.listener = listener;
    }

    @Override
    public final void putInt(final String uri, final int value) {
        if (cache != null) {
            cache.putInt(uri, value);
        }
    }

    @Override
    public final void putState(final String uri, final int position, final CacheState state) {
        if (cache != null) {
            cache.putState(uri, position, state);
        }
    }

    @Override
    public final void putStateFor(final String uri, final CacheState state) {
        if (cache != null) {
            cache.putStateFor(uri, state);
        }
    }

    @Override
    public final void putString(final String uri, final String string) {
        if (cache != null) {
            cache.putString(uri, string);
        }
    }

    final void broadcastDownloaded(final String uri, final String to, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.TO_PATH", to);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    @Override
    public final void putBoolean(final String uri, final boolean value) {
        if (cache != null) {
            cache.putBoolean(uri, value);
        }
    }

    /**
     * Returns true when the file is already on disk, after broadcasting ALREADY_IN_CACHE, or when
     * a download was handed to FileDownloader. Returns false for a null cache, a null or empty
     * uri, or unavailable storage.
     */
    public final boolean download(final String uri, final boolean overwrite, final boolean autoplay) {
        // check if file already in cache. if it is, send broadcast with details and do nothing else
        if ((cache != null)
                && null != uri && uri.length() > 0) {
            // With overwrite off, a cached entry is used only if its file still exists. If the
            // file was removed, control falls through and a new download starts.
            if (false == overwrite && cache.isCached(uri)) {
                final String path = cache.getString(uri);
                final File f = new File(path);
                if (f.exists()) {
                    cache.putStateFor(uri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if (NetworkUtils.isStorageAvailable()) {
                // QUEUED stays until FileDownloaderReceiver sees DOWNLOADING. cancelDownload does
                // nothing for items in this state.
                cache.putStateFor(uri, CacheState.QUEUED);
                // ensure directory exists
                final File f = new File(cache.getDirectory());
                // The result of mkdirs is ignored. It also returns false when the directory
                // already exists.
                f.mkdirs();
                String toFile = cache.getDownloadPath(uri);
                // The target path is stored before the downloader starts. TO_PATH is then read
                // back from the map, and FileDownloaderReceiver acts only on URIs the map already
                // contains.
                cache.putString(uri, toFile);
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev520144.app488972.extra.TO_PATH", cache.getString(uri));
                intent.putExtra("com.mivorio.dev520144.app488972.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev520144.app488972.extra.OVERWRITE", overwrite);
                // adding unacceptable MIME types on the fly
                final ArrayList<String> blocked = new ArrayList<String>();
                blocked.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev520144.app488972.extra.UNACCEPTABLE_MIME_TYPES", blocked);

                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Shares the ERROR action with broadcastErrorMessage and broadcastErrorFile. This variant
     * sends an empty FILE extra and no message, so a receiver cannot tell which file failed.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(final String uri, final CacheState status) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status as the enum name, so CacheState.valueOf can turn it back into a
        // constant.
        intent.putExtra("com.mivorio.dev520144.app488972.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String from, final String to) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    @Override
    public final boolean contains(final String key) {
        return cache != null ? cache.contains(key) : false;
    }

    final void broadcastDeleted(final String from, final String to) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(final String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final int getInt(final String uri) {
        return cache != null ? cache.getInt(uri) : -1;
    }

    final void broadcastErrorMessage(final String file, final String message) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public final CacheState getState(final String uri) {
        return cache != null ? cache.getState(uri) : CacheState.NONE;
    }

    @Override
    public final String getString(final String uri) {
        return cache != null ? cache.getString(uri) : "";
    }

    @Override
    public final String getPath(final String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final String getDownloadPath(final String uri) {
        return cache != null ? cache.getDownloadPath(uri) : "";
    }

    /**
     * A request for the file already being saved is ignored. A save of a different file while one
     * is running overwrites savingFile, and the saver receiver will then ignore the earlier save's
     * result.
     */
    final void saveCache(final String file) {
        if (null != file && file.length() > 0 && cache != null && !file.equals(savingFile)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            // Sends the map as a parcelable extra. The cast requires cache to be an AudioCacheMap.
            intent.putExtra("com.mivorio.dev520144.app488972.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file);
            saving = true;
            savingFile = file;
            startService(intent);
        }
    }

    /**
     * The current map stays in use until the loader receiver replaces it on LOADED. Asking for the
     * file that is already loading does nothing.
     */
    final void loadCache(final String file) {
        if (null != file && file.length() > 0 && cache != null && !file.equals(loadingFile)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file);
            loading = true;
            loadingFile = file;
            startService(intent);
            if (file.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * There are three cases. With nothing loaded yet, the file is loaded at once. With a different
     * file loaded, the new file waits in pendingFile while the current one is saved, and the saver
     * receiver loads it afterwards. With the same file loaded, any queued switch is dropped.
     * Example: loadedFile "a.dat" and requestLoad("b.dat") set pendingFile to "b.dat" and save
     * "a.dat".
     */
    public final void requestLoad(final String file) {
        if (null != file && file.length() > 0) {
            if (null == loadedFile || loadedFile.length() == 0) {
                loadCache(file);
            } else if (!file.equals(loadedFile)) {
                pendingFile = file;
                saveCache(loadedFile);
            } else {
                pendingFile = "";
            }
        }
    }

    /**
     * Only an item in DOWNLOADING state gets a cancel request, so the outer QUEUED check changes
     * nothing. Other states, QUEUED included, are left as they are.
     */
    public final void cancelDownload(final String from) {
        if (cache != null && from != null && from.length() > 0) {
            final CacheState status = cache.getState(from);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    // Delivers the cancel as a start command with the CANCEL action.
                    // FileDownloader is matched by the FROM_URI extra.
                    Intent cancel = new Intent("com.mivorio.dev520144.app488972.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                    cancel.putExtra("com.mivorio.dev520144.app488972.extra.FROM_URI", from);
                    this.startService(cancel);
                }
            }
        }
    }

    /**
     * Returns true whenever storage is available and the uri is cached. This holds even when the
     * stored path is empty and even when deletion only starts on DeleteTask and finishes later in
     * DeleteCallback.
     */
    public final boolean deleteItem(final String uri) {
        if (null != cache && null != uri && uri.length() > 0 && NetworkUtils.isStorageAvailable() && cache.isCached(uri)) {
            final String path = cache.getString(uri);
            if (null != path && path.length() > 0) {
                if (new File(path).exists()) {
                    new DeleteTask(new DeleteCallback(this, uri, path))
                            .execute(path);
                } else {
                    // The file is already gone, so the entry is reset directly without starting
                    // DeleteTask: the flag that a finished download sets to true is cleared and
                    // the state becomes READY.
                    cache.putBoolean(uri, false);
                    cache.putStateFor(uri, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    final void broadcastSaved(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file); // we saved the cache map to this file
        sendBroadcast(intent);
    }

    final void broadcastLoaded(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file); // we read the cache map from this file
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind returns a new binder around this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Swaps a null cache or AudioCacheMap.EMPTY_CACHE for a new map, so updates never go into
        // the shared EMPTY_CACHE instance.
        if (false == (cache != null && cache != AudioCacheMap.EMPTY_CACHE)) {
            cache = new AudioCacheMap();
        }

        cache.addListener(new ServiceCacheListener(this));

        // Each receiver is created and registered at most once per instance. Registering the saver
        // and loader also resets their in-flight state.
        if (null == downloaderReceiver) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app488972.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (null != downloaderReceiver) {
                registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (null == saverReceiver) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (null != saverReceiver) {
                registerReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFile = "";
            }
        }

        if (null == loaderReceiver) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app488972.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (null != loaderReceiver) {
                registerReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no result can reach this instance after cache
        // is set to null below.
        if (null != downloaderReceiver) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (null != saverReceiver) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (null != loaderReceiver) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Runs after savingFile was reset above, so this save starts even if another one was
        // running. The saver receiver is already unregistered, so this instance never handles the
        // result.
        saveCache(loadedFile);
        if (cache != null) {
            // Removes the listener from the map before the reference is dropped.
            cache.addListener(null);
        }
        cache = null;
    }

    /**
     * START and SET_ITEM do nothing here, and unknown actions are ignored. SAVE_CACHE and
     * LOAD_CACHE fall back to the default file name when FILENAME is missing or empty.
     * START_NOT_STICKY means the system does not restart the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (!action.equals("com.mivorio.dev520144.app488972.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev520144.app488972.AudioCache.action.SAVE_CACHE")) {
                String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
                if (null == file || file.length() == 0) {
                    file = "com.mivorio.dev520144.app488972_cache.dat";
                }
                saveCache(file);
            } else if (action.equals("com.mivorio.dev520144.app488972.AudioCache.action.LOAD_CACHE")) {
                String file = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FILENAME");
                if (null == file || file.length() == 0) {
                    file = "com.mivorio.dev520144.app488972_cache.dat";
                }
                loadCache(file);
            } else if (!action.equals("com.mivorio.dev520144.app488972.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev520144.app488972.AudioCache.action.DOWNLOAD")) {
                    download(intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev520144.app488972.extra.AUTOPLAY", false));
                } else if (action.equals("com.mivorio.dev520144.app488972.AudioCache.action.DELETE")) {
                    deleteItem(intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI"));
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    final void broadcastCancelled(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    /**
     * Sends the ERROR action with the file name but no message.
     */
    final void broadcastErrorFile(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev520144.app488972.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev520144.app488972.extra.FILE", file);
        sendBroadcast(intent);
    }
}
