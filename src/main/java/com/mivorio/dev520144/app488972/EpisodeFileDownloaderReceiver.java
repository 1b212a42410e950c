/*
 * Listens for FileDownloader's PROGRESS, CANCELLED and ERROR broadcasts and mirrors them on one
 * episode screen. Each event is first matched by its FROM_URI extra against
 * episode.getCurrentItemUrl(). A matching event updates the status text and the download
 * ProgressBar, which is looked up once and kept in episode.downloadProgress, and then refreshes
 * the cache menu items. PROGRESS sizes and fills the bar, while CANCELLED and ERROR hide it. Any
 * other action is ignored.
 */
package com.mivorio.dev520144.app488972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows download progress for the shown item; events for other URLs are ignored.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
	
	public EpisodeFileDownloaderReceiver(Podcast13440_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * The screen whose current item URL filters the events and whose views and status this
	 * receiver changes; fixed for the receiver's life.
	 */
	final Podcast13440_Episode episode;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String toUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			// A null or empty FROM_URI is dropped before the compare, so it never matches even an
			// empty current URL.
			if ((toUri != null) && (toUri.length() > 0) && toUri.equals(episode.getCurrentItemUrl())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev520144.app488972.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app488972.extra.TOTAL_BYTES", 0);

				// With an unknown total (0 or less), only the bytes so far are shown and the
				// progress bar is left untouched.
				if (totalBytes > 0) {
					episode.setStatusMessage(FormatUtils.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both counts pass through toProgressValue so max and progress fit the bar's
					// int range in proportion. The bar hides itself once progress reaches max.
					int progress = FormatUtils.toProgressValue(progressBytes); 
					int max = FormatUtils.toProgressValue(totalBytes);

					// The lookup runs only while the cached bar is null, so it is retried on each
					// event until the view is found.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// Example: 2,500,000 of 5,000,000 bytes gives 2441 of 4882, so the bar
						// shows. FileDownloader's last PROGRESS carries bytes equal to the total,
						// so the values match and the bar is hidden. A total under 1024 bytes
						// gives max 0, so the bar never shows.
						episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusMessage(FormatUtils.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				// Runs after every matching PROGRESS, so the cache menu follows the download step
				// by step.
				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.CANCELLED".equals(action)) { 
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				episode.setStatus(CacheState.CANCELLED);

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateCacheMenuItems();
			}
		}
		else if ("com.mivorio.dev520144.app488972.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(episode.getCurrentItemUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app488972.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					// A message from the downloader is shown inside the error string; without one,
					// only the ERROR state is set.
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.setStatus(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateCacheMenuItems();
			}
		}
	}
}
