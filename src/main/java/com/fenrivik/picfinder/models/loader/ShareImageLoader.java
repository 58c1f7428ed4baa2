/*
 * Downloads an image URL either into a plain directory taken from settings or through a Storage
 * Access Framework Uri, then notifies the media scanner and records the outcome. Called on the
 * main thread it starts a worker thread and returns true at once; on any other thread it runs
 * inline and returns false only if an exception escapes. The extension comes from the caller or,
 * when empty, from the response content-type. ShareImageEvent is posted only on threads without a
 * Looper, and a download status of 1 after a successful copy or 2 after an IOException is stored
 * under the URL hash.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.common.events.ShareImageEvent;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareImageLoader {
	private final static String TAG = ShareImageLoader.class.getSimpleName();

	public static boolean download(final Context context, final String url, final String parentUrl, final String extent, final String subDirectoryName, final Uri uri) {

		Runnable run = new Runnable(){
			@Override
			public void run() {
				OkHttpClient client = OkhttpUtils.getCacheClient(context);
				Request.Builder builder = new Request.Builder();
				builder = builder.url(Utils.decode(url)).get();
				if (!StringUtil.isEmpty(parentUrl)) {
					try {
						// addHeader throws IllegalArgumentException for header values with illegal
						// characters; the request then goes out without a Referer.
						builder.addHeader("Referer", parentUrl);
					} catch (IllegalArgumentException ignore) {
						//	java.lang.IllegalArgumentException
					}
				}
				Request request = builder.build();

				try {
					Response response = client.newCall(request).execute();
					String ext = extent;
					String type = response.header("content-type");
					 // ext stays empty for any other type such as "image/tiff"; SVG also matches
					 // when the type carries parameters, e.g. "image/svg+xml; charset=utf-8".
					 if (StringUtil.isEmpty(ext)) {
						if (StringUtil.equals("image/jpeg", type)) {
							ext = "jpeg";
						} else if (StringUtil.equals("image/png", type)) {
							ext = "png";
						} else if (StringUtil.equals("image/gif", type)) {
							ext = "gif";
                        } else if (StringUtil.equals("image/bmp", type)) {
							ext = "bmp";
                        } else if (StringUtil.equals("image/webp", type)) {
							ext = "webp";
                        } else if (StringUtil.equals("image/x-ico", type)) {
							ext = "ico";
                        } else if (StringUtil.equals("image/svg+xml", type) || (type != null && type.contains("image/svg+xml"))) {
                            ext = "svg";
                        }
					}
					if (!response.isSuccessful()) {
						// The body is read out before throwing, and the IOException is handled by
						// the catch below like a network failure.
						response.body().string();
						throw new IOException();
					}
					BufferedInputStream bis = new BufferedInputStream(response.body().byteStream(), 4096);
					BufferedOutputStream bos;
					File file = null;
					DocumentFile df = null;

					if (uri == null) {
						StringBuilder path = new StringBuilder(AppSettingsUtils.getDownloadDirectory(context));
						if (AppSettingsUtils.getCreateSubFolder(context)) {
							if (!path.toString().endsWith("/"))
								path.append("/");
							path.append(subDirectoryName);
						}
						File directory = new File(path.toString());
						if (!directory.exists()) {
							if (!directory.mkdirs()) {
								Crashlytics.logException(new RuntimeException("mkdirs failed"));
								// When the subfolder cannot be made, the file goes straight into
								// the base download directory.
								directory = new File(AppSettingsUtils.getDownloadDirectory(context));
							}
						}
						// Takes the first candidate name not already on disk; file is reset after
						// each clash, so null after the loop means every candidate exists.
						for (String fileName : StorageUtils.createFileNameList(url, ext)) {
							file = new File(directory, fileName);
							if (!file.exists()) {
								break;
							}
							file = null;
						}
						if (file == null) {
							Crashlytics.logException(new RuntimeException("file is null. use temp file"));
							// Fallback name is "yyyyMMdd_" plus random digits plus "." and ext;
							// with an empty ext the name ends in "." and is renamed further down.
							file = File.createTempFile(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_", "." + ext, directory);
						}
						bos = new BufferedOutputStream(new FileOutputStream(file), 4096);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							DocumentFile dir = DocumentFile.fromTreeUri(context, uri);
							if (AppSettingsUtils.getCreateSubFolder(context)) {
								DocumentFile subdir = dir.findFile(subDirectoryName);
								if (subdir != null && subdir.isDirectory()) {
									dir = subdir;
								} else {
									dir = dir.createDirectory(subDirectoryName);
								}
							}
							for (String fileName : StorageUtils.createFileNameList(url, ext)) {
								DocumentFile find = dir.findFile(fileName);
								if (find == null || !find.exists()) {
									// Unlike the file branch there is no fallback name: if every
									// candidate exists, df stays null and the download is dropped
									// below with no event and no status.
									df = dir.createFile("image/*", fileName);
									break;
								}
							}
							if (df == null) {
								bis.close();
								return;
							}
							bos = new BufferedOutputStream(context.getContentResolver().openOutputStream(df.getUri(), "w"), 4096);
						} else {
							// Before Lollipop the Uri names one document, which is opened in "w"
							// mode and overwritten.
							df = DocumentFile.fromSingleUri(context, uri);
							df.getName();
							bos = new BufferedOutputStream(context.getContentResolver().openOutputStream(uri, "w"), 4096);
						}
					}
					try {
						Utils.CopyStream(bis, bos);
					} finally {
						// Both streams are closed even if the copy throws.
						bos.close();
						bis.close();
					}

					if (file != null) {
						// A trailing dot comes from an empty ext, as in the temp-file fallback.
						if (file.getName().endsWith(".")) {
							file = Utils.rename(file);
						}
						MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{null}, null);
						// Only Looper-less threads, such as the worker started below, post the
						// event; Looper threads learn the outcome from the return value instead.
						if (Looper.myLooper() == null) {
							EventBusHolder.get().post(new ShareImageEvent(file.getAbsolutePath()));
						}
						ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 1);
					} else if (df != null) {
						String path = StorageUtils.getRealPath(context, df);
						if (Looper.myLooper() == null) {
							if (path != null) {
								EventBusHolder.get().post(new ShareImageEvent(path));
							} else {
								EventBusHolder.get().post(new ShareImageEvent(df.getName()));
							}
						}
						if (path != null) {
							MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{null}, null);
						}
						ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 1);
					}
				} catch (IOException e) {
					ImageDataProviderUtil.addDownloadStatus(context, StringUtil.hash(url), 2);
					// On a Looper thread the failure is rethrown so the inline branch below
					// returns false; on a Looper-less thread it is posted as a null path.
					if (Looper.myLooper() != null) {
						throw new RuntimeException(e);
					} else {
						EventBusHolder.get().post(new ShareImageEvent(null));
					}
				}
			}
		};

		// On the main thread the network call cannot run inline, so it moves to a new thread and
		// true only means the work started.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			new Thread(run).start();
			return true;
		} else {
			try {
				run.run();
				return true;
			} catch (Exception e) {
				return false;
			}
		}


	}
}
