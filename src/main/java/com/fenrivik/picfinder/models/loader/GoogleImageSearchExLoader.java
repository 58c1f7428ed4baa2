/*
 * Loads image search results with a form POST to a batch endpoint and posts them as an
 * ImageSearchLoadEvent on the event bus. load cancels the previous call and enqueues the request.
 * The callback cuts one JSON array out of the framed response, parses a JSON string nested inside
 * it and walks fixed indices to the entry list, turning each entry into ImageData through
 * parseData. The call and the running and has-more flags are static and shared by all instances,
 * and isCanceled() on the call is the only sign that a newer load took over.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ImageSearchLoadEvent;
import com.fenrivik.picfinder.common.events.ImageSearchLoadFailEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.utils.StringUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleImageSearchExLoader implements SearchLoaderUtil.ISearchLoader {
	private static final String TAG = GoogleImageSearchExLoader.class.getSimpleName();

	private static Call sCall = null;
	private static boolean sRunning = false, sMore = false;
	/**
	 * Never changed after construction, so count() always returns 100.
	 */
	private int next;

	GoogleImageSearchExLoader() {
		next = 100;
	}

	@Override
	public void load(final Context pContext) {
		cancel();
		sRunning = true;
		sMore = false;

		String hl = Locale.getDefault().getLanguage();
		StringBuilder query = new StringBuilder()
				.append("https://www.google.com/_/VisualFrontendUi/data/batchexecute?")
				.append("rpcids=HoAMBc&")
				.append("bl=boq_visualfrontendserver_20200205.09_p1&")
				.append("soc-app=162&")
				.append("soc-platform=1&")
				.append("soc-device=1&")
				.append("rt=c&")
				.append("hl=")
				.append(hl);
		FormBody.Builder postData = new FormBody.Builder();
		// addEncoded sends the value as given, so the parameter must already be form-encoded.
		String parameter = CreateParameter.create(pContext);
		postData.addEncoded("f.req", parameter);
		Request request = new Request.Builder()
				.url(query.toString())
				.post(postData.build())
				.build();
		OkHttpClient client = OkhttpUtils.getClient(pContext);
		sCall = client.newCall(request);
		sCall.enqueue(new Callback() {
			@Override
			public void onFailure(final Call pCall, final IOException pE) {
				// A call cancelled by a newer load reports nothing; cancel() has cleared sRunning.
				if (pCall.isCanceled()) {
					return;
				}
				sRunning = false;
				Crashlytics.logException(pE);
				EventBusHolder.get().post(ImageSearchLoadFailEvent.newEvent(R.string.message_network_error));
			}

			@Override
			public void onResponse(final Call pCall, final Response pResponse) throws IOException {
				SearchSettingsUtils.setHost(pContext, pResponse.request().url().host());

				if(pCall.isCanceled()) {
					pResponse.close();
					return;
				}
				BufferedStringBuilderReader reader = new BufferedStringBuilderReader(pResponse.body().charStream());
				ImageSearchLoadEvent event = new ImageSearchLoadEvent();
				try {
					StringBuilder line = reader.readLine();
					StringBuilder html = new StringBuilder();
					while (line != null) {
						html.append(line);
						line = reader.readLine();
					}
					
					int i = 0;
					// With chunks A, B and C each a "[[...]]" array, s is the start of A, the two
					// setLength calls cut the text at C and then at B, and f ends after the last
					// "]]" left, so str is A; fewer than two "[[" makes setLength(-1) throw, which
					// is reported below as a failure.
					int s = html.indexOf("[[");
					html.setLength(html.lastIndexOf("[["));
					html.setLength(html.lastIndexOf("[["));
					int f = html.lastIndexOf("]]") + 2;
					String str = html.substring(s, f);
					JSONArray array;
					try {
						array = new JSONArray(str);
						array = array.getJSONArray(0);
						// The third element of the first row is itself JSON text and is parsed
						// again before the fixed descent.
						array = new JSONArray(array.getString(2));
						array = array.getJSONArray(31);
						array = array.getJSONArray(0);
						array = array.getJSONArray(12);
						array = array.getJSONArray(2);
						for(int j = 0; j < array.length(); j++) {
							JSONArray data = array.getJSONArray(j);
							// i counts entries whose first element is 1, even when parseData
							// returns null or the URL is x-raw-image, and a count of at least 100
							// sets sMore.
							if(data.getInt(0) == 1) {
								ImageData image = parseData(data);
								i++;
								if(image != null && image.imgurl != null && !image.imgurl.startsWith("x-raw-image://")) {
									event.data.add(image);
								}
							}
							if(pCall.isCanceled()) {
								return;
							}
						}
					}
					catch (JSONException exception) {
						// A structure mismatch is only logged; entries parsed before it are still
						// posted as a normal result.
						Log.w(TAG, exception);
					}
				sRunning = false;
				if(i >= 100) {
					sMore = true;
				}
				EventBusHolder.get().post(event);
				}
				catch (Exception pE) {
					Crashlytics.logException(pE);
					EventBusHolder.get().post(ImageSearchLoadFailEvent.newEvent(R.string.message_other_error));
				}
				finally {
					reader.close();
				}
			}
		});
	}
	
	/**
	 * Reads one entry by fixed positions, taking the metadata object as the last element of the
	 * entry's second array; any missing or mistyped field is logged and yields null, which the
	 * caller skips.
	 */
	private ImageData parseData(final JSONArray pData) {
		ImageData data = new ImageData();
		try {
			data.src = pData.getJSONArray(1).getJSONArray(2).getString(0);
			data.tbnh = pData.getJSONArray(1).getJSONArray(2).getInt(1);
			data.tbnw = pData.getJSONArray(1).getJSONArray(2).getInt(2);
			data.imgurl = pData.getJSONArray(1).getJSONArray(3).getString(0);
			data.hash = StringUtil.hash(data.imgurl);
			data.h = pData.getJSONArray(1).getJSONArray(3).getInt(1);
			data.w = pData.getJSONArray(1).getJSONArray(3).getInt(2);
			data.usg = data.w + "x" + data.h;
			
			JSONArray info = pData.getJSONArray(1);
			JSONObject jsonObject = info.getJSONObject(info.length() - 1);
			info = jsonObject.getJSONArray("2003");
			data.imgrefurl = info.getString(2);
			data.title = info.getString(3);
			data.info = info.getString(12);
			data.cite = jsonObject.getJSONArray("183836587").getString(0);
		}
		catch (JSONException pE) {
			data = null;
			Crashlytics.logException(pE);
		}
		return data;
	}

	@Override
	public void cancel() {
		// With no earlier call nothing happens and sRunning keeps its value.
		if(sCall != null) {
			sCall.cancel();
			sRunning = false;
		}
	}

	@Override
	public boolean isRunning() {
		return sRunning;
	}

	@Override
	public void setHasMore(final boolean pHasMore) {
		sMore = pHasMore;
	}

	@Override
	public boolean hasMore() {
		return sMore;
	}

	@Override
	public int count() {
		return next;
	}
}
