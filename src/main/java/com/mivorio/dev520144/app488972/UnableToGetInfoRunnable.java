/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev520144.app488972;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable 
{
	final Podcast13440 podcast;
	
	UnableToGetInfoRunnable(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void run() 
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	
}
