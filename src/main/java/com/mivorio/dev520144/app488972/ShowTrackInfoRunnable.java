/*
 * Closes dialog 3, releases the track-info task and shows dialog 2 with only the item's title and
 * description, clearing artist, album, year and shoutcast. The event is logged with an error
 * label.
 */
package com.mivorio.dev520144.app488972;

final class ShowTrackInfoRunnable implements Runnable 
{
	final Podcast13440 podcast;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Podcast13440 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void run() 
	{
		podcast.removeDialog(3);
		podcast.endTrackInfoLoading();
		podcast.releaseTrackInfoTask();
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";						
		podcast.trackInfoYear = "";						
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.prepareTrackInfoDialog();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		ActivityTracker.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
		
}
