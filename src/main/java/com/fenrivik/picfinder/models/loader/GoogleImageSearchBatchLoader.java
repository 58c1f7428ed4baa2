/*
 * Loads image search results and posts them as events on the shared event bus. When the saved
 * search start is 0, one asynchronous request fetches a page whose inline script holds a JSON
 * array, which is mapped to ImageData. Otherwise up to five blocking requests on a new thread
 * scrape result anchors from the HTML. The current call and the running and has-more flags are
 * static and shared by all instances, and each load cancels the call in flight first. count()
 * gives the page size the last load chose, and later-page passes also use it to advance the saved
 * position.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ImageSearchLoadEvent;
import com.fenrivik.picfinder.common.events.ImageSearchLoadFailEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.log.FileTree;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.utils.StringUtil;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Loader for Google image search.
 */
public class GoogleImageSearchBatchLoader implements SearchLoaderUtil.ISearchLoader {
	private static final String TAG = GoogleImageSearchBatchLoader.class.getSimpleName();
	
	/**
	 * Request most recently started by any instance; later-page passes replace it on each pass, so
	 * cancel() stops the current pass.
	 */
	private static Call sCall = null;
	/**
	 * Counts the cancels, so that the passes of a later-page load stop once a later cancel or load
	 * ends it, whichever call sCall holds by then.
	 */
	private static volatile int sCancels = 0;
	/**
	 * sRunning holds from load start until a result is posted or the call is cancelled; sMore,
	 * cleared at each load, says whether another page may follow.
	 */
	private static boolean sRunning = false, sMore = false;
	/**
	 * Page size returned by count(): 100 for a first-page load, 70 after a later-page load.
	 */
	private int next;
	
	GoogleImageSearchBatchLoader() {
		next = 100;
	}
	
