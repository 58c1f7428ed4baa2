/*
 * General helpers: stream copying, URL decoding and encoding, byte-size text, bitmap loading,
 * renaming a file by its first byte, timestamped temporary files, and checks of the API level and
 * default time zone. rename falls back to newFile and CopyStream when a plain rename fails. The
 * URL helpers swallow errors and return their input. decodeFile wraps decoding errors in
 * IllegalArgumentException, and the file helpers throw IOException to the caller.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 *　共通的に使うUtilityクラス
 */
public class Utils {

    private Utils() {
    }

    /**
     * ストリームをコピーする。
     *
     * @param is  inputstream
     * @param os  outputstream
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        // The data is copied in 4096-byte chunks until EOF. Neither stream is closed or flushed
        // here, so the caller owns both. A failed read or write is thrown to the caller, so a copy
        // cut short is never taken for a whole one.
        final int BUFFER_SIZE = 4096;
        byte[] bytes = new byte[BUFFER_SIZE];
        for (; ; ) {
            int count = is.read(bytes, 0, BUFFER_SIZE);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * 文字列をURLデコードする。
     *
     * @param url  URL 文字列
     * @return decode済み文字列
     */
    public static String decode(String url) {
        try {
            // Decoding runs twice, so a doubly encoded %2520 becomes %20 and then a space. Turning
            // + into %2B before each round keeps a literal plus instead of making it a space. Any
            // failure, such as a malformed escape, returns the input unchanged.
            url = URLDecoder.decode(URLDecoder.decode(url.replace("+", "%2B"), "UTF-8").replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * 文字列をクエリ文字列としてURLデコードする。
     *
     * @param url  URL 文字列
     * @return decode済み文字列
     */
    public static String decodeQuery(String url) {
        try {
            Log.d("Utils",url);
            // Unlike decode, a plus becomes %20 and so a space, as in form-encoded queries. The
            // value is decoded once and logged at each step.
            String replaced = url.replace("+", "%20");
            Log.d("Utils",replaced);
            String decoded = URLDecoder.decode(replaced, "UTF-8");
            Log.d("Utils",decoded);
            url = decoded;
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * 文字列をURLエンコードする。
     *
     * @param url  URL 文字列
     * @return encode済み文字列
     */
    public static String encode(String url) {
        try {
            // URLEncoder uses form encoding, so a space becomes + rather than %20.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * ファイルサイズ文字列表現
     *
     * @param size  ファイルサイズ
     * @return ファイルサイズ文字列
     */
    public static String sizeToString(int size) {
        try {
            // The limits are strict: 1024 prints as 1024 B and 1025 as KB. MB divides by 1024 as
            // integers first, so 3000000 gives 2929 / 1024.0 = 2.86 MB. KB drops the last digit
            // before dividing by 102.4, so 1536 gives 153 / 102.4 = 1.49 KB.
            if (size > 1024 * 1024) {
                return String.format("%.2f MB", size / 1024 / 1024.0F);
            } else if (size > 1024) {
                return String.format("%.2f KB", (size / 10) / 102.4F);
            } else {
                return String.format("%d B", size);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 外部ストレージが設定されているかの判定
     *
     * @param context  Context
     * @return 外部ストレージなる場合true、そうでない場合falseを返す。
     */
    public static boolean isFolderExternalStorage(Context context) {
        return StringUtil.equals(AppSettingsUtils.getDownloadDirectory(context), context.getString(R.string.setting_open_source_license));
    }

    /**
     * 外部ストレージの有無チェック
     *
     * @param context  Context
     * @return 外部ストレージなる場合true、そうでない場合falseを返す。
     */
    public static boolean needOpenStorage(Context context) {
        // API 19 で対応
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Only API 19 consults the download-directory setting; every other level returns
            // false.
            return isFolderExternalStorage(context);
        } else {
            return false;
        }
    }

    /**
     * 指定幅･高さ幅で画像を開く
     *
     * @param file     画像ファイル
     * @param maxWidth  最大幅
     * @param maxHeight  最大高さ
     * @return Bitmap
     */
    public static Bitmap decodeFile(String file, int maxWidth, int maxHeight) {
        // A zero bound or a missing file returns null before any decoding.
        if (maxWidth == 0 || maxHeight == 0) {
            return null;
        }

        if (!new File(file).exists()) {
            return null;
        }
        // From API 11, the file is decoded at full size with default options, so the bounds matter
        // only for the zero check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                return BitmapFactory.decodeFile(file, opts);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This pass reads only the dimensions and MIME type, without allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                int ratio = 1;
                if ("image/gif".equals(opts.outMimeType)) {
                    // gifは処理しない
                } else {
                    for (; ; ) {
                        // The sample size doubles while a halved width or height would still reach
                        // its bound. Example: 4000x3000 with bounds 1000x1000 becomes 2000x1500,
                        // then 1000x750, then stops, giving 4. GIF keeps 1.
                        if (width / 2 < maxWidth && height / 2 < maxHeight) {
                            break;
                        }
                        width /= 2;
                        height /= 2;
                        ratio *= 2;
                    }
                }
                // Fresh options make the real decode produce pixels, since inJustDecodeBounds is
                // false again.
                opts = new BitmapFactory.Options();
                opts.inSampleSize = ratio;
                return BitmapFactory.decodeFile(file, opts);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * ファイルの先頭から拡張子を作成
     *
     * @param file  変更対象ファイル
     * @return Fileクラス
     */
    public static File rename(File file) throws IOException {
        // Only the first byte sets the type: 0xFF for jpg, 0x89 for png, 66 for bmp and 71 for
        // gif. Any other byte, or an empty file whose buffer stays 0, returns the file unchanged.
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] header = new byte[1];
        fileInputStream.read(header);
        fileInputStream.close();
        String type = null;
        if ((header[0] & 0xff) == 255) {
            type = "jpg";
        } else if ((header[0] & 0xff) == 137) {
            type = "png";
        } else if ((header[0] & 0xff) == 66) {
            type = "bmp";
        } else if ((header[0] & 0xff) == 71) {
            type = "gif";
        }
        if (type != null) {
            if (file.renameTo(new File(file.getAbsolutePath() + type))) {
                return new File(file.getAbsolutePath() + type);
            } else {
                // リネームできない場合は新しいファイルへコピーする
                File output = newFile(file.getParentFile(), type);
                // The copy goes to a new temporary file with the detected extension in the same
                // directory. The source is deleted only after both streams close without error.
                BufferedInputStream input = new BufferedInputStream(new FileInputStream(file), 4096);
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(output), 4096);
                CopyStream(input, outputStream);
                outputStream.close();
                input.close();
                file.delete();
                return output;
            }
        } else {
            return file;
        }
    }

    /**
     * 新しいファイルの作成
     *
     * @param dir  ディレクトリー
     * @param type  拡張子
     * @return Fileクラス
     */
    public static File newFile(File dir, String type) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String stamp = sdf.format(new Date());
        if (type != null) {
            // createTempFile adds a unique part between prefix and suffix, so repeated calls on
            // the same day give distinct names such as yyyyMMdd_<unique>.jpg. A null type leaves a
            // bare dot as the suffix.
            return File.createTempFile(stamp + "_", "." + type, dir);
        } else {
            return File.createTempFile(stamp + "_", ".", dir);
        }
    }

    public static boolean isGdprArea() {
        String[] GDPR = {
                "Arctic/Longyearbyen", "CET", "EET", "Eire", "Etc/GMT", "Etc/GMT+0", "Etc/Greenwich", "Etc/UCT", "Etc/UTC", "Etc/Universal",
                "Europe/Amsterdam", "Europe/Athens", "Europe/Belfast", "Europe/Berlin", "Europe/Bratislava", "Europe/Brussels",
                "Europe/Bucharest", "Europe/Budapest", "Europe/Busingen", "Europe/Copenhagen", "Europe/Dublin",
                "Europe/Gibraltar", "Europe/Guernsey", "Europe/Helsinki", "Europe/Isle_of_Man", "Europe/Jersey",
                "Europe/Lisbon", "Europe/Ljubljana", "Europe/London", "Europe/Luxembourg", "Europe/Madrid",
                "Europe/Malta", "Europe/Mariehamn", "Europe/Nicosia", "Europe/Oslo", "Europe/Paris",
                "Europe/Prague", "Europe/Riga", "Europe/Rome", "Europe/Sofia", "Europe/Stockholm",
                "Europe/Tallinn", "Europe/Vaduz", "Europe/Vienna", "Europe/Vilnius", "Europe/Warsaw",
                "Europe/Zagreb", "GB", "GB-Eire", "GMT", "GMT+0", "GMT-0", "GMT0", "Greenwich", "Iceland",
                "Poland", "Portugal", "UTC", "Universal", "WET"
        };
        Set<String> gdpUnion = new HashSet<>();
        gdpUnion.addAll(Arrays.asList(GDPR));
        String zoneID = TimeZone.getDefault().getID();
        // The result is true only when the default time zone ID matches one of the listed IDs
        // exactly. The set is rebuilt on each call.
        return gdpUnion.contains(zoneID);
    }

    public static boolean isAdsEnabled() {
        // True from API 16 onward, false below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }

}
