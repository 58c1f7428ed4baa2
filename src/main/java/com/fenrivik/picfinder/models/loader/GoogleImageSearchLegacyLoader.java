/*
 * Runs an image search on a new background thread as up to five page fetches in a row, scrapes
 * each returned HTML page for result anchors, and posts the collected images or a failure on the
 * shared event bus. load first calls cancel, then keeps a snapshot of the static sCancels counter.
 * Each pass compares against that snapshot, so any later cancel or load stops this run without
 * posting. Between passes SearchSettingsUtils.next advances the stored search settings, and each
 * pass rebuilds its query from them.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ImageSearchLoadEvent;
import com.fenrivik.picfinder.common.events.ImageSearchLoadFailEvent;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.utils.StringUtil;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleImageSearchLegacyLoader implements SearchLoaderUtil.ISearchLoader {
    @SuppressWarnings("unused")
    private static final String TAG = GoogleImageSearchLegacyLoader.class.getSimpleName();
    /**
     * Holds the call of the pass in flight so cancel can abort it; being static, a cancel through
     * any instance reaches a load started through another.
     */
    private static Call sCall = null;
    /**
     * Counts the cancels, so that the passes of a load stop once a later cancel or load ends it,
     * whichever call sCall holds by then.
     */
    private static volatile int sCancels = 0;
    /**
     * Set by load and cleared at the end of a run, or by cancel when a call existed; a cancelled
     * run returns without clearing it itself.
     */
    private static boolean sRunning = false;
    private static boolean sMore = false;

    GoogleImageSearchLegacyLoader() {}

    /**
     * Removes every literal "ijn=" from the settings query, leaving whatever followed it in place.
     */
    private String createSearchQuery(Context pContext) {
        return SearchSettingsUtils.createSearchQuery(pContext).replace("ijn=", "");
    }

    @Override
    public void load(final Context pContext) {
        cancel();
        // Taken after cancel has bumped the counter, so only a later cancel or load can make the
        // checks below differ.
        final int cancels = sCancels;

        sRunning = true;
        sMore = false;

        Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = OkhttpUtils.getLegacyClient(pContext);
                final ImageSearchLoadEvent event = new ImageSearchLoadEvent();

                boolean failed = false;

                // For a similar-image query each successful pass replaces the collected images,
                // and images whose src is already stored are skipped.
                boolean similar = createSearchQuery(pContext).indexOf("tbs=simg:") >= 0;

                final int maxLoads = 5;

                for (int i = 0; i < maxLoads; i++) {
                    String query = createSearchQuery(pContext);

                    sCall = client.newCall(new Request.Builder().url(query).get().build());

                    try {
                        Response response = sCall.execute();

                        // Records the host of the final request, which can differ from the query
                        // after redirects; the hl links below use the same host.
                        SearchSettingsUtils.setHost(pContext, response.request().url().host());

                        List<ImageData> images = new ArrayList<>();

                        // A cancelled load returns without posting any event.
                        if (cancels != sCancels) {
                            response.close();
                            return;
                        }

                        BufferedStringBuilderReader reader = new BufferedStringBuilderReader(
                                response.body().charStream());

                        try {
                            StringBuilder sb = reader.readLine();
                            StringBuilder c = new StringBuilder();

                            while (null != sb) {
                                c.append(sb);
                                sb = reader.readLine();
                            }

                            Document document = Jsoup.parse(c.toString());
                            Elements imageLinkList = document.<Element>select("a.image");

                            // This path skips both the cancel check and next() below, so the
                            // following pass requests an unchanged query.
                            if (0 == imageLinkList.size()) {
                                // Nothing found: load the same page again
                                continue;
                            }

                            if (similar) {
                                event.data.clear();
                            }

                            for (Element anchor : imageLinkList) {
                                ImageData imageData = new ImageData();

                                String href = anchor.attr("href");
                                imageData.hl = "https://" + response.request().url().host() + href;
                                String[] nvps = href.replace("/imgres?", "").split("&");

                                for (String nvp : nvps) {
                                    String[] sides = nvp.split("=");

                                    if (StringUtil.equals(sides[0], "imgurl")) {
                                        imageData.imgurl = sides[1];
                                        imageData.hash = StringUtil.hash(imageData.imgurl);
                                    } else if (StringUtil.equals(sides[0], "h")) {
                                        imageData.h = Integer.valueOf(sides[1]);
                                    } else if (StringUtil.equals(sides[0], "w")) {
                                        imageData.w = Integer.valueOf(sides[1]);
                                    } else if (StringUtil.equals(sides[0], "imgrefurl")) {
                                        imageData.imgrefurl = sides[1];
                                    }
                                }

                                imageData.usg = imageData.w + "x" + imageData.h;

                                Elements images_ = anchor.children();
                                Element image = images_.get(0);

                                // Every "&s" is removed from the first child's src, which also
                                // serves as the key for the duplicate check below.
                                imageData.src = image.attr("src").replace("&s", "");

                                // Only images whose imgurl is present and not an x-raw-image URL
                                // are kept; cite is the host part of imgrefurl.
                                if (null != imageData.imgurl && !imageData.imgurl.startsWith(
                                        "x-raw-image://")
                                        && (!similar || null == ImageDataProviderUtil.getImageDataBySrc(
                                        pContext,
                                        imageData.src))) {
                                    imageData.title = "";
                                    imageData.cite = Uri.parse(imageData.imgrefurl).getHost();
                                    imageData.info = "";

                                    event.data.add(imageData);
                                }

                                // Evaluated for every anchor against the same document, so sMore
                                // ends up reflecting the last page that had result anchors.
                                Element navbar = document.getElementById("navbar");

                                if (null != navbar && navbar.childNodeSize() > 1) {
                                    // A navbar with further links means a next page is available.
                                    sMore = true;
                                } else {
                                    sMore = false;
                                }
                            }

                        } catch (Exception e) {
                            // A parse failure posts its message at once but does not set failed,
                            // and the loop still goes on to the next pass.
                            Crashlytics.logException(e);
                            // Failure to load: User message
                            EventBusHolder.get().post(
                                    ImageSearchLoadFailEvent.newEvent(R.string.message_other_error));
                        } finally {
                            reader.close();
                        }
                    } catch (IOException e) {
                        // Network failure: move on to the next page
                        failed = true;
                    }

                    // A cancel makes the running execute throw an IOException, so this check is
                    // what stops the run; cancel has already cleared sRunning.
                    if (cancels != sCancels) {
                        return;
                    }

                    // Advances the stored settings by the page size even after a failed request,
                    // so a failed page is not fetched again.
                    SearchSettingsUtils.next(pContext, count());
                }

                // Cleared only after all passes are done, just before the event is posted. With no
                // image found and a request failed, the failure is posted instead.
                sRunning = false;

                // An empty event is still posted when nothing was found and no request failed.
                EventBusHolder.get().post(failed && event.data.isEmpty()
                        ? ImageSearchLoadFailEvent.newEvent(R.string.message_network_error) : event);
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    @Override
    public void cancel() {
        // Incremented even when no call is pending, so it also ends a run whose thread has not
        // created its first call yet.
        sCancels++;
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
        // Page size passed to SearchSettingsUtils.next between passes.
        return 14;
    }
}
