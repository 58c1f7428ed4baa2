/*
 * Copies an input stream into a new, uniquely named file in the configured cache directory and
 * returns that file, or null if any I/O step fails.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;

import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private FileUtil() {
    }

    public static File createTempFile(Context context,
            InputStream inputStream) {

        File tempFile = null;
        final File tempDir = new File(DiskSettingsUtils.getCacheDir(context));

        try {
            // Inserts a unique string between "tmp." and ".img"; if the directory is missing or
            // cannot be written, this throws IOException and the method returns null.
            tempFile = File.createTempFile("tmp.", ".img", tempDir);

            final BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(tempFile));
            try {
                BufferedInputStream reader = new BufferedInputStream(inputStream);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = reader.read(buffer, 0, buffer.length)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } finally {
                    // Closing the buffered reader also closes the caller's stream, so it cannot be
                    // reused afterwards. The caller owns the returned file and must delete it.
                    reader.close();
                }
            } finally {
                outputStream.close();
            }
        } catch (IOException ie) {
            // A partly written file is not left in the cache.
            if (tempFile != null) {
                tempFile.delete();
            }
            tempFile = null;
        }

        return tempFile;
    }

}
