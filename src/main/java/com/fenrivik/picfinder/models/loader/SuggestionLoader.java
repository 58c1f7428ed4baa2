/*
 * Fetches search suggestions for a query from a remote autocomplete endpoint and posts them
 * together as one SuggestionLoadEvent. The request runs asynchronously through OkHttp. A single
 * static call is shared, so each new load cancels the previous request, and a response to a
 * cancelled call is dropped rather than posted.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;

import com.fenrivik.picfinder.common.events.SuggestionLoadEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.utils.Utils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SuggestionLoader {

	/**
	 * Holds the latest call, which the next load or an explicit cancel stops.
	 */
	private static Call sCall;

	private SuggestionLoader() {

	}

	public static void load(final Context context, final String query) {
		cancel();

		OkHttpClient client = OkhttpUtils.getClient(context);

		String langCode = Locale.getDefault().getLanguage();
		StringBuilder builder = new StringBuilder();
		builder.append("https://www.google.com/complete/search?output=toolbar&hl=");
		builder.append(langCode);
		builder.append("&q=");
		builder.append(Utils.encode(query));

		Request request = new Request.Builder()
				.url(builder.toString())
				.get()
				.build();
		sCall = client.newCall(request);
		sCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (call.isCanceled()) {
					response.close();
					return;
				}
				// The response is scanned as plain text line by line rather than parsed as XML,
				// pulling out each suggestion's data attribute.
				BufferedStringBuilderReader reader = new BufferedStringBuilderReader(response.body().charStream());
				SuggestionLoadEvent event = new SuggestionLoadEvent();
				try {
					StringBuilder line = reader.readLine();
					while (line != null) {
						int loc = line.indexOf("<suggestion data=\"");
						while (loc >= 0) {
							// 18 is the length of the opening marker: for <suggestion data="cat"/>
							// at index 0, start is 18, end is 21 and "cat" is added.
							int start = loc + 18;
							int end = line.indexOf("\"/>", start);
							event.suggestions.add(line.substring(start, end));
							loc = line.indexOf("<suggestion data=\"", end);
						}
						line = reader.readLine();
					}
				} finally {
					reader.close();
				}
				// A newer load may have cancelled this call while the body was being parsed; its
				// results are then discarded.
				if (call.isCanceled()) {
					return;
				}
				EventBusHolder.get().post(event);
			}

		});

	}

	public static void cancel() {
		if (sCall != null) {
			sCall.cancel();
		}
	}
}
