/*
 * A background IntentService that downloads every image recorded for one task in the image data
 * provider. It shows a single notification keyed by the task id and updates it with progress and
 * then with the number of successful downloads. It skips entries whose status is -1. Each file is
 * saved to the entry's own folder URI if one is set, or to the app's configured download folder
 * otherwise.
 */
package com.fenrivik.picfinder.app.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fenrivik.picfinder.MainActivity;
import com.fenrivik.picfinder.NotificationUtil;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.loader.SingleImageDownloader;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.models.provider.Tables;

import java.util.List;

public class ImageDownloadService extends IntentService {

    private static final String SERVICE_NAME = IntentService.class.getName();
    /**
     * Keys for the extras the starting intent must carry: the task id, whose rows are read from
     * the provider, and the query, which is passed through to every download.
     */
    public static final String KEY_TASK_ID = SERVICE_NAME + ".task.id";
    public static final String KEY_QUERY = SERVICE_NAME + ".query";

    public ImageDownloadService() {
        super(SERVICE_NAME);
    }

    public ImageDownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing task id yields -1. The id is cast to int and used as both the notification id
        // and the PendingIntent request code, so each notify call below replaces the same
        // notification.
        long taskId = intent.getLongExtra(KEY_TASK_ID, -1L);

        String query = intent.getStringExtra(KEY_QUERY);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_notification_material);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);
        builder.setLargeIcon(largeIcon);
        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Using the task id as request code keeps each task's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT only updates the one for the same task.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) taskId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // ユーザがタップすると自動的にキャンセルする
        builder.setAutoCancel(true);
        builder.setTicker(getString(R.string.message_start_download));
        builder.setContentTitle(getString(R.string.search_label));
        builder.setContentText(getString(R.string.message_start_download));

        NotificationUtil.setChannelId(builder);
        final NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify((int) taskId, builder.build());

        // Downloads run one after another on the service's worker thread. The notification is
        // updated before each one starts.
        List<Tables.DownloadInfo> infoList = ImageDataProviderUtil.selectDownloadInfo(this, taskId);

        int count = 0;

        for (int i = 0 ; i < infoList.size() ; i++) {
            Tables.DownloadInfo downloadInfo = infoList.get(i);

            // Entries with status -1 are skipped but still counted in the position, so the
            // progress text can jump, for example from 1 to 3 of 10.
            if (downloadInfo.status != -1) {
                // The arguments are the total and the 1-based position; for the third of ten
                // entries, they are (10, 3).
                builder.setContentText(getString(R.string.message_download_progress, infoList.size(), i + 1));
                manager.notify((int) taskId, builder.build());

                // Download folder
                Uri dir = null;
                if (downloadInfo.uri != null) {
                    dir = Uri.parse(downloadInfo.uri);
                } else {
                    dir = AppSettingsUtils.getDownloadDirectoryUri(this);
                }

                // count only grows when the download returns true, so the final message reports
                // successful downloads, not attempted ones.
                boolean ret = SingleImageDownloader.download(this, downloadInfo.url, downloadInfo.baseUrl, downloadInfo.ity, query, dir);
                if (ret) {
                    count++;
                }
            }
        }

        builder.setTicker(getString(R.string.message_finish_download));
        builder.setContentText(getString(R.string.message_downloaded, count));
        manager.notify((int) taskId, builder.build());

    }

}
