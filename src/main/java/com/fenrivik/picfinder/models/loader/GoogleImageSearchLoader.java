/*
 * Loads one page of image results with a single asynchronous request and posts the outcome on the
 * shared event bus. load cancels any earlier call, marks the loader running and enqueues the
 * request. Unless the call was cancelled, onFailure and onResponse then clear sRunning and post
 * either a failure or an ImageSearchLoadEvent. onResponse scans the body line by line, uses
 * findStart to locate result anchors, and reads the JSON object after each one into an ImageData.
 * sCall, sRunning and sMore are static, so every instance shares one in-flight search.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ImageSearchLoadEvent;
import com.fenrivik.picfinder.common.events.ImageSearchLoadFailEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.utils.Ascii2Native;
import com.fenrivik.picfinder.utils.StringUtil;
import com.fenrivik.picfinder.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GoogleImageSearchLoader implements SearchLoaderUtil.ISearchLoader {
    @SuppressWarnings("unused")
    private static final String TAG = GoogleImageSearchLoader.class.getSimpleName();
    private static Call sCall = null;
    private static boolean sRunning = false;
    private static boolean sMore = false;

    GoogleImageSearchLoader() {}

    @Override
    public void load(final Context pContext) {
        cancel();

        sRunning = true;
        sMore = false;

        OkHttpClient client = OkhttpUtils.getClient(pContext);

        String query = SearchSettingsUtils.createSearchQuery(pContext);

        sCall = client.newCall(new Request.Builder().url(query).get().build());
        sCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call pCall, IOException pE) {
                // A call cancelled by a newer load reports nothing; cancel() has cleared sRunning.
                if (pCall.isCanceled()) {
                    return;
                }
                sRunning = false;
                Crashlytics.logException(pE);

                EventBusHolder.get().post(
                        ImageSearchLoadFailEvent.newEvent(R.string.message_network_error));
            }

            @Override
            public void onResponse(Call pCall, Response pResponse)
                    throws IOException {
                // The host is recorded even for a call cancelled in the meantime, because the
                // cancel check comes after it.
                SearchSettingsUtils.setHost(pContext, pResponse.request().url().host());

                List<ImageData> images = new ArrayList<>();

                if (pCall.isCanceled()) {
                    pResponse.close();
                    return;
                }

                BufferedStringBuilderReader reader = new BufferedStringBuilderReader(
                        pResponse.body().charStream());

                ImageSearchLoadEvent event = new ImageSearchLoadEvent();

                int contentCount = 0;

                try {
                    StringBuilder sb = reader.readLine();

                    // A first line starting with an HTML doctype makes the loader post an empty
                    // event with retry set instead of parsing; sMore stays false.
                    if (sb.toString().startsWith("<!doctype html>")) {
                        event.retry = true;
                        sRunning = false;

                        EventBusHolder.get().post(event);

                        return;
                    }

                    while (null != sb) {
                        // A line may hold several results; findStart returns -1 once no further
                        // result anchor remains in it.
                        int loc = findStart(sb, 0);
                        if (loc >= 0) {
                            while (true) {
                                int tagEnd = sb.indexOf("</a>", loc);
                                // end is just past the closing "</a>", and the next findStart
                                // begins there.
                                int end = tagEnd + 4;
                                StringUtil.subString(sb, loc, end);

                                ImageData imageData = new ImageData();

                                // The image metadata is a JSON object following the anchor
                                int dataStart = 1 + sb.indexOf(">{\"", tagEnd);
                                // Example: for "</a><div>{"ou":"x"}</div>", dataStart lands on "{"
                                // one past the ">" and dataEnd one past "}", so the substring is
                                // exactly the JSON text.
                                int dataEnd = 1 + sb.indexOf("}</div>", dataStart);

                                String dataStr = sb.substring(dataStart, dataEnd);

                                JSONObject data = new JSONObject(dataStr);

                                // The size text prefers "is", else ow and oh joined as "640x480"
                                // for ow 640 and oh 480, else null.
                                String sizes = data.has("is") ?
                                        data.getString("is") : (data.has("ow") && data.has("oh")
                                        ? data.getString("ow") + "x"
                                        + data.getString("oh") : null);
                                // Widths and heights that fail to parse are ignored and leave the
                                // fields unset.
                                if (data.has("ow")) {
                                    try {
                                        imageData.w = Integer.valueOf(data.getString("ow"));
                                    } catch (Exception e) {
                                    }
                                }

                                if (data.has("oh")) {
                                    try {
                                        imageData.h = Integer.valueOf(data.getString("oh"));
                                    } catch (Exception e) {
                                    }
                                }

                                imageData.usg = sizes;

                                imageData.ity = data.has("ity") ?
                                        data.getString("ity") : null;

                                String os = data.has("os") ? data.getString("os") : null;
                                // A missing os gives Integer.valueOf(null), which throws and, like
                                // a non-numeric value, leaves os unset.
                                try {
                                    imageData.os = Utils.sizeToString(Integer.valueOf(os));
                                } catch (Exception e) {
                                }

                                // The title falls back from "pt" to "s"; both go through
                                // Ascii2Native.
                                String title = data.has("pt") ? data.getString("pt") :
                                        data.has("s") ? data.getString("s") : null;
                                if (null != title) {
                                    imageData.title = Ascii2Native.ascii2Native(title);
                                }

                                // Unlike the other keys, isu is read without a has check, so an
                                // entry lacking it throws and ends the whole response through the
                                // catch below.
                                String cite = data.getString("isu");
                                if (null != cite) {
                                    imageData.cite = Ascii2Native.ascii2Native(cite);
                                }

                                if (data.has("tu")) {
                                    imageData.src = data.getString("tu");
                                }

                                if (data.has("th")) {
                                    // A non-numeric th or tw also throws into the catch below.
                                    imageData.tbnh =
                                            Integer.valueOf(data.getString("th"));
                                }

                                if (data.has("tw")) {
                                    imageData.tbnw =
                                            Integer.valueOf(data.getString("tw"));
                                }

                                if (data.has("ou")) {
                                    imageData.imgurl = data.getString("ou");
                                    imageData.hash = StringUtil.hash(imageData.imgurl);
                                }

                                if (data.has("ru")) {
                                    imageData.imgrefurl = data.getString("ru");
                                }

                                if (data.has("st")) {
                                    imageData.info = data.getString("st");
                                }

                                images.add(imageData);
                                // Counted before the x-raw-image filter, so skipped entries still
                                // count toward a full page.
                                contentCount++;

                                if (null != imageData.imgurl && !imageData.imgurl
                                        .startsWith("x-raw-image://")) {
                                    event.data.add(imageData);
                                }

                                if ((loc = findStart(sb, end)) < 0) {
                                    break;
                                }
                            }
                        }

                        sb = reader.readLine();
                    }
                } catch (Exception e) {
                    // Any parse or JSON error discards the images already parsed and reports the
                    // other-error message instead.
                    Crashlytics.logException(e);
                    // Failure to load: User message
                    sRunning = false;
                    EventBusHolder.get()
                            .post(ImageSearchLoadFailEvent.newEvent(R.string.message_other_error));
                    return;
                } finally {
                    reader.close();
                }

                // A cancel during parsing posts nothing; cancel has already cleared sRunning.
                if (pCall.isCanceled()) {
                    return;
                }

                sRunning = false;
                // sMore is set only when exactly count() entries were parsed, a full page of 100;
                // otherwise it keeps the false set by load.
                if (contentCount == GoogleImageSearchLoader.this.count()) {
                    sMore = true;
                }

                EventBusHolder.get().post(event);
            }
        });
    }

    /**
     * Returns the index of the next "<a" at or after pStart whose tag, up to its first "</a>",
     * contains both "class" and "rg_l". An anchor lacking them is skipped by recursing past its
     * "</a>". The result is -1 when none remains, including when either word is absent from the
     * rest of the buffer.
     */
    private static int findStart(StringBuilder pSb, int pStart) {
        int loc = pSb.indexOf("<a", pStart);
        if (loc < 0) {
            return loc;
        }

        int sLoc = pSb.indexOf("</a>", loc);
        if (sLoc < 0) {
            return sLoc;
        }

        int classLoc = pSb.indexOf("class", loc);
        int imageLoc = pSb.indexOf("rg_l", loc);
        if (classLoc <= 0 || imageLoc <= 0) {
            return -1;
        }

        if (classLoc >= sLoc || imageLoc >= sLoc) {
            return findStart(pSb, sLoc + 4);
        }

        return loc;
    }

    @Override
    public void cancel() {
        // There is no cancel counter here; callbacks detect cancellation through isCanceled on
        // their own call, and sRunning is cleared only when a call existed.
        if (null != sCall) {
            sCall.cancel();
            sRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return sRunning;
    }

    @Override
    public void setHasMore(boolean pMore) {
        sMore = pMore;
    }

    @Override
    public boolean hasMore() {
        return sMore;
    }

    @Override
    public int count() {
        // Expected number of results in a full page, compared in onResponse to set sMore.
        return 100;
    }
}
