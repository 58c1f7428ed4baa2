/*
 * Asynchronously fetches the configured similar-image query page for an image URL through OkHttp's
 * enqueue and scans it for a "tbs=simg:" token. Each outcome posts a SimilarImageIdFoundEvent
 * tagged with baseUrl so listeners can match it to their request: the token when found, null when
 * absent or when the call fails. The callback runs on an OkHttp background thread, not the
 * caller's.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;

import com.fenrivik.picfinder.common.events.SimilarImageIdFoundEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimilarImageInfoLoader{

	public static void load(Context context, String imageUrl, String baseUrl) {
		OkHttpClient client = OkhttpUtils.getClient(context);
		Request request = new Request.Builder()
				.url(SearchSettingsUtils.createSimilarImageQuery(context, imageUrl))
				.get()
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				StringBuilder str = new StringBuilder();
				{
					BufferedStringBuilderReader reader = new BufferedStringBuilderReader(response.body().charStream());
					StringBuilder line;
					try {
						line = reader.readLine();
						while (line != null) {
							str.append(line);
							line = reader.readLine();
						}
					}
					finally {
						// Closed in finally so the body stream is released even if reading throws.
						reader.close();
					}
				}

				int indexSimg = str.indexOf("tbs=simg:");
				int indexAmamp = str.indexOf("&", indexSimg);
				String simg = null;
				if (indexSimg < 0) {
					EventBusHolder.get().post(SimilarImageIdFoundEvent.newEvent(baseUrl, null));
					return;
				}
				// The token runs to the next "&" or, failing that, to the end of the page.
				simg = str.substring(indexSimg, indexAmamp < 0 ? str.length() : indexAmamp);
				if (simg != null) {
					// Only the "CAQ" and "CAE" prefixes are stripped, e.g. "tbs=simg:CAQxyz" gives
					// "xyz"; any other token keeps its "tbs=simg:" prefix.
					simg = simg.replace("tbs=simg:CAQ", "");
					simg = simg.replace("tbs=simg:CAE", "");
					EventBusHolder.get().post(SimilarImageIdFoundEvent.newEvent(baseUrl, simg));
				} else {
					EventBusHolder.get().post(SimilarImageIdFoundEvent.newEvent(baseUrl, null));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				EventBusHolder.get().post(SimilarImageIdFoundEvent.newEvent(baseUrl, null));
			}
		});
	}
}
