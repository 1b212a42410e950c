/*
 * When the dialog is cancelled, any running track-info task is cancelled with interruption,
 * released and its loading ended, and dialog 3 is removed; with no task nothing happens.
 */
package com.mivorio.dev520144.app488972;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener 
{
	final Podcast13440 podcast;
	
	CancelTaskOnCancelListener(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	public final void onCancel(DialogInterface dialog) 
	{
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			podcast.releaseTrackInfoTask();
			podcast.endTrackInfoLoading();
			podcast.removeDialog(3);
		}
	}

}
