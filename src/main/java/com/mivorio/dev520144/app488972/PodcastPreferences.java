/*
 * Shows the settings screen from an XML resource and reads the stored play mode back for other
 * code.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The app's settings: the play mode, stored under "play_mode" as the name of a PlayMode.
 */
public class PodcastPreferences extends PreferenceActivity {
	static final String PLAY_MODE = "play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_preferences);
	}

	/** The stored play mode; STREAM when none is stored. */
	public static PlayMode getPlayMode(Context context) {
		// valueOf throws IllegalArgumentException if the stored string is not the name of a
		// PlayMode constant.
		return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAY_MODE, PlayMode.STREAM.name()));
	}
}
