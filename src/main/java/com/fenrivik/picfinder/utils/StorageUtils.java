/*
 * Storage helpers: check by API level whether some activity handles the document-tree or
 * create-document intents, build download file names from a URL (either one name or a ranked list
 * of 1000 numbered candidates), and turn a document-tree folder into a file-system path.
 * getRealPath splits the folder's document ID and asks getVolumeInfo for that volume's mount path.
 * getVolumeInfo reads the volume list from StorageManager by reflection. No state is kept between
 * calls.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Storageユーティリティ
 *
 * ストレージ関連のユーティリティ。
 */
public class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * コンストラクタ
     *
     * utilityのみを公開しているためprivate
     */
    private StorageUtils() {
    }

    /**
     * 外部ストレージが有効であることを判定する。
     *
     * @param context Context
     * @return 外部ストレージが有効である場合にtrueを返す。そうでない場合はfalseを返す。
     */
    public static boolean isExternalStorageEnabled(Context context) {
        // API 21 and above depend on an activity for ACTION_OPEN_DOCUMENT_TREE, and API 19 and 20
        // on one that can create image documents; older levels always give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return hasOpenDocumentTree(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return hasCreateDocument(context);
        } else {
            return false;
        }
    }

    /**
     * 外部ストレージが設定されているかどうかを判定する。
     *
     * @param context Context
     * @return 外部ストレージが有効である場合にtrueを返す。そうでない場合はfalseを返す。
     */
    public static boolean isFolderExternalStorage(Context context) {
        // The stored download-directory setting is compared as plain text, so a null setting gives
        // false because the resource string is never null.
        return StringUtil.equals(AppSettingsUtils.getDownloadDirectory(context),
                context.getString(R.string.setting_open_source_license));
    }

    /**
     * OpenDocumentTreeをサポートしているかどうかを判定する。
     *
     * @param context Context
     * @return OpenDocumentTreeをサポートしている場合にtrueを返す。そうでない場合はfalseを返す。
     */
    private static boolean hasOpenDocumentTree(Context context) {
        // Flags 0 applies no extra filter; any matching activity counts as support.
        return context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0).size() > 0;
    }

    /**
     * CreateDocumentをサポートしているかどうかを判定する。
     *
     * @param context Context
     * @return CreateDocumentをサポートしている場合にtrueを返す。そうでない場合はfalseを返す。
     */
    private static boolean hasCreateDocument(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("image/*");
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * API21以上で外部ストレージの有無をチェックする
     *
     * @param context Context
     * @return 外部ストレージが有効である場合にtrueを返す。そうでない場合はfalseを返す。
     */
    private static boolean hasExternalStorageLollipop(Context context) {
        File[] files = context.getExternalFilesDirs(null);
        for (File f : files) {
            // getExternalFilesDirs can hold null entries for volumes that are not available, so
            // those entries are skipped before the removable check.
            if (f != null && Environment.isExternalStorageRemovable(f)) {
                return true;
            }
        }
        return true;
    }

    /**
     * ファイル名の生成
     *
     * @param url       ファイルのURL文字列
     * @param extension 拡張子
     * @return ファイル名
     */
    public static String createFileName(String url, String extension) {
        String fileName;
        // With no slash, lastIndexOf gives -1 and start becomes 0. Everything from the first '?'
        // after start is dropped, so .../c/photo.png?x=1 gives photo.png.
        int start = url.lastIndexOf("/") + 1;
        int end = url.indexOf("?", start);
        if (end < 0) {
            fileName = url.substring(start);
        } else {
            fileName = url.substring(start, end);
        }
        // A URL ending in '/' leaves an empty name, which is replaced by the local time as
        // yyyyMMdd_HHmmss plus the extension.
        if (fileName.length() == 0) {
            fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "." + extension;
        }
        // The extension is added only when the name has no dot, so photo.png stays as is and photo
        // with jpg becomes photo.jpg.
        if (fileName.lastIndexOf(".") < 0 && !StringUtil.isEmpty(extension)) {
            fileName += "." + extension;
        }
        return fileName;
    }

    /**
     * ファイル名リストを生成する。
     *
     * @param url       ファイルのURL文字列
     * @param extension 拡張子
     * @return ファイル名
     */
    public static List<String> createFileNameList(String url, String extension) {
        List<String> candidate = new ArrayList<>();
        String fileName;
        // The URL is decoded first, so percent-escapes in the last segment become plain characters
        // in every candidate.
        String decode = Utils.decode(url);
        int beginIndex = decode.lastIndexOf("/") + 1;
        int lastIndex = decode.indexOf("?", beginIndex);
        if (lastIndex < 0) {
            fileName = decode.substring(beginIndex);
        } else {
            fileName = decode.substring(beginIndex, lastIndex);
        }
        if (fileName.length() == 0) {
            fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }
        // A dot in the name overrides the extension argument: photo.tar.gz gives base photo.tar
        // and extension gz. A trailing dot leaves an empty extension, so the candidates get no
        // dot.
        int indexExtension = fileName.lastIndexOf(".");
        if (indexExtension >= 0) {
            extension = fileName.substring(indexExtension + 1);
            fileName = fileName.substring(0, indexExtension);
        }
        if (StringUtil.isEmpty(extension)) {
            candidate.add(fileName);
        } else {
            candidate.add(fileName + "." + extension);
        }
        // The parentheses in the pattern are literal, so suffix 1 gives photo(1).png. With the
        // unnumbered name first, the list always holds 1000 entries, ending at photo(999).png.
        DecimalFormat decimalFormat = new DecimalFormat("(#0)");
        for (int suffix = 1; suffix < 1000; suffix++) {
            if (StringUtil.isEmpty(extension)) {
                candidate.add(fileName + decimalFormat.format(suffix));
            } else {
                candidate.add(fileName + decimalFormat.format(suffix) + "." + extension);
            }
        }
        return candidate;
    }

    /**
     * ボリューム情報取得
     *
     * @param context  Context
     * @param volumeId ボリュームID
     * @return ボリューム情報
     */
    public static String getVolumeInfo(Context context, String volumeId) {
        try {
            String path = null;
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList, getPath, isRemovable and getUuid are found by reflection. Any
            // failure, such as a missing method, is rethrown wrapped in RuntimeException instead
            // of returning null.
            Method getVolumeList = storageManager.getClass().getDeclaredMethod("getVolumeList");
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);

            for (Object volume : volumes) {
                Method getPath = volume.getClass().getDeclaredMethod("getPath");
                Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");
                Method getUuid = volume.getClass().getDeclaredMethod("getUuid");

                String volumePath = (String) getPath.invoke(volume);
                boolean volumeRemovable = (Boolean) isRemovable.invoke(volume);
                String volumeId2 = (String) getUuid.invoke(volume);

                // The first volume whose UUID equals volumeId wins, and primary matches a volume
                // with no UUID. Null is returned when nothing matches.
                if (StringUtil.equals(volumeId, volumeId2)) {
                    path = volumePath;
                    break;
                } else if (StringUtil.equals(volumeId, "primary") && volumeId2 == null) {
                    path = volumePath;
                    break;
                }
            }
            return path;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 実パス取得
     *
     * @param context Context
     * @param folder  フォルダ
     * @return 実パス
     */
    public static final String getRealPath(Context context, DocumentFile folder) {
        // Tree document IDs look like volume:relative/path. For example, primary:Pictures/Saved
        // with mount path /storage/emulated/0 gives /storage/emulated/0/Pictures/Saved. IDs
        // without a colon, or on an unknown volume, give null.
        String documentId = DocumentsContract.getDocumentId(folder.getUri());
        int index = documentId.indexOf(":");
        if (index < 0) {
            return null;
        }
        String mountPath = getVolumeInfo(context, documentId.substring(0, index));
        if (mountPath != null) {
            return mountPath + "/" + documentId.substring(index + 1);
        }
        return null;
    }

}
