/*
 * Connects the podcast screen to the audio cache service. On binding it stores the service, marks
 * it bound, asks it to load its cache file, gives it to the list adapter and refreshes cache
 * states. On unbinding it clears the bound flag, stops the time-update task and detaches the cache
 * from the adapter.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection 
{
	final Podcast13440 podcast;

	CacheServiceConnection(Podcast13440 podcast)
	{
	    this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		PlaylistAdapter adapter;
		podcast.audioCacheService = ((ServiceBinder) service).getService();
		podcast.cacheServiceBound = true;
		podcast.audioCacheService.requestLoad("Podcast13440_cache.dat");
		// The player service is told a cache is available only when it is bound and holds the same
		// playlist this screen shows.
		if (podcast.audioService != null 
				&& podcast.playlist != null 
				&& podcast.playlist.matches(podcast.audioService.getPlaylist()))
		{		
			podcast.audioService.setCacheAvailable(true);
		}
		adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null)
			adapter.setAudioCache(podcast.audioCacheService);
		
		podcast.refreshCacheStates();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(ComponentName className) 
	{
		podcast.cacheServiceBound = false;
		podcast.stopTimeUpdateTask();
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null)
			adapter.setAudioCache(null);
	}
	
}