	/**
	 * Cancels any earlier load, picks a path by the saved "search_start" preference and returns at
	 * once; the outcome arrives later as an ImageSearchLoadEvent or ImageSearchLoadFailEvent.
	 */
	@Override
	public void load(final Context pContext) {
        FileTree.d(TAG, "load");

		cancel();
		// Taken after cancel() has bumped the counter, so the snapshot belongs to this load alone,
		// and any later load or cancel makes it stale.
		final int cancels = sCancels;
		
		sRunning = true;
		sMore = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		int start = prefs.getInt("search_start", 0);
		if(start == 0) {
			next = 100;
			OkHttpClient client = OkhttpUtils.getClient(pContext);
			String query = SearchSettingsUtils.createSearchQuery(pContext);
			Request request = new Request.Builder()
					.url(query)
					.get()
					.build();
			sCall = client.newCall(request);
			sCall.enqueue(new Callback() {
				@Override
				public void onFailure(final Call pCall, final IOException pE) {
					// A call cancelled by a newer load reports nothing; cancel() has cleared
					// sRunning.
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
					// Counts entries whose first element is 1, including ones later dropped for an
					// x-raw-image URL, so it reflects the page size rather than the images
					// delivered.
					int count = 0;
					try {
						StringBuilder line = reader.readLine();
						// Only a body whose first line starts with the HTML doctype is parsed;
						// anything else posts an empty event flagged for retry.
						if(line.toString().startsWith("<!doctype html>")) {
							StringBuilder r = new StringBuilder();
							while(line != null) {
								r.append(line);
								line = reader.readLine();
							}
							Document doc = Jsoup.parse(r.toString());
							// A script is used only if it has the callback name, the 'ds:2' key
							// and the data function marker; every such script adds to the same
							// event.
							for(Element e : doc.select("script")) {
								String script = e.html();
								if(script == null || script.indexOf("AF_initDataCallback") < 0) {
									continue;
								}
								if(script.indexOf("'ds:2'") < 0) {
									continue;
								}
								if(script.indexOf("data:function(){return") < 0) {
									continue;
								}
								// s skips the 22-character marker and f stops at the last "}}", so
								// for a script ending "return [1]}});" the substring is " [1]",
								// trimmed to "[1]".
								int s = script.indexOf("data:function(){return") + 22;
								int f = script.lastIndexOf("}}");
								
								try {
									JSONArray array = new JSONArray(script.substring(s, f).trim());
									// Fixed indices lead to the entry list; a missing level throws
									// JSONException, which ends this script's entries but keeps
									// those already added.
									array = array.getJSONArray(31);
									array = array.getJSONArray(0);
									array = array.getJSONArray(12);
									array = array.getJSONArray(2);
									
									for(int i = 0; i < array.length(); i++) {
										ImageData data = new ImageData();
										JSONArray ii = array.getJSONArray(i);
										if(ii.getInt(0) == 1) {
											// The thumbnail URL, height and width come from one
											// inner array, and the full image's come from the
											// next.
											data.src = ii.getJSONArray(1).getJSONArray(2).getString(0);
											data.tbnh = ii.getJSONArray(1).getJSONArray(2).getInt(1);
											data.tbnw = ii.getJSONArray(1).getJSONArray(2).getInt(2);
											
                                            Log.d(TAG, "imgUrl[" + ii.getJSONArray(1).getJSONArray(3).getString(0) + "]");
											data.imgurl = ii.getJSONArray(1).getJSONArray(3).getString(0);
											data.hash = StringUtil.hash(data.imgurl);
											data.h = ii.getJSONArray(1).getJSONArray(3).getInt(1);
											data.w = ii.getJSONArray(1).getJSONArray(3).getInt(2);
											data.usg = data.w + "x" + data.h;
											
											// Reference page, title and info sit at fixed
											// positions under one key of the object at index 9;
											// cite comes from another key.
											JSONObject info = ii.getJSONArray(1).getJSONObject(9);
											JSONArray jsonArray = info.getJSONArray("2003");
											data.imgrefurl = jsonArray.getString(2);
											data.title = jsonArray.getString(3);
											data.info = jsonArray.getString(12);
											
											data.cite = info.getJSONArray("183836587").getString(0);
									
											count++;
											if(data.imgurl != null && !data.imgurl.startsWith("x-raw-image://")) {
												event.data.add(data);
											}
										}
									}
								}
								catch (JSONException exception) {
									Log.w(TAG, exception);
								}
								
							}
						}
						else {
							event.retry = true;
							EventBusHolder.get().post(event);
							return;
						}
						if(pCall.isCanceled()) {
							return;
						}
						sRunning = false;
						if(count >= 100) {
							sMore = true;
						}
						EventBusHolder.get().post(event);
						return;
					}
					catch (Exception exception) {
						Crashlytics.logException(exception);
						EventBusHolder.get().post(ImageSearchLoadFailEvent.newEvent(R.string.message_other_error));
					}
					finally {
						reader.close();
					}
					// after a failure, still deliver the images collected so far
					if(pCall.isCanceled()) {
						return;
					}
					sRunning = false;
					if(count == 100) {
						sMore = true;
					}
					EventBusHolder.get().post(event);
				}
			});
		}
		else {
			next = 70;
			Completable.fromRunnable(new Runnable() {
				@Override
				public void run() {
					OkHttpClient client = OkhttpUtils.getLegacyClient(pContext);
					ImageSearchLoadEvent event = new ImageSearchLoadEvent();
					boolean failed = false;
                    boolean overwrite = false;
                    // A query holding "tbs=simg:" turns on overwrite: each page with results
                    // replaces what earlier passes gathered, and an image whose thumbnail URL is
                    // already stored is left out.
                    if(createSearchQuery(pContext).indexOf("tbs=simg:") >= 0) {
                        overwrite = true;
                    }
					// Each of up to five passes fetches the page at the saved position; every pass
					// except one that finds no result anchors then advances it by count(), so one
					// load can gather several pages.
					for(int i = 0; i < 5; i++) {
						String query = createSearchQuery(pContext);
						Request request = new Request.Builder()
								.url(query)
								.get()
								.build();
						sCall = client.newCall(request);
						try {
							Response r = sCall.execute();
							SearchSettingsUtils.setHost(pContext, r.request().url().host());
							
							// A changed counter means a newer load or cancel; this load then ends
							// without posting.
							if(cancels != sCancels) {
								r.close();
								return;
							}
							BufferedStringBuilderReader reader = new BufferedStringBuilderReader(r.body().charStream());
							try {
								StringBuilder line = reader.readLine();
								StringBuilder allHtml = new StringBuilder();
							    while (line != null) {
							        allHtml.append(line);
							        line = reader.readLine();
							    }
							    Document doc = Jsoup.parse(allHtml.toString());
							    // Each result is an anchor of class image whose href is an
							    // /imgres? link and whose first child is the thumbnail img.
							    Elements select = doc.select("a.image");
        						if(select.size() == 0) {
        							continue;
        						}
        						if(overwrite) {
        							event.data.clear();
        						}
							    for(Element e : select) {
							    	ImageData data = new ImageData();
							    	String href = e.attr("href");
							    	data.hl = "https://" + r.request().url().host() + href;
							    	String u = href.replace("/imgres?", "");
							    	// Pairs are split on & and =; for "imgurl=a&h=480&w=640",
							    	// imgurl is "a", h is 480 and w is 640.
							    	for(String s : u.split("&")) {
							    		String[] kv = s.split("=");
							    		if(StringUtil.equals(kv[0], "imgurl")) {
							    			data.imgurl = kv[1];
							    			data.hash = StringUtil.hash(data.imgurl);
							    		}
							    		else if(StringUtil.equals(kv[0], "h")) {
							    			data.h = Integer.valueOf(kv[1]);
							    		}
							    		else if(StringUtil.equals(kv[0], "w")) {
							    			data.w = Integer.valueOf(kv[1]);
							    		}
							    		else if(StringUtil.equals(kv[0], "imgrefurl")) {
							    			data.imgrefurl = kv[1];
							    		}
							    	}
									data.usg = data.w + "x" + data.h;
							    	
							    	Element img = e.child(0);
							    	String src = img.attr("src");
							    	data.src = src.replace("&s", "");
							    	if(data.imgurl != null && !data.imgurl.startsWith("x-raw-image://")){
							    	    if(!overwrite || ImageDataProviderUtil.getImageDataBySrc(pContext, data.src) == null) {
                                            data.title = "";
                                            // cite is the host of the referring page; title and
                                            // info stay blank.
                                            data.cite = Uri.parse(data.imgrefurl).getHost();
                                            data.info = "";
                                            event.data.add(data);
                                        }
							    	}
							    	
						    		// sMore follows the navbar: more than one child node means
						    		// another page exists; it is recomputed for every anchor on
						    		// the same page.
						    		Element elementById = doc.getElementById("navbar");
						    		if(elementById == null || elementById.childNodeSize() <= 1) {
						    			sMore = false;
						    		}
						    		else {
						    			sMore = true;
						    		}
							    }
							}
							catch (Exception exception) {
								Crashlytics.logException(exception);
								EventBusHolder.get().post(ImageSearchLoadFailEvent.newEvent(R.string.message_other_error));
							}
							finally {
								reader.close();
							}
						}
						catch (IOException pE) {
							// A network error only marks the load as failed; the remaining passes
							// still run.
							Crashlytics.logException(pE);
							failed = true;
						}
						if(cancels != sCancels) {
							return;
						}
						// Advances the saved search position by 70 for the next pass or the next
						// load.
						SearchSettingsUtils.next(pContext, count());
					}
					sRunning = false;
					// With no image found and a request failed, the failure is posted instead.
					EventBusHolder.get().post(failed && event.data.isEmpty()
							? ImageSearchLoadFailEvent.newEvent(R.string.message_network_error) : event);
				}
			}).subscribeOn(Schedulers.newThread()).subscribe();
		}
        
	}
	
	@Override
	public void cancel() {
		// Bumped even when no call exists, which is what stops a later-page load between passes.
		sCancels++;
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
	public void setHasMore(final boolean pHasMode) {
		sMore = pHasMode;
	}
	
	@Override
	public boolean hasMore() {
		return sMore;
	}
	
	@Override
	public int count() {
		return next;
	}

	
	private String createSearchQuery(final Context pContext) {
		// Removes the literal text "ijn=", so "...&ijn=2&..." becomes "...&2&...".
		return SearchSettingsUtils.createSearchQuery(pContext).replace("ijn=", "");
	}
}
