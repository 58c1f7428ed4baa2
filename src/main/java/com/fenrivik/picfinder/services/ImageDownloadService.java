/*
 * Runs a batch image download on the IntentService worker thread and reports on it through one
 * notification keyed by the task id. The starting intent carries a task id and a search query. The
 * handler posts a starting notification and loads that task's download entries from the provider.
 * It then downloads each entry in turn with SingleImageDownloader, updating the same notification
 * with progress and finally with a count of successes. Because the task id is reused as the
 * notification id, each update replaces the earlier one instead of stacking.
 */
package com.fenrivik.picfinder.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.fenrivik.picfinder.MainActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.loader.SingleImageDownloader;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.models.provider.Tables;

import java.util.List;

public class ImageDownloadService extends IntentService {

    private static final String SERVICE_NAME = IntentService.class.getName();

    /**
     * Extra keys the starting intent must fill; both are prefixed with SERVICE_NAME.
     */
    public static final String KEY_TASK_ID = SERVICE_NAME + ".task.id";
    public static final String KEY_QUERY = SERVICE_NAME + ".query";

    public ImageDownloadService() {
        super(SERVICE_NAME);
    }

    public ImageDownloadService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A missing task id falls back to -1, which is then used for the notification id, the
        // request code and the provider lookup alike.
        final long taskId = intent.getLongExtra(KEY_TASK_ID, -1);
        final String query = intent.getStringExtra(KEY_QUERY);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_menu_download_white);
        } else {
            builder.setSmallIcon(R.drawable.ic_notification);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large));
        // The task id doubles as the PendingIntent request code, so with FLAG_UPDATE_CURRENT each
        // task keeps its own pending intent that opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, (int) taskId, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        builder.setTicker(getString(R.string.message_start_download));
        builder.setContentTitle(getString(R.string.app_name));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify((int) taskId, builder.build());

        // An empty list skips the loop and goes straight to the finished notification with a count
        // of zero.
        final List<Tables.DownloadInfo> downloads = ImageDataProviderUtil.selectDownloadInfo(this, taskId);
        int downloadd = 0;

        for (int i = 0; i < downloads.size(); i++) {
            // Progress text gets the total first and the 1-based position second; with 5 entries,
            // the third pass passes (5, 3).
            builder.setContentText(getString(R.string.message_download_progress, downloads.size(), (i + 1)));
            notificationManager.notify((int) taskId, builder.build());

            // Only downloads returning true are counted, so a failed entry still advances the
            // progress text but not the final total.
            if (SingleImageDownloader.download(this, downloads.get(i).url, downloads.get(i).ity, query)) {
                downloadd++;
            }
        }
        builder.setTicker(getString(R.string.message_finish_download));
        builder.setContentText(getString(R.string.message_downloaded, downloadd));
        notificationManager.notify((int) taskId, builder.build());
    }

}
