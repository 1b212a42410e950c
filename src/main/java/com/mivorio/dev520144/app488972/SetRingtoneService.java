/*
 * Runs on the IntentService worker thread, one intent at a time. copyToSounds picks the directory
 * from the type and streams the audio opened by openAudio into a file there, and addToMediaStore
 * registers that file. Only when a URI comes back is it made the default for the type. Any
 * IOException or RuntimeException along the way is logged and turns the outcome into the error
 * broadcast.
 */
package com.mivorio.dev520144.app488972;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ring tone, notification sound or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): copies the AUDIO_ITEM's audio (an asset under AUDIO_FOLDER, a local file
 * or a URL) into the matching public sounds directory of external storage, adds it to the media
 * store as that kind of sound and makes it the default. Broadcasts RINGTONE_SET when done, else
 * ERROR.
 */
public final class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev520144.app488972.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev520144.app488972.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev520144.app488972.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev520144.app488972.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.mivorio.dev520144.app488972.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra, the type is TYPE_RINGTONE.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

		// Starts as the error and changes only after the whole chain succeeds, so exactly one
		// broadcast goes out per intent.
		String result = BROADCAST_ERROR;
		if (item != null) {
			try {
				File file = copyToSounds(item, folder, type);
				Uri uri = addToMediaStore(file, item.getTitle(), type);
				// A failed insert returns null: the copied file stays on disk, but the default is
				// not changed.
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = BROADCAST_RINGTONE_SET;
				}
			} catch (IOException exc) {
				exc.printStackTrace();
			} catch (RuntimeException exc) {
				// Also a SecurityException when the app may not write the system settings.
				exc.printStackTrace();
			}
		}
		sendBroadcast(new Intent(result));
	}

	/**
	 * Copies the item's audio into the public directory for the type, under the file name its URI
	 * ends with, and returns the copy.
	 */
	private File copyToSounds(AudioItem item, String folder, int type) throws IOException {
		String name = Uri.parse(item.getUrl()).getLastPathSegment();
		if ((name == null) || (name.length() == 0)) {
			throw new IOException("No file name in " + item.getUrl());
		}
		String directory;
		// Types other than notification and alarm, TYPE_RINGTONE or any other, use the ringtones
		// directory.
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
		} else {
			directory = Environment.DIRECTORY_RINGTONES;
		}
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Unable to create " + dir);
		}
		// A file of the same name is overwritten, so setting one track twice reuses the file.
		File file = new File(dir, name);

		// The source is opened before the output file, so an unreadable source creates no empty
		// file.
		InputStream in = openAudio(item, folder);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// The nested finally blocks close both streams on failure too; a failed copy
				// leaves a partial file behind.
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * An asset is read from the playlist's folder in the assets, as the track info does; a URI
	 * without a scheme is a local path; any other URI is opened as a URL.
	 */
	private InputStream openAudio(AudioItem item, String folder) throws IOException {
		String path = item.getUrl();
		if (item.isAsset()) {
			// Example: folder "shows" and URL "ep1.mp3" open the asset "shows/ep1.mp3"; a null or
			// empty folder opens "ep1.mp3".
			if ((folder != null) && (!"".equals(folder))) {
				path = folder + "/" + path;
			}
			return getAssets().open(path);
		}
		// A plain path such as "/sdcard/a.mp3" has no scheme. A scheme that java.net.URL does not
		// handle raises MalformedURLException, an IOException, so the broadcast is the error.
		if (Uri.parse(path).getScheme() == null) {
			return new FileInputStream(path);
		}
		return new URL(path).openStream();
	}

	/**
	 * Adds the file to the media store as a sound of the type only, replacing an earlier entry of
	 * the same file, and returns its content URI (null when the insert fails).
	 */
	private Uri addToMediaStore(File file, String title, int type) {
		String path = file.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
		if (mimeType != null) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		}
		// Exactly one flag is true for each of the three known types; any other type leaves all
		// three false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		// Removes rows that already point at this path, so repeating the operation leaves a single
		// entry for the file.
		getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		return getContentResolver().insert(table, values);
	}

}
