/*
 * Clears the podcast screen's showingTrackInfo flag when a button of the dialog it is attached to
 * is clicked, whichever button was pressed.
 */
package com.mivorio.dev520144.app488972;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener 
{
	final Podcast13440 podcast;
	
	ClearFlagOnClickListener(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) 
	{
		podcast.showingTrackInfo = false;
	}
	
}
