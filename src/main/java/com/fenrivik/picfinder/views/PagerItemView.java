/*
 * Shows one pager page's picture: it paints a thumbnail at once, then downloads the full image on
 * a background thread into a temporary file in the cache directory and shows it as a paused GIF,
 * as an SVG drawn onto a bitmap, or as a bitmap loaded again through Picasso. Results travel two
 * ways: view changes are posted to mHandler, and PagerItemEvent messages carrying the page
 * position (Success, Fail, FileSize) go to the event bus. initialize needs the views bound in
 * onFinishInflate first, and onDestroyView cancels the running call and deletes the temporary
 * file. mError holds the text of the latest failure for getError.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.IEvent;
import com.fenrivik.picfinder.common.events.SearchSimilarImageEvent;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.loader.ImageDecoder;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;
import com.fenrivik.picfinder.utils.Constants;
import com.fenrivik.picfinder.utils.StringUtil;
import com.fenrivik.picfinder.utils.Utils;
import com.squareup.picasso.PicassoUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.StreamResetException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * Scrolling picture contents
 */
public class PagerItemView extends FrameLayout {

    private static final String TAG = PagerItemView.class.getSimpleName();

    // Maximum memory consumption per picture. 100MB
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;
    
    /**
     * Set by PagerItemView_ViewBinding and set back to null by its unbind, which is why the posted
     * tasks check these views for null.
     */
    ImageViewTouch mImage = null;
    ProgressBar mProgress = null;
    AppCompatTextView mFloatError = null;

    /**
     * Current download call; assigned on the download thread and cancelled by onDestroyView, which
     * stops the copy loop in initialize.
     */
    private Call mCall = null;
    /**
     * Tied to the looper of the thread that builds the view, normally the UI thread when inflated,
     * so every Runnable posted here changes views on that thread.
     */
    private final Handler  mHandler  = new Handler();
    /**
     * Becomes true once a full image is shown; read by isLargeImageVisible and sent with both
     * search events.
     */
    private boolean mLoaded = false;
    String mError = null;
    private int mPosition = 0;
    private String mSrc = null;
    private String mImgUrl = null;
    private String mImgRefUrl = null;
    /**
     * Download target, replaced on each initialize call and deleted in onDestroyView.
     */
    private File tmpFile = null;

