/*
 * Moves the podcast screen's seek bar and status time to the player's position, and reposts itself
 * every second while playing.
 */
package com.mivorio.dev520144.app488972;

final class ProgressUpdater implements Runnable
{		
		final Podcast13440 podcast;
		
		ProgressUpdater(Podcast13440 podcast)
		{
			this.podcast = podcast;
		}		

		public final void run() 
		{
			if (podcast.audioService != null)
			{
				if (podcast.seekBar != null)
				{
					int nNewTime = podcast.audioService.getCurrentPosition();
					// A position of -1 shows 0:00, while the bar still receives -1.
					if (nNewTime != -1)
					{
						podcast.seekBar.setProgress(nNewTime);
						podcast.setStatusText(Podcast13440.getTimeText(nNewTime));						
					}
					else
					{
						podcast.seekBar.setProgress(nNewTime);
						podcast.setStatusText("0:00");
					}
					if (podcast.audioService.isPlaying())
						podcast.seekBar.postDelayed(podcast.updateTask, 1000);
				}
			}
		}
	}
