/*
 * Wraps the system AudioManager to request and abandon audio focus on the music stream, and turns
 * focus-change callbacks into calls on a FocusListener. The helper itself is the registered focus
 * listener, so abandonFocus releases the same registration that requestFocus created.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager;
	FocusListener listener;



	public AudioFocusHelper(Context context, FocusListener listener) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	/** Wrapper for abandonAudioFocus. */
	public final boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	/** Wrapper for requestAudioFocus. */
	public final boolean requestFocus(int duration) {
		// duration is passed straight through as the focus gain type; the result is true only when
		// the request is granted.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
	}

	/**
	 * Called by AudioManager on audio focus changes. We implement this by
	 * calling our FocusListener on the appropriate events.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// A null listener turns every focus change into a no-op, and any focus code not listed
		// below is ignored.
		if (listener != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onFocusGained();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Losses that allow ducking pass true; transient and permanent losses both pass
				// false.
				listener.onFocusLost(true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				listener.onFocusLost(false);
				break;
			}
		}
	}

}
