/*
 * Polls the player service once a second to move the episode screen's seek bar and time label
 * while this screen's track is the one loaded.
 */
package com.mivorio.dev520144.app488972;

final class EpisodeProgressUpdater implements Runnable {

	final Podcast13440_Episode episode;
	
	EpisodeProgressUpdater(Podcast13440_Episode episode)
	{
	    this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() 
	{
		if (episode.seekBar != null && episode.audioService != null)
		{
			if (episode.audioService.isPlaying() || episode.audioService.isPaused())
			{
				boolean bCurrent = false;
				if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()))
					bCurrent = true;
				// The bar moves only for the service's current item in the same playlist; other
				// tracks leave it untouched.
				if (!bCurrent || episode.audioService.getCurrentIndex() != episode.currentTrack)
					bCurrent = false;
				if (bCurrent)
				{
					int time = episode.audioService.getCurrentPosition();
					// A position of zero or below resets the bar and shows 0:00.
					if (time > 0)
					{
						episode.seekBar.setProgress(time);
						episode.setCurrentTime(FormatUtils.formatMillis(time));
					}
					else
					{
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				// Reposting only while playing ends the loop once playback pauses, so a paused
				// track gets a single update.
				if (episode.audioService.isPlaying())
					episode.seekBar.postDelayed(episode.progressRunnable, 1000);
			}
		}
	}
	
}
