/*
 * Checks storage write permission and asks for it when it is missing. On Lollipop and later, it
 * also resets the saved download folder when its tree URI no longer points to an existing folder.
 */
package com.fenrivik.picfinder.utils;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.provider.DocumentFile;

import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;

public class PermissionUtil {

    public static boolean checkPermission(Activity activity) {
        boolean isGranted = PermissionChecker.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;

        // The request is asynchronous, with request code 1. The answer reaches the activity's
        // permission callback later, so this call still returns false even if the user then grants
        // it.
        if (!isGranted) ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // This reset runs whether or not permission was granted. The folder falls back to a
        // subfolder of the public Pictures directory, and the stale URI is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri downloadDirUri = AppSettingsUtils.getDownloadDirectoryUri(activity);

            if (downloadDirUri != null) {
                DocumentFile documentFile
                        = DocumentFile.fromTreeUri(activity, downloadDirUri);
                if (documentFile == null || !documentFile.exists()) {
                    AppSettingsUtils.setDownloadDirectory(activity, Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .getAbsolutePath() + "/PicFinder");
                    AppSettingsUtils.clearDownloadDirectoryUri(activity);
                }
            }
        }

        return isGranted;
    }

}
