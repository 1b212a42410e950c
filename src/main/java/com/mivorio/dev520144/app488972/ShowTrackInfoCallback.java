/*
 * Receives track metadata, closes dialog 3 and fills the podcast screen's track-info fields from
 * the item and the metadata, then shows dialog 2 and logs the event.
 */
package com.mivorio.dev520144.app488972;

final class ShowTrackInfoCallback implements MetadataListener 
{
	
	final Podcast13440 podcast;
	final AudioItem item;
	
	ShowTrackInfoCallback(Podcast13440 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void onMetadata(Metadata metadata) 
	{
		podcast.removeDialog(3);
		podcast.endTrackInfoLoading();
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year empty; the shoutcast field is cleared in
		// both cases.
		if (metadata != null)
		{
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}			
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.prepareTrackInfoDialog();
		podcast.showingTrackInfo = true;
		podcast.releaseTrackInfoTask();
		podcast.showDialog(2);			
		ActivityTracker.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

}
