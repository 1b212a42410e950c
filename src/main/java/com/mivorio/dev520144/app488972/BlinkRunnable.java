/*
 * Each run shows the podcast screen's current-time view if timeVisible is set and hides it
 * otherwise, then flips the flag, so repeated posts make it blink.
 */
package com.mivorio.dev520144.app488972;

import android.view.View;

final class BlinkRunnable implements Runnable 
{
	
	final Podcast13440 podcast;
	
	BlinkRunnable(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void run() 
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.timeVisible)
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			else
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			podcast.timeVisible = !podcast.timeVisible;
		}
	}

}
