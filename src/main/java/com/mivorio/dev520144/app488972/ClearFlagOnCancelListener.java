/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog this listener is attached to
 * is cancelled, so the screen no longer counts it as shown.
 */
package com.mivorio.dev520144.app488972;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener 
{
	final Podcast13440 podcast;

	ClearFlagOnCancelListener(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	public final void onCancel(DialogInterface dialog) 
	{
		podcast.showingTrackInfo = false;
	}

}
