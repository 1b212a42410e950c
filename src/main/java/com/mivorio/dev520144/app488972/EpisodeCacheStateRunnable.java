package com.mivorio.dev520144.app488972;

final class EpisodeCacheStateRunnable implements Runnable {

	final EpisodeAudioCacheServiceReceiver receiver;
	
	EpisodeCacheStateRunnable(EpisodeAudioCacheServiceReceiver receiver)
	{
	    this.receiver = receiver;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() 
	{
		// A service playing or paused on this episode takes precedence over the stored cache state.
		// Otherwise the cache service's state for this episode is shown.
		if (receiver.episode.isCurrentTrackPlaying())
		{
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.setStatus(CacheState.PLAYING);
			else if (receiver.episode.audioService.isPaused())
				receiver.episode.setStatus(CacheState.PAUSED);
			else if (receiver.episode.audioCacheService != null)
				receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentItemUrl()));
		}
		else if (receiver.episode.audioCacheService != null)
			receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentItemUrl()));
		// Runs even when neither service is bound.
		receiver.episode.updateViews();
	}
	
}
