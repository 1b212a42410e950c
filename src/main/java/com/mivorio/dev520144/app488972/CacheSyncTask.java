/*
 * Reconciles the audio cache service's records with the podcast playlist in the background, then
 * refreshes the list on the UI thread if anything changed. Entries flagged cached whose file isn't
 * found on mounted storage are unflagged. When the player service is bound, queued entries are
 * downloaded while online, and playing, streaming or paused states are rewritten to match the
 * service. The background result is a Boolean change flag that onPostExecute reads.
 */
package com.mivorio.dev520144.app488972;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
	final Podcast13440 podcast;

	public CacheSyncTask(Podcast13440 podcast)
	{
		this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	protected final Object doInBackground(Object params[])
	{
		int nCount = 0;
		boolean bChanged = false, bExternal = false, bOnline = false, bRefreshPlaying = false;
		String strCacheState = null;
		// With no playlist or no cache service nothing is checked and the result is false.
		if (podcast.playlist != null && podcast.audioCacheService != null)
		{			
			strCacheState = Environment.getExternalStorageState();
			// Read-only mounted media also counts, so cached files on it are still accepted.
			if (Environment.MEDIA_MOUNTED.equals(strCacheState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(strCacheState))
				bExternal = true;
			bOnline = NetworkUtils.isOnline();
			AudioItem playing = null;
			if (podcast.audioService == null)
			{
				CacheItem cached;
				nCount = podcast.playlist.size();
				// Each loop checks isCancelled, so a cancelled task stops early and returns the
				// change flag it has so far.
				for (int nIdx = 0; nIdx < nCount && !isCancelled(); nIdx++)
				{
					AudioItem item = podcast.playlist.getItem(nIdx);
					if (item != null)
					{
						String strId = item.getUrl();
						if (podcast.audioCacheService.contains(strId))
						{
							cached = podcast.audioCacheService.getItem(strId);
							// a cached entry whose file can no longer be found is marked as not cached
							if (cached.isCached() && !(bExternal && podcast.isTrackCached(strId)))
							{
								podcast.audioCacheService.putBoolean(strId, false);
								bChanged = true;
							}
						}
					}
				}
			}
			else
			{
				// When the service holds a different playlist, AudioItem.empty() is compared
				// instead, and every playing or streaming row is reset to stopped.
				bRefreshPlaying = podcast.playlist.matches(podcast.audioService.getPlaylist());
				if (bRefreshPlaying)
					playing = podcast.audioService.getCurrentItem();
				else
					playing = AudioItem.empty();
				nCount = podcast.playlist.size();
				bChanged = false;
				if (nCount > 0)
				{
					for (int nIdx = 0; nIdx < nCount && !isCancelled(); nIdx++)
					{
						AudioItem item = podcast.playlist.getItem(nIdx);
						if (item != null)
						{
							String strId = item.getUrl();
							boolean bRefreshing = item.isSameAs(playing);
							if (podcast.audioCacheService.contains(strId))
							{
								CacheItem cached = podcast.audioCacheService.getItem(strId);
								if (cached.isCached() && !(bExternal && podcast.isTrackCached(strId)))
								{
									podcast.audioCacheService.putBoolean(strId, false);
									bChanged = true;
								}
	
								CacheState state = cached.getState();
								if (bOnline && state == CacheState.QUEUED)
								{
									if (item.hasEnclosure() && !item.getEnclosure().isDownloaded())
										podcast.audioCacheService.download(item.getUrl(), false, false);
								}
								else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
								    && (bRefreshPlaying == false || bRefreshing == false))
								{
									// A row still marked playing or streaming is stopped unless it
									// is the service's current item in the same playlist.
									podcast.audioCacheService.putStateFor(strId, CacheState.STOPPED);
									bChanged = true;
								}
							}
							// For the service's current item, the stored state follows the
							// service: streaming or playing while it plays, paused while it is
							// paused. In any other service state the entry is left as is.
							if (bRefreshPlaying && bRefreshing)
							{
								if (podcast.audioService.isPlaying())
								{
									if (podcast.audioService.isStreaming())
									{
										podcast.audioCacheService.putStateFor(strId, CacheState.STREAMING);
										bChanged = true;
									}
									else
									{
										podcast.audioCacheService.putStateFor(strId, CacheState.PLAYING);
										bChanged = true;
									}
								}
								else if (podcast.audioService.isPaused())
								{
									podcast.audioCacheService.putStateFor(strId, CacheState.PAUSED);
									bChanged = true;
								}
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(bChanged);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	protected final void onCancelled()
	{
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// A cancelled task or a false result leaves the list alone; otherwise the adapter is
		// notified so the rows redraw with the new states.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
