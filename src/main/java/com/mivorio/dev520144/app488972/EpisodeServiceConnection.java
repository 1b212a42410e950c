/*
 * Reconciles the episode screen's playlist with the player service's playlist when the service
 * binds. If the service holds the same content, the screen adopts the service's playlist object.
 * If the service holds none, or holds a different playlist that is not preparing, playing or
 * paused, the screen's playlist is installed and initialised. The options menu is then rebuilt,
 * and a paused current track is shown as paused. Unbinding clears the flag and the service
 * reference.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection 
{

	final Podcast13440_Episode episode;

	EpisodeServiceConnection(Podcast13440_Episode episode)
	{
	    this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		episode.audioService = ((ServiceBinder) service).getService();
		if (episode.audioService != null)
		{
			episode.audioBound = true;
			// The seek bar is set up before the playlist check so it is ready whichever branch
			// runs.
			episode.setupSeekBar();
			if (episode.playlist != null)
			{
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0)
				{
					if (episode.playlist.hasSameContent(playlist))
					{
						// Taking the service's object makes the screen and the service share one
						// playlist, so changes the service makes to it show here.
						episode.playlist = playlist;											
					}
					else
					{
						// A different playlist that is still active is left alone, so opening this
						// screen doesn't interrupt it.
						PlayerState state = playlist.getState();
						if (state != PlayerState.Preparing
							&& state != PlayerState.Playing
							&& state != PlayerState.Paused)
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.initPlaylist();
						}
					}
				}
				else
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.initPlaylist();
				}
				episode.invalidateOptionsMenu();
				// The paused view is shown only when this screen's track is the playlist's current
				// one, the service is paused and both point at the same item.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlayerState.Paused)
				{
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null)
					{
						if (item.isSameAs(episode.audioService.getCurrentItem()))
						{
							episode.showPausedState();
						}
					}
				}
			}
			else
			{
				// With no playlist of its own, the screen takes over the service's playlist. This
				// happens only for player type 2, and only when the playlist names this activity,
				// either by exact class name or by a class name containing its activity name.
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0)
				{
					int playerType = episode.audioService.getPlayerType();
					if (playerType == 2)
					{
						String strName = episode.getClass().getName();
						if (strName.equals(playlist.getActivityClassName())
							|| strName.contains(playlist.getActivityName()))
						{
							episode.playlist = playlist;
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(ComponentName className) 
	{
		episode.audioBound = false;
		episode.audioService = null;
	}
	
}
