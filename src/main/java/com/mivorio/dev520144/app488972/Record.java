/*
 * Plain record of a track's title, artist, album, source and tags, tied to its owner; the strings
 * start empty and the tag list starts with no entries.
 */
package com.mivorio.dev520144.app488972;

import java.util.ArrayList;
import java.util.List;

final class Record {

	final HistoryOwner owner;
	String title;
	String artist;
	String album;
	String source;
	List tags;

	Record(HistoryOwner owner) {
		this.owner = owner;
		title = "";
		artist = "";
		album = "";
		source = "";
		tags = new ArrayList();
	}

}
