/*
 * Feeds a ListView from the playlist held in playlist, reusing recycled row views and filling each
 * one with an item's title and, when an audioCache is set, the label of that item's cache state.
 * Both setters swap their source and call notifyDataSetChanged, so the list asks again for its
 * count and rows. A null playlist makes the list empty.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the list screen: one per track of the playlist, with its title and the label of its
 * cache state (blank without a cache).
 */
public final class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private Playlist playlist;
	private AudioCache audioCache;

	public PlaylistAdapter(Context context, Playlist playlist, AudioCache audioCache) {
		this.context = context;
		this.playlist = playlist;
		this.audioCache = audioCache;
	}

	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/**
	 * Null clears the cache, and the rows show no state.
	 */
	public final void setAudioCache(AudioCache audioCache) {
		this.audioCache = audioCache;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the playlist changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only a missing recycled view is inflated; a reused one has both text fields overwritten
		// below, so no earlier row's text survives.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
		}

		AudioItem item = (AudioItem) getItem(position);
		String title = "";
		String state = "";
		if (item != null) {
			title = item.getTitle();
			if (audioCache != null) {
				state = audioCache.getState(item.getUrl()).getLabel(context);
			}
		}

		((TextView) row.findViewById(R.id.row_title)).setText(title);
		((TextView) row.findViewById(R.id.row_state)).setText(state);
		return row;
	}
}
