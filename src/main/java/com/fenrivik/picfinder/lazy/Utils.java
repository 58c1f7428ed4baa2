package com.fenrivik.picfinder.lazy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrivik.picfinder.util.PreferenceHolder;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpAdView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helpers for loading, saving and naming images, and for the ad banner.
 */
public class Utils {

    /**
     * Told about a download as it runs; the setters and loadFinish are for the one who shows it.
     */
    public interface DownloadCallback {
        void length(int length);

        void progress(int progress);

        void canceled();

        boolean isCanceled();

        void setImageBitmap(Bitmap bitmap, boolean isOriginal);

        void setImageResource(int resId);

        void setHttpStatus(StatusLine status);

        void loadFinish();
    }

    /**
     * A status line for a failure that has no HTTP status, such as an undecodable body.
     */
    public static class StatusLineWrapper implements StatusLine {
        private final String mReason;

        public StatusLineWrapper(String reason) {
            mReason = reason;
        }

        @Override
        public ProtocolVersion getProtocolVersion() {
            return HttpVersion.HTTP_1_1;
        }

        @Override
        public int getStatusCode() {
            return 0;
        }

        @Override
        public String getReasonPhrase() {
            return mReason;
        }

        @Override
        public String toString() {
            return mReason;
        }
    }

    private Utils() {
    }

    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[4096];
            for (int count = is.read(bytes); count != -1; count = is.read(bytes)) {
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Undoes up to two rounds of URL encoding, keeping '+' as it is.
     */
    public static String decode(String url) {
        try {
            url = URLDecoder.decode(URLDecoder.decode(url.replace("+", "%2B"), "UTF-8").replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * The download directory, with a sub-directory named after the query when that setting is on.
     * Null when it can't be made.
     */
    public static File createDownloadDirectory(String query) {
        File dir = new File(PreferenceHolder.DATA_DIR);
        if (PreferenceHolder.CREATE_SUB_DIRECTORY && query != null && query.trim().length() > 0) {
            dir = new File(dir, query.trim().replaceAll("[\\\\/:*?\"<>|]", "_"));
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * A file in dir named after the last part of the URL's path (or the image id when that is
     * empty), made unique with a number. Null when dir is null.
     */
    public static File createOutFile(String decodedUrl, String imageId, File dir) {
        if (dir == null) {
            return null;
        }
        String name = decodedUrl == null ? "" : decodedUrl.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.length() == 0) {
            name = imageId;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File out = new File(dir, name);
        for (int i = 1; out.exists(); i++) {
            out = new File(dir, base + "_" + i + ext);
        }
        return out;
    }

    /**
     * Gives the file the extension of the image type its first bytes show. An empty file is
     * deleted and gives null; one of no known type is kept as it is.
     */
    public static File checkExt(File file) throws IOException {
        byte[] header = new byte[12];
        int read;
        FileInputStream in = new FileInputStream(file);
        try {
            read = in.read(header);
        } finally {
            in.close();
        }
        if (read <= 0) {
            file.delete();
            return null;
        }
        String type = null;
        if ((header[0] & 0xff) == 0xff && (header[1] & 0xff) == 0xd8) {
            type = "jpg";
        } else if ((header[0] & 0xff) == 0x89 && header[1] == 'P') {
            type = "png";
        } else if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
            type = "gif";
        } else if (header[0] == 'B' && header[1] == 'M') {
            type = "bmp";
        } else if (header[0] == 'R' && header[8] == 'W' && header[9] == 'E' && header[10] == 'B') {
            type = "webp";
        }
        String name = file.getName();
        if (type == null || name.toLowerCase().endsWith("." + type)
                || (type.equals("jpg") && name.toLowerCase().endsWith(".jpeg"))) {
            return file;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File renamed = new File(file.getParentFile(), base + "." + type);
        for (int i = 1; renamed.exists(); i++) {
            renamed = new File(file.getParentFile(), base + "_" + i + "." + type);
        }
        if (!file.renameTo(renamed)) {
            throw new IOException("cannot rename " + file);
        }
        return renamed;
    }

    /**
     * Saves the image at url into out. Returns the HTTP status, or -1 when the request failed or
     * was canceled.
     */
    public static int downloadImage(String url, File out, DownloadCallback callback) {
        try {
            HttpParams params = new BasicHttpParams();
            params.setIntParameter("http.connection.timeout", 15000);
            params.setIntParameter("http.socket.timeout", 20000);
            HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
            StatusLine status = response.getStatusLine();
            if (callback != null) {
                callback.setHttpStatus(status);
            }
            HttpEntity entity = response.getEntity();
            if (status.getStatusCode() < 200 || status.getStatusCode() > 307 || entity == null) {
                return status.getStatusCode();
            }
            if (callback != null) {
                callback.length((int) entity.getContentLength());
            }
            InputStream in = entity.getContent();
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    if (callback != null && callback.isCanceled()) {
                        return -1;
                    }
                    os.write(buffer, 0, count);
                    total += count;
                    if (callback != null) {
                        callback.progress(total);
                    }
                }
            } finally {
                os.close();
                in.close();
            }
            return status.getStatusCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Decodes the image, halved as often as it takes to fit within width and height. Null when it
     * is missing or undecodable.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int ratio = 1;
        while (width > 0 && height > 0 && (opts.outWidth / (ratio * 2) >= width
                || opts.outHeight / (ratio * 2) >= height)) {
            ratio *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = ratio;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static DfpAdView createAdView(Activity activity) {
        return new DfpAdView(activity);
    }

    public static AdRequest createAdRequest() {
        return new AdRequest();
    }
}
