/*
 * Uploads an image, given as a content Uri, to Google's search-by-image endpoint on a new
 * background thread, then scrapes the returned page for a "tbs=simg:" token and a nearby "q="
 * keyword. The image is first copied into a temp file in the cache directory so it can be sent as
 * a multipart part, and that file is deleted once the request returns. Results go out on the
 * shared event bus as an Event: both fields null when no token is found, token plus keyword on a
 * match, and an empty-string token when anything throws. The static call handle is shared with
 * cancel(), which stops the read loop and suppresses the final post.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.fenrivik.picfinder.common.events.IEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;
import com.fenrivik.picfinder.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SearchByImageLoader{
	public static final String TAG = SearchByImageLoader.class.getSimpleName();

	/**
	 * Only the latest upload is tracked, so a second load() replaces it and cancel() then reaches
	 * only the newer call.
	 */
	private static Call sCall = null;

	public static void load(final Context context, final Uri uri) {
		Completable.fromAction(
				new Action() {
			@Override
			public void run() throws Exception {
				String filename = getFileName(context, uri);
				InputStream is = context.getContentResolver().openInputStream(uri);
				File image = createTempFile(context, is);
				MultipartBody.Builder builder = new MultipartBody.Builder();
				builder.setType(MultipartBody.FORM);
				builder.addFormDataPart("image_url", "");
				// This is the only part carrying bytes; filename is an empty string when
				// getFileName finds no row.
				builder.addFormDataPart("encoded_image", filename, RequestBody.create(null, image));
				builder.addFormDataPart("image_content", "");
				builder.addFormDataPart("filename", filename);
				builder.addFormDataPart("hl", "ko");

				OkHttpClient client = OkhttpUtils.getClient(context);
				sCall = client.newCall(new Request.Builder().url("https://www.google.com/searchbyimage/upload").post(builder.build()).build());
				Response response = sCall.execute();
				// The upload is sent; its copy is no longer needed.
				image.delete();
				StringBuilder responseStr = new StringBuilder();
				try (BufferedStringBuilderReader reader = new BufferedStringBuilderReader(response.body().charStream())) {
					StringBuilder line = reader.readLine();
					while (line != null) {
						// Checked per line so a cancel during a long page read abandons it without
						// posting any event.
						if (sCall.isCanceled()) {
							return;
						}

						responseStr.append(line);
						line = reader.readLine();
					}
				}

				// the similar-image id is embedded in the result page as a "tbs=simg:" parameter
				int indexSimg = responseStr.indexOf("tbs=simg:CAE");
				// If indexSimg is -1 this searches from the start, but the result is unused
				// because the branch below posts the no-match event.
				int indexAmamp = responseStr.indexOf("&", indexSimg);
				if (indexSimg < 0) {
					EventBusHolder.get().post(Event.newEvent(null, null));
				} else {
					// The token ends at the next "&" or else the next double quote, e.g.
					// "tbs=simg:CAEabc&sa=x" gives "tbs=simg:CAEabc", then "simg:CAEabc"; if
					// neither is found the end is -1, substring throws and the error path posts
					// the empty-string event.
					String simg = responseStr.substring(indexSimg, indexAmamp < 0 ? responseStr.indexOf("\"", indexSimg) : indexAmamp);
					if (simg != null) {
						simg = simg.replace("tbs=", "");
					}

					String keyword = "";
					// Searching from up to 100 characters before the token picks up the "q=" near
					// it, clamped at 0; a token at index 50 searches from 0.
					int indexQ = responseStr.indexOf("q=", Math.max(0, indexSimg - 100));
					if (indexQ >= 0) {
						indexQ += 2;
						int indexAmampQ = responseStr.indexOf("&", indexQ);
						keyword = responseStr.substring(indexQ, indexAmampQ < 0 ? responseStr.indexOf("\"", indexQ) : indexAmampQ);
						keyword = Utils.decodeQuery(keyword);
					}

					if (sCall.isCanceled()) {
						return;
					}

					if (simg != null) {
						EventBusHolder.get().post(Event.newEvent(simg, keyword));
					} else {
						EventBusHolder.get().post(Event.newEvent(null, null));
					}
				}
			}
		}).doOnError(
				new Consumer<Throwable> () {
			// Failure posts an empty token, unlike the no-match case, which posts null.
			public void accept(Throwable t) throws Exception {
				EventBusHolder.get().post(Event.newEvent("", null));
			}
		}).onErrorComplete().subscribeOn(Schedulers.newThread()).subscribe();
	}

	public static void cancel() {
		if(sCall != null && !sCall.isCanceled()) {
			sCall.cancel();
		}
	}

	private static String getFileName(Context context, Uri uri) {
		Cursor cursor= context.getContentResolver().query(uri, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// Returns the display name from the first row; an empty string is returned when
				// there is no cursor or no row.
				return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Copies the stream into a uniquely named file in the cache directory, closing both streams,
	 * and returns null on any IOException.
	 */
	private static File createTempFile(Context context, InputStream is) {
		File file = null;
		try {
			File dir = new File(DiskSettingsUtils.getCacheDir(context));
			// The cache directory exists only once something was cached there.
			dir.mkdirs();
			file = File.createTempFile("tmp.", ".img", dir);
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
				try (BufferedInputStream in = new BufferedInputStream(is)) {
					byte[] buf = new byte[4096];
					int size;
					while ((size = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf , 0, size);
					}
				}
			}
		} catch (IOException e) {
			file = null;
		}
		return file;
	}

	/**
	 * Immutable after newEvent only by convention, since both fields are public and writable.
	 */
	public final static class Event implements IEvent {
		public String mSimg = null;
		public String mQuery = null;

		private Event() { }

		public static Event newEvent(String simg, String query) {
			Event event = new Event();
			event.mSimg = simg;
			event.mQuery = query;
			return event;
		}
	}
}
