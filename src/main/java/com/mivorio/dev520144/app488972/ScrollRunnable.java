/*
 * Scrolls the given view back to the saved trackInfoScrollY offset, at horizontal position zero.
 */
package com.mivorio.dev520144.app488972;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable 
{
	
	final Podcast13440 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable(Podcast13440 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	public final void run() 
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);		
	}

}
