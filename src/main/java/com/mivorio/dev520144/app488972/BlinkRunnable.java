package com.mivorio.dev520144.app488972;

import android.view.View;

/**
 * Each run toggles currentTimeView. pendingFlag holds the visibility this run applies and is then
 * flipped.
 */
final class BlinkRunnable implements Runnable 
{
	
	final Podcast13440 podcast;
	
	BlinkRunnable(Podcast13440 podcast1)
	{
		podcast = podcast1;
	}
	
	public final void run() 
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.pendingFlag)
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			else
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			podcast.pendingFlag = !podcast.pendingFlag;
		}
	}

}