    public PagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills mImage, mProgress and mFloatError; initialize and all posted tasks rely on this
        // having run.
        ButterKnife.bind(this);
    }

    /**
     * When the screen becomes invisible
     */
    public void onDestroyView() {
        // Cancelling makes the copy loop see isCanceled and return before decoding, so no Success
        // event is posted.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }

        if (tmpFile != null) {
            try {
                tmpFile.delete();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void initialize(final int position, String src, String imgUrl, String imgRefUrl, String prevImgUrl){
        mPosition = position;
        mSrc = src;
        mImgUrl = imgUrl;
        mImgRefUrl = imgRefUrl;
        mError = null;
        // Fits the whole picture on screen, for the thumbnail and for the full image that follows.
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // First, paint the thumbnail.
        PicassoUtils.get().load(mSrc)
                .noFade()
                .into(mImage);

        // Network, file and decode work run off the UI thread; results come back only through
        // mHandler and the event bus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedOutputStream bos = null;
                try {
                    OkHttpClient client = OkhttpUtils.getCacheClient(getContext());
                    Request.Builder request = new Request.Builder()
                            .url(Utils.decode(mImgUrl))
                            .get();
                    if (!StringUtil.isEmpty(mImgRefUrl)) {
                        try {
                            request.addHeader("Referer", mImgRefUrl);
                        } catch (IllegalArgumentException e) {
                            // An invalid referer is ignored; the request goes on without it.
                        }
                    }
                    Request req = request.build();
                    // Kept in the field so onDestroyView can cancel it from the UI thread.
                    mCall = client.newCall(req);

                    File cacheDir = new File(DiskSettingsUtils.getCacheDir(getContext()));
                    // createTempFile picks a unique name, so pages loading at the same time never
                    // write to the same file.
                    tmpFile = File.createTempFile("tmp.", ".img", cacheDir);
                    bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                    Response response = mCall.execute();
                    if (response.isSuccessful()) {
                        String content_type = response.header("content-type");
                        // Exact match only; a GIF type with parameters is not treated as GIF.
                        boolean isGif = StringUtil.equals("image/gif", content_type);
                        boolean isSvg = StringUtil.equals("image/svg+xml", content_type);

                        // Also accept SVG content types that carry extra parameters
                        isSvg = !isGif && (isSvg || content_type != null && content_type.contains("image/svg+xml"));
                        ResponseBody body = response.body();
                        // contentLength is -1 when the server sends no length, so max < 0 means
                        // the size is unknown.
                        final int max = (int) body.contentLength();
                        if (max >= 0) {
                            // With a known length the size event goes out before the download;
                            // otherwise it goes out after it, with the counted total.
                            final PagerItemEvent evt = new PagerItemEvent(mPosition, PagerItemEvent.Type.FileSize);
                            evt.size = max;
                            EventBusHolder.get().post(evt);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress == null) {
                                    return;
                                }
                                mProgress.setVisibility(View.VISIBLE);
                                // A known length gives a bar from 0 to the byte count; an unknown
                                // one gives a spinning indeterminate bar.
                                if (max >= 0) {
                                    mProgress.setIndeterminate(false);
                                    mProgress.setMax(max);
                                    mProgress.setProgress(0);
                                } else {
                                    mProgress.setIndeterminate(true);
                                }
                            }
                        });

                        BufferedInputStream bis = new BufferedInputStream(body.byteStream());
                        byte data[] = new byte[4096];
                        int count = 0;
                        int total = 0;
                        // Copies 4096-byte chunks and checks for cancellation before each read;
                        // count starts at 0, so a call cancelled before the first read also ends
                        // with count not equal to -1.
                        while (!mCall.isCanceled() && (count = bis.read(data, 0, data.length)) != -1) {
                            bos.write(data, 0, count);
                            total += count;
                            // A final copy is needed because the posted Runnable can capture only
                            // effectively final values, and total keeps changing.
                            final int progress = total;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress == null) {
                                        return;
                                    }
                                    // With an unknown length the totals are not shown, since the
                                    // bar is indeterminate.
                                    if (max >= 0) {
                                        mProgress.setProgress(progress);
                                    }
                                }
                            });
                        }
                        // Stopped by cancellation before reaching the end of the stream
                        if (count != -1) {
                            // Returning skips decoding and every event; the finally block still
                            // closes the output stream.
                            return;
                        }
                        // Closed before decoding so all buffered bytes are in the file that
                        // BitmapFactory and the decoders read.
                        bos.close();
                        // The length was unknown up front, so the number of bytes copied is
                        // reported instead.
                        if (max < 0) {
                            final PagerItemEvent evt = new PagerItemEvent(mPosition, PagerItemEvent.Type.FileSize);
                            evt.size = total;
                            EventBusHolder.get().post(evt);
                        }

                        // Get image size
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Reads only width and height from the header, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(tmpFile.getPath(), options);
                        final int fWidth = options.outWidth;
                        final int fHeight = options.outHeight;
                        // Estimated in long so large dimensions can't overflow int. Example:
                        // 8000x6000 gives 192,000,000, above 104,857,600, so one pass makes scale
                        // 2 and the estimate 96,000,000, which ends the loop.
                        long tmpBitmapSize = (long) fWidth * fHeight * 4;
                        int scale = 1;
                        if (tmpBitmapSize > MAX_BITMAP_SIZE) {
                            while(tmpBitmapSize > MAX_BITMAP_SIZE) {
                                scale *= 2;
                                tmpBitmapSize /= 2;
                            }
                        }
                        final int fScale = scale;

                        if (isGif) {
                            // Decoded on this thread with fScale as the sample size;
                            // mImageCallback puts it on screen on the UI thread.
                            final GifDrawable drawable = new GifDrawableBuilder().from(tmpFile).sampleSize(fScale).build();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stopped so the animation starts paused; toggle starts it.
                                    drawable.stop();
                                    mImageCallback.onSuccess(drawable);
                                }
                            });
                        } else if (isSvg) {
                            // try-with-resources closes the input whether parsing succeeds or
                            // throws.
                            try (FileInputStream svgIn = new FileInputStream(tmpFile)) {
                                final SVG svg = SVG.getFromInputStream(svgIn);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mImage == null) {
                                            return;
                                        }
                                        // getDocumentWidth gives -1 when the document states no
                                        // usable width, and that case is reported as a decode
                                        // error.
                                        if (svg.getDocumentWidth() != -1) {
                                            int svgWidth = (int)Math.ceil(svg.getDocumentWidth());
                                            int svgHeight = (int)Math.ceil(svg.getDocumentHeight());
                                            int svgScale = 1;
                                            // Doubles both sides until the ARGB area reaches
                                            // MAX_BITMAP_SIZE, then draws at one eighth of that.
                                            // Example: a 100x100 document needs six doublings
                                            // (40,000 times 4096 is 163,840,000), so svgScale is
                                            // 64, the bitmap is 800x800 and renderScale is 8.
                                            while (svgWidth * svgHeight * 4 < MAX_BITMAP_SIZE) {
                                                svgScale *= 2;
                                                svgWidth *= 2;
                                                svgHeight *= 2;
                                            }
                                            float renderScale = svgScale / 8f;

                                            Bitmap tmpBitmap = Bitmap.createBitmap(
                                                    svgWidth / 8, svgHeight / 8, Bitmap.Config.ARGB_8888);
                                            Canvas tmpCanvas = new Canvas(tmpBitmap);
                                            // White is filled first so transparent parts of the
                                            // SVG show on white.
                                            tmpCanvas.drawRGB(255, 255, 255);

                                            // Draws an SVG image on the canvas
                                            tmpCanvas.save();
                                            tmpCanvas.scale(renderScale, renderScale);
                                            svg.renderToCanvas(tmpCanvas);
                                            tmpCanvas.restore();

                                            mImage.setImageBitmap(tmpBitmap);
                                            // Success is reported directly here, as no Picasso
                                            // callback takes part in this branch.
                                            onSuccess();
                                        } else {
                                            onError(null);
                                        }
                                    }
                                });
                            } catch (final SVGParseException e) {
                                Crashlytics.logException(e);
                                // An SVG that can't be read fails as one without a size does.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(e);
                                    }
                                });
                            }
                        } else {
                            // Other types are loaded again through Picasso from the same URL; the
                            // downloaded file only supplied the bounds used for scaling.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mImage == null) {
                                        return;
                                    }
                                    // In the 8000x6000 example fScale is 2, so Picasso resizes to
                                    // 4000x3000.
                                    if (fScale > 1) {
                                        PicassoUtils.get().load(Utils.decode(mImgUrl))
                                                .noFade()
                                                .resize(fWidth / fScale, fHeight / fScale)
                                                .placeholder(mImage.getDrawable())
                                                .into(mImage, PicassoUtils.getCallback(PagerItemView.this));
                                    } else {
                                        // Without a resize Picasso loads the image at full size;
                                        // the current thumbnail stays as placeholder until it
                                        // arrives.
                                        PicassoUtils.get().load(Utils.decode(mImgUrl))
                                                .noFade()
                                                .placeholder(mImage.getDrawable())
                                                .into(mImage, PicassoUtils.getCallback(PagerItemView.this));
                                    }
                                }
                            });
                        }

                    } else {
                        try {
                            // An HTTP failure becomes error text from the status code and reason,
                            // for example "404 Not Found".
                            mError = response.code() + " " + response.message();
                            EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Fail));
                            // Reading the body to a string consumes and closes it; any failure in
                            // this block is ignored.
                            response.body().string();
                        } catch (Exception e) {
                        }
                    }
                } catch (StreamResetException sre) {
                    // The stream was reset (e.g. the call was cancelled); nothing to report.
                } catch (IOException | IllegalArgumentException e) {
                    Crashlytics.logException(e);
                    // Any other I/O failure, including temp-file creation, and an image URL that
                    // can't be requested are reported as a network error.
                    mError = getContext().getString(R.string.message_network_error);
                    // Posts the same Fail event as an HTTP error, so listeners get the text
                    // through getError either way.
                    EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Fail));
                } finally {
                    // Closing again after the close before decoding does nothing.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    public void searchSimilarImage() {
        // Sends the full image URL, the thumbnail source and whether the full image is shown; the
        // two search methods differ only in the prefix constant.
        EventBusHolder.get().post(new SearchSimilarImageEvent(mLoaded, mImgUrl, mSrc, Constants.SIMILAR_IMAGE_PREFIX));
    }

    public void searchOtherSize() {
        EventBusHolder.get().post(new SearchSimilarImageEvent(mLoaded, mImgUrl, mSrc, Constants.OTHER_SIZE_PREFIX));
    }

    public boolean isAnimationGif() {
        // True only for a GifDrawable with more than one frame; a one-frame GIF or any other
        // drawable gives false.
        if (mImage == null) {
            return false;
        }
        Drawable drawable = mImage.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable)drawable;
            return gifDrawable.getNumberOfFrames() > 1;
        }
        return false;
    }

    /**
     * Toggle for GIF animation
     */
    public void toggle() {
        // Does nothing when the views are unbound or the shown drawable is not a GIF.
        if (mImage == null) {
            return;
        }
        Drawable drawable = mImage.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable)drawable;
            if (gifDrawable.isPlaying()) {
                gifDrawable.stop();
            } else {
                gifDrawable.start();
            }
        }
    }

    /**
     * Play back status of animation
     * @return Whether it is playing back
     */
    public boolean isPlaying() {
        // False when unbound or when the shown drawable is not a GIF.
        if (mImage == null) {
            return false;
        }
        Drawable drawable = mImage.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable)drawable;
            return gifDrawable.isPlaying();
        }
        return false;
    }

    public boolean isLargeImageVisible() {
        // Stays false until onSuccess or mImageCallback.onSuccess sets it.
        return mLoaded;
    }

    public void showError() {
        // Only shows the error view; nothing in this class hides it again.
        mFloatError.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the UI thread by the SVG branch; this view is also passed to
     * PicassoUtils.getCallback on the raster path.
     */
    public void onSuccess() {
        mLoaded = true;
        if (mProgress != null) {
            mProgress.setVisibility(View.INVISIBLE);
        }
        EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Success));
    }

    public void onError(Exception e) {
        if (mProgress != null) {
            mProgress.setVisibility(View.INVISIBLE);
        }
        // A fixed text replaces any earlier message; the exception argument is not read.
        mError = "Decode Error";
        EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Fail));
    }

    public String getError() {
        return mError;
    }

    /**
     * Receives the decoded GIF, puts it on mImage and reports success the same way onSuccess does.
     */
    private ImageDecoder.Callback mImageCallback = new ImageDecoder.Callback() {
        @Override
        public void onSuccess(Drawable drawable) {
            mLoaded = true;
            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }
            if (mImage != null) {
                mImage.setImageDrawable(drawable);
            }
            EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Success));
        }

        @Override
        public void onFail() {
            // Hides the progress bar and posts Fail without touching mError, so getError keeps its
            // earlier value.
            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }
            EventBusHolder.get().post(new PagerItemEvent(mPosition, PagerItemEvent.Type.Fail));
        }
    };

    /**
     * Posted on the event bus with the page position so listeners can tell pages apart; size, in
     * bytes, is set only for FileSize events.
     */
    public static class PagerItemEvent implements IEvent {
        public static enum Type {
            Success, Fail, FileSize;
        };
        public int position = 0;
        public int size = 0;
        public Type type = null;
        public PagerItemEvent(int pos, Type t) {
            this.position = pos;
            this.type = t;
        }
    }

}
