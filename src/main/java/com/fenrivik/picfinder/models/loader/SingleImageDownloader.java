/*
 * Downloads one image over HTTP and saves it either under the app's download directory or through
 * a storage-access URI, then records the outcome and reports it. download wraps the whole job in a
 * Runnable, which runs on a new thread when called from the main thread and inline otherwise. The
 * job picks a file extension, chooses a destination and a free name, copies the response body,
 * starts a media scan and stores status 1 or 2 keyed by the URL hash. A SingleDownloadEvent
 * carries the saved path, or null on failure, and is posted only from threads without a Looper.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.common.events.SingleDownloadEvent;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.utils.StorageUtils;
import com.fenrivik.picfinder.utils.StringUtil;
import com.fenrivik.picfinder.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SingleImageDownloader {
	private static final String TAG = SingleImageDownloader.class.getSimpleName();

	/**
	 * Returns true when the job was handed to a new thread or finished inline without an
	 * exception, and false when the inline run threw, as happens when an IOException is rethrown
	 * on a thread that has a Looper. A null filePath selects the app download directory; otherwise
	 * filePath is read as a tree URI on API 21 and later, or as a single document URI on older
	 * releases.
	 */
	public static boolean download(final Context context, final String url, final String refUrl, final String extent, final String query, final Uri filePath) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				OkHttpClient client = OkhttpUtils.getCacheClient(context);

				Request.Builder requestBuilder = new Request.Builder()
						.url(Utils.decode(url))
						.get();
				// An invalid Referer value makes addHeader throw IllegalArgumentException; it is
				// caught so the request still goes out without that header.
				if (!StringUtil.isEmpty(refUrl)) {
					try {
						requestBuilder.addHeader("Referer", refUrl);
					} catch (IllegalArgumentException e) {
						//invalid header
					}
				}
				Request request = requestBuilder.build();
				File file = null;
				Response response = null;

                DocumentFile documentFile = null;
                OutputStream os = null;
				try {
					response = client.newCall(request).execute();
					String contentType = response.header("content-type");
					// A non-empty extent wins; otherwise the extension comes from the
					// Content-Type, and an unrecognised type leaves ext unchanged.
					String ext = extent;

					if (StringUtil.isEmpty(ext)) {
						if (StringUtil.equals("image/jpeg", contentType)) {
							ext = "jpeg";
						} else if (StringUtil.equals("image/png", contentType)) {
							ext = "png";
						} else if (StringUtil.equals("image/gif", contentType)) {
							ext = "gif";
						} else if (StringUtil.equals("image/bmp", contentType)) {
							ext = "bmp";
						} else if (StringUtil.equals("image/webp", contentType)) {
							ext = "webp";
						} else if (StringUtil.equals("image/x-ico", contentType)) {
							ext = "ico";
						} else if (StringUtil.equals("image/svg+xml", contentType) || (contentType != null && contentType.contains("image/svg+xml"))) {
							ext = "svg";
						}
					}
					if (response.isSuccessful()) {
						BufferedInputStream is = new BufferedInputStream(response.body().byteStream(), 1024 * 4);
						if (filePath == null) {
							StringBuilder builder = new StringBuilder(AppSettingsUtils.getDownloadDirectory(context));
							if (AppSettingsUtils.getCreateSubFolder(context)) {
								if (!builder.toString().endsWith("/"))
									builder.append("/");
								builder.append(query);
							}
							File dir = new File(builder.toString());
							// A query containing segments such as ".." could point outside the
							// base directory; in that case the subfolder is dropped and files go
							// straight into the base.
							if (!isWithinDirectory(new File(AppSettingsUtils.getDownloadDirectory(context)), dir)) {
								dir = new File(AppSettingsUtils.getDownloadDirectory(context));
							}
							if (!dir.exists()) {
								// If the folder cannot be created, the file is saved in the base
								// directory instead of the download failing.
								if (!dir.mkdirs()) {
									Crashlytics.logException(new RuntimeException("mkdirs failed"));
									dir = new File(AppSettingsUtils.getDownloadDirectory(context));
								}
							}
							// The first candidate name not already on disk is used, so an existing
							// file is not overwritten.
							for (String name : StorageUtils.createFileNameList(url, ext)) {
								File candidate = new File(dir, name);
								if (!candidate.exists()) {
									file = candidate;
	    							break;
								}
	    					}
							// Every candidate name was taken, so a unique temp file with a date
							// prefix is created in the same folder.
							if (file == null) {
									Crashlytics.logException(new RuntimeException("file is null. use temp file"));
									file = File.createTempFile(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_", "." + ext, dir);
								}
    						os = new BufferedOutputStream(new FileOutputStream(file), 1024 * 4);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							DocumentFile df = DocumentFile.fromTreeUri(context, filePath);

							DocumentFile sub = df;
                            // An existing entry named query is reused only when it is a directory;
                            // otherwise a new directory is created.
                            if (AppSettingsUtils.getCreateSubFolder(context)) {
                                sub = df.findFile(query);
                                if (sub == null || !sub.isDirectory()){
                                    sub = df.createDirectory(query);
                                }
                            }
							for (String name : StorageUtils.createFileNameList(url, ext)) {
								DocumentFile existing = sub.findFile(name);
								if (existing == null || !existing.exists()){
									documentFile = sub.createFile("image/*", name);
									break;
								}
							}
							// No free name was found in the tree, so the job ends here without
							// writing a status or posting an event.
							if (documentFile == null){
								is.close();
								return;
							}
    						os = new BufferedOutputStream(context.getContentResolver().openOutputStream(documentFile.getUri(), "w"), 1024 * 4);
						} else {
							documentFile = DocumentFile.fromSingleUri(context, filePath);
							documentFile.getName();
							os = new BufferedOutputStream(context.getContentResolver().openOutputStream(filePath, "w"), 1024 * 4);
						}

						try {
							Utils.CopyStream(is, os);
						} finally {
							os.close();
							is.close();
						}

						if (file != null) {
							if (file.getName().endsWith(".")) {
								file = Utils.rename(file);
							}

							MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{null}, null);
							// Threads with a Looper get no event here; the thread started below
							// has none, so background runs always report.
							if (Looper.myLooper() == null) {
								EventBusHolder.get().post(new SingleDownloadEvent(file.getAbsolutePath()));
							}
							ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 1);
						} else if (documentFile != null) {
							// A document URI may have no resolvable filesystem path; then the
							// event carries only the display name and no media scan is started.
							String realPath = StorageUtils.getRealPath(context, documentFile);

							if (Looper.myLooper() == null) {
								if (realPath != null) {
									EventBusHolder.get().post(new SingleDownloadEvent(realPath));
								} else {
									EventBusHolder.get().post(new SingleDownloadEvent(documentFile.getName()));
								}
							}

							if (realPath != null) {
								MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{realPath}, new String[]{null}, null);
							}
							ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 1);
						}
					} else {
						// The unsuccessful body is read to drain it, and the IOException routes
						// control into the shared failure handling below.
						response.body().string();
						throw new IOException();
					}
				} catch (IOException e) {
					// Status 2 marks a failure under the same URL-hash key that success writes as
					// 1; it also covers I/O errors from the folder check, file creation and
					// copying.
					ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 2);
					if (Looper.myLooper() != null) {
						throw new RuntimeException(e);
					} else {
						EventBusHolder.get().post(new SingleDownloadEvent(null));
					}
				}
			}
		};
		// Android does not allow network calls on the main thread, so there the job gets its own
		// thread and the outcome arrives only by event.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			Thread th = new Thread(task);
			th.start();
			return true;
		} else {
			try {
				task.run();
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
	 * a sibling: with base /sdcard/Pics, /sdcard/Pics/cats passes, /sdcard/Pics2 fails, and
	 * /sdcard/Pics/../x resolves to /sdcard/x and fails.
	 */
	private static boolean isWithinDirectory(File base, File dir) throws IOException {
		String basePath = base.getCanonicalPath();
		String dirPath = dir.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return dirPath.equals(basePath) || dirPath.startsWith(prefix);
	}

}
