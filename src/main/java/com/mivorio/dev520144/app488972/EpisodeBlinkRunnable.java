/*
 * Blinks the episode screen's current-time view: each run shows it if timeVisible is set and hides
 * it otherwise, then flips the flag; it does nothing without the view.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {

	final Podcast13440_Episode episode;
	
	EpisodeBlinkRunnable(Podcast13440_Episode episode)
	{
	    this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() 
	{
		if (episode.currentTimeView != null)
		{
			if (episode.timeVisible)
				episode.currentTimeView.setVisibility(View.VISIBLE);
			else
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			episode.timeVisible = (!episode.timeVisible);
		}
	}
	
}
