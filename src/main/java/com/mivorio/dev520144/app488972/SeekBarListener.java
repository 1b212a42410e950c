/*
 * Applies the user's drags of the episode seek bar: it seeks the player when this episode is the
 * current track, updates the time label and stores the position in the cache service.
 */
package com.mivorio.dev520144.app488972;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Podcast13440_Episode episode;
	
	SeekBarListener(Podcast13440_Episode episode)
	{
		this.episode = episode;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		boolean bCurrent = false;
		// Progress set by code, such as by the progress updater, is ignored, which keeps those
		// updates from seeking the player.
		if (fromUser && episode.audioService != null)
		{
			if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()))
				bCurrent = true;
			if (!bCurrent || episode.audioService.getCurrentIndex() != episode.currentTrack)
				bCurrent = false;
			if (bCurrent)
				episode.audioService.seekTo(progress);
	       	// The label and stored position update even when the player is on another track, so
	       	// the dragged position is kept for this episode's URL.
	       	episode.setCurrentTime(FormatUtils.formatMillis(progress));
	       	if (episode.audioCacheService != null)
	       		episode.audioCacheService.putInt(episode.getCurrentItemUrl(), progress);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
	
	}

	
}
