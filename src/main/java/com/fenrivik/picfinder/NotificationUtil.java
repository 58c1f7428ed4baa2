/*
 * Sets up the one notification channel the app uses and points notification builders at it. Both
 * steps run only on Android O or later, where channels exist, and do nothing on older releases.
 */
package com.fenrivik.picfinder;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

  private static final String CHANNEL_ID = "channel_1";

  public static void createNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannelInner(context);
    }
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static void createNotificationChannelInner(Context context) {
    // Create a notification channel
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // The channel's user-visible name comes from the menu_download string, and it uses default
    // importance.
    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
        context.getString(R.string.menu_download), NotificationManager.IMPORTANCE_DEFAULT);

    // Configure the notification channel
    notificationChannel.setLightColor(Color.GREEN);
    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    // Registering an ID that already exists does not add a second channel, so calling this on
    // every start is harmless.
    notificationManager.createNotificationChannel(notificationChannel);
  }

  /**
   * Callers can use the same builder code on all versions, because below O no ID is set.
   */
  public static void setChannelId(NotificationCompat.Builder builder) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId(CHANNEL_ID);
    }
  }
}
