/*
 * Gives the podcast screen's playlist to the player service when it binds, or adopts the service's
 * playlist if the content matches. It then refreshes cache states and handles any pending resume.
 * Unbinding only clears the bound flag.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection 
{
	final Podcast13440 podcast;

	PlaylistServiceConnection(Podcast13440 podcast)
	{
	    this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		podcast.audioService = ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		PlaylistAdapter adapter;
		if (podcast.playlist != null && podcast.audioService != null)
		{
			Playlist p = podcast.audioService.getPlaylist();
			// An empty service gets this playlist and the screen's play order. A service with
			// matching content is adopted, and the adapter is pointed at its playlist so the rows
			// follow the service's object. A service holding different content is left untouched.
			if (p == null || p.size() == 0)
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.initPlaylist();
				podcast.audioService.setPlayOrder(podcast.getPlayOrder());
			}
			else if (podcast.playlist.hasSameContent(p))
			{
				podcast.playlist = p;
				podcast.audioService.initPlaylist();
				podcast.audioService.setPlayOrder(podcast.getPlayOrder());
				adapter = (PlaylistAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(p);			
			}
			
			podcast.refreshCacheStates();
			// A pending resume is handled here, once the service is available, and the player
			// controls are updated to match.
			if (podcast.resumePending)
			{
				podcast.handlePendingPlayback();
				podcast.updatePlayerControls();
			}
		}
		podcast.invalidateOptionsMenu();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(ComponentName className) 
	{
		podcast.serviceBound = false;
	}
	
}
