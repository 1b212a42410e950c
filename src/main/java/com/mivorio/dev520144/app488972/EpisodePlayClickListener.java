/*
 * Forwards every click on its view to the episode screen's togglePlayback and keeps no state of
 * its own.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {

	final Podcast13440_Episode episode;
	
	EpisodePlayClickListener(Podcast13440_Episode episode)
	{
	    this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) 
	{
		episode.togglePlayback();
	}

}
