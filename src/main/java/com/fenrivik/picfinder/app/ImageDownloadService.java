/*
 * Downloads the images recorded for a task in a background thread while running as a foreground
 * service. onStartCommand reads the task id and query from the intent and starts one
 * ImageDownloader thread per start. The worker loads the task's rows from DatabaseUtil, saves each
 * image into a per-query directory, and stores a status per row. It then posts a summary
 * notification and stops the service for its own start id.
 */
package com.fenrivik.picfinder.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.data.Tables;
import com.fenrivik.picfinder.lazy.Utils;
import com.fenrivik.picfinder.util.DatabaseUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageDownloadService extends Service {

	class ImageDownloader implements Runnable {

		private long mTaskId = 0;
		private String mQuery = null;
		private int mStartId = 0;

		public ImageDownloader(long taskId, String query, int startId) {
			mTaskId = taskId;
			mQuery = query;
			mStartId = startId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The progress notification and the foreground notification share the id
			// Integer.MAX_VALUE, so each notify call replaces the foreground one in place.
			NotificationManager nm =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			String ticker = getString(R.string.message_start_download);
			String appName = getString(R.string.app_name);

			Notification n = new Notification(R.drawable.ic_notification, ticker, System.currentTimeMillis());
			Intent intent = new Intent(ImageDownloadService.this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER); 
			PendingIntent contentIntent = PendingIntent.getActivity(ImageDownloadService.this, 0, intent,0);
			n = setLatestEventInfo(getApplicationContext(), n, appName, "", contentIntent);
			ImageDownloadService.this.start(n);
			ArrayList<Tables.DownloadInfo> datas = DatabaseUtil.getInstance().getDownloadInfo(mTaskId);
			int length = datas.size();
			int ok = 0;
			for (int i = 0; i < length; i++) {
				Tables.DownloadInfo data = datas.get(i);
				// The format gets the total first, then the 1-based index; for 5 rows the third
				// pass passes (5, 3).
				String contentText = getString(R.string.message_download_progress, length, i + 1);
				n = setLatestEventInfo(getApplicationContext(), n, appName, contentText, contentIntent);
				nm.notify(Integer.MAX_VALUE, n);
				// The directory is rebuilt from the query for every row.
				File dir = Utils.createDownloadDirectory(mQuery);
				File out = Utils.createOutFile(Utils.decode(data.url), data.imageId, dir);
				// status: 1 = downloaded, 2 = no usable output file, 3 = HTTP error
				if (out == null) {
					DatabaseUtil.getInstance().updateDownloadStatus(data.id, 2);
				} else {
					int result = Utils.downloadImage(data.url, out, null);
					// Any status from 200 to 307 counts as success, so redirect codes are accepted
					// as well as 2xx.
					if (result >= 200 && result <= 307) {
						try {
							// checkExt may return a different file or null; on null the row gets
							// status 2 and continue skips the media scan and the count.
							out = Utils.checkExt(out);
							if (out == null) {
								DatabaseUtil.getInstance().updateDownloadStatus(data.id, 2);
								continue;
							}
						} catch (IOException e) {
							throw new IllegalArgumentException(e);
						}
						// The media scan makes the saved file visible to other apps; the one-slot
						// array gives no MIME type.
						MediaScannerConnection.scanFile(ImageDownloadService.this.getApplication(), new String[]{out.getAbsolutePath()}, new String[1], null);
						DatabaseUtil.getInstance().updateDownloadStatus(data.id, 1);
						ok++;
					} else {
						DatabaseUtil.getInstance().updateDownloadStatus(data.id, 3);
					}
				}
			}

			MainApplication app = (MainApplication) ImageDownloadService.this.getApplication();
			app.finishDownload();

			ticker = getString(R.string.message_finish_download);
			n = new Notification(R.drawable.ic_notification, ticker, System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			// Rebuilding keeps FLAG_AUTO_CANCEL because setLatestEventInfo ORs the old flags into
			// the new notification.
			n = setLatestEventInfo(getApplicationContext(), n, appName, getString(R.string.message_downloaded, ok), contentIntent);
			// The summary uses the task id cut to int, so it stays after stopForeground removes
			// the MAX_VALUE notification.
			nm.notify((int) mTaskId, n);
			ImageDownloadService.this.stop();
			// Stopping with this start id leaves the service running if a later start arrived in
			// the meantime.
			ImageDownloadService.this.stopSelf(mStartId);
		}
	}

	public static final String KEY_TASK_ID = ImageDownloadService.class.getName() + ".task.id";

	public static final String KEY_QUERY = ImageDownloadService.class.getName() + ".query";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			MainApplication app = (MainApplication) getApplication();
			// Called for every non-null intent, before the task id is checked; the worker calls
			// finishDownload when its loop ends.
			app.startDownload();
			long taskId = intent.getLongExtra(KEY_TASK_ID, -1);
			String query = intent.getStringExtra(KEY_QUERY);
			// -1 is the default when the extra is missing, and such starts spawn no worker.
			if (taskId != -1) {
				ImageDownloader d = new ImageDownloader(taskId, query, startId);
				Thread task = new Thread(d);
				task.start();
			}
		}
		return result;
	}

	/**
	 * Gives the notification its texts and intent, as Notification.setLatestEventInfo did before
	 * API 23 removed it.
	 */
	private static Notification setLatestEventInfo(Context context, Notification n,
			CharSequence title, CharSequence text, PendingIntent intent) {
		Notification ret = new Notification.Builder(context).setSmallIcon(n.icon)
				.setTicker(n.tickerText).setWhen(n.when).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).build();
		ret.flags |= n.flags;
		return ret;
	}

	private void start(Notification n) {
		startForeground(Integer.MAX_VALUE, n);
	}

	private void stop() {
		stopForeground(true);
	}
}
