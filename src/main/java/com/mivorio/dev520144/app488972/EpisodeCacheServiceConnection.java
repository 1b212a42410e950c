/*
 * Connects the episode screen to the audio cache service. On binding it stores the service, asks
 * it to load its cache file and refreshes the current track's status, progress and views. On
 * unbinding it clears both the bound flag and the service reference.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {

	final Podcast13440_Episode episode;
	
	EpisodeCacheServiceConnection(Podcast13440_Episode episode)
	{
	    this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		episode.audioCacheService = ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		if (episode.audioCacheService != null)
		{
			episode.audioCacheService.requestLoad("Podcast13440_cache.dat");
			if (episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null)
				{
					episode.updateStatus(item.getUrl());
					if (episode.audioService != null)
					{
						boolean bCurrent = false;
						if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()))
							bCurrent = true;
						// updateProgress runs only when the player service isn't on this same
						// playlist at this track index, so stored progress doesn't replace the
						// live position.
						if (!bCurrent || episode.audioService.getCurrentIndex() != episode.currentTrack)
							bCurrent = false;
						if (!bCurrent)
							episode.updateProgress(item.getUrl());
					}
					else
					{
						episode.updateProgress(item.getUrl());
					}
				}
				// Views are refreshed even when the current track has no item.
				episode.updateViews();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(ComponentName className)            
	{    
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}

}
