/*
 * Shows one picture in two modes and decodes larger versions of it on a background pool.
 * setScaledBitmap supplies a reduced preview plus the full image size. FIT draws that preview
 * centred in the view, while FULL lets the user pan over the image at full size. In FULL with a
 * region decoder (from setRealPath or setImageId), the preview is stretched as a backdrop and a
 * sharp tile for the visible area plus a margin is decoded and drawn over it; without one, a
 * single sampled decode of the whole file replaces the preview. Scrolls and flings move
 * mScrollX/mScrollY, clamped to bounds that updateMinMax recomputes on layout and on each FULL
 * draw.
 */
package com.fenrivik.picfinder.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.lazy.FileCache;
import com.fenrivik.picfinder.util.concurrent.Future;
import com.fenrivik.picfinder.util.concurrent.FutureListener;
import com.fenrivik.picfinder.util.concurrent.ThreadPool;

import java.io.File;

public class ScalableImageView extends View {
    
    /**
     * FIT shows the whole preview inside the view; FULL draws at full image size and allows
     * panning. Saved by name in onSaveInstanceState.
     */
    public static enum State {
        FIT,
        FULL,
        ;
    }
    
    /**
     * Drives fling animation; onDraw polls it while it is unfinished, and onDown aborts it.
     */
    private Scroller          mScroller      = null;
    
    /**
     * Page index passed to the pager in toggleState; -1 until setPosition is called, and kept
     * across instance-state saves.
     */
    private int               mPosition      = -1;
    
    /**
     * Constant offset added to every scroll bound in adjustScroll and onFling; at 0 it leaves the
     * bounds unchanged.
     */
    private final int         mEdgeWidth     = 0;

    /**
     * Source of the image file looked up by setImageId.
     */
    private FileCache         mCache         = null;
    
    private ThreadPool mPool          = null;
    
    /**
     * Scroll bounds written by updateMinMax: when content is wider than the view, X runs from view
     * minus content up to 0; otherwise min and max hold the same centring offset.
     */
    private int               mMinX          = 0;
    
    private int               mMaxX          = 0;
    
    private int               mMinY          = 0;
    
    private int               mMaxY          = 0;
    
    /**
     * Translation of the content's top-left corner in view pixels; it goes negative as the content
     * is panned past the view's left or top edge.
     */
    private float             mScrollX       = 0;
    
    private float             mScrollY       = 0;
    
    /**
     * Pending whole-file sampled decode; a new one is submitted only when none is pending.
     */
    private Future<DecodeResult> mFuture     = null;
    
    /**
     * Pending tile decode; a new tile is requested only when this is absent, done or cancelled.
     */
    private Future<DecodeResult> mRegionFuture = null;
    
    private final Paint       mPaint         = new Paint(Paint.FILTER_BITMAP_FLAG);
    
    private final Rect        mRectSrc       = new Rect();
    
    private final Rect        mRectDst       = new Rect();
    
    /**
     * Read in FIT drawing; refreshed from the view size and preview size in onLayout and whenever
     * a preview arrives.
     */
    private final AspectQuotient mAspectQuotient = new AspectQuotient();
    
    /**
     * File path used for whole-file decodes when no region decoder exists.
     */
    private String mRealPath = null;
    
    /**
     * Reduced preview; nothing is drawn while it is null, and FULL uses it as the backdrop until a
     * sharper bitmap exists.
     */
    private Bitmap mScaledBitmap = null;
    
    private State mState = State.FIT;
    
    /**
     * Full image size in pixels; this is the coordinate space of tiles and of FULL scrolling when
     * a decoder exists.
     */
    private int mFullWidth = 0;
    
    private int mFullHeight = 0;
    
    /**
     * Whole-file decode from DoubleSizeBitmapLoader; once set, FULL without a decoder draws it
     * unscaled instead of the preview.
     */
    private Bitmap mDoubleSizeBitmap = null;
    
    /**
     * Latest tile, drawn over the backdrop at mRegion's offset; replaced and recycled by
     * mRegionBitmapListener.
     */
    private Bitmap mRegionBitmap = null;
    
    /**
     * Full-image rectangle covered by mRegionBitmap; also the lock for swapping the tile and its
     * rectangle together.
     */
    private Rect mRegion = new Rect();
    
    /**
     * Extra pixels decoded around the visible area so short pans stay sharp; set in the
     * constructors and 0 below API 9.
     */
    private int mRegionMargin = 0;
    
    /**
     * Full width divided by preview width, e.g. 4000 / 1000 = 4, so one preview pixel covers
     * mScale full pixels.
     */
    private float mScale = 1.0f;
    
    /**
     * Set by setRealPath or setImageId; whether it is null selects the tile path in onDraw and
     * toggleState.
     */
    private BitmapRegionDecoder mDecoder = null;
    
    /**
     * Replaces the path used for whole-file decodes and rebuilds the decoder for it;
     * BitmapRegionDecoder needs API 9.
     */
    public void setRealPath(String str) {
        this.mRealPath = str;
        
        // On failure or an older platform there is no decoder; FULL then uses the doubled preview
        // and the sampled full decode.
        this.mDecoder = null;
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                this.mDecoder = BitmapRegionDecoder.newInstance(this.mRealPath, false);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Builds the decoder from the cache file for id, requiring API 10 here. If the file is absent
     * or creation fails, the previous decoder stays, because mDecoder is only assigned on success;
     * NoClassDefFoundError is caught too.
     */
    public void setImageId(String id) {
        if (Build.VERSION.SDK_INT >= 10) {
            try {
                final File file = this.mCache.getFile(id);
                if (file != null && file.exists()) {
                    this.mDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                }
            } catch (Exception _ex) {
            } catch (NoClassDefFoundError _ex) {
            }
        }
    }
    
    /**
     * Wraps the parent state in a Bundle with the mode, scroll offset and page position;
     * onRestoreInstanceState reads back the same keys.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // begin boilerplate code that allows parent classes to save state
        final Parcelable superState = super.onSaveInstanceState();
        // end
        
        final Bundle ss = new Bundle();
        
        // Before class-specific state
        ss.putParcelable("parent", superState);
        // Class-specific state
        ss.putSerializable("mState", this.mState);
        ss.putFloat("mScrollX", this.mScrollX);
        ss.putFloat("mScrollY", this.mScrollY);
        ss.putInt("mPosition", this.mPosition);
        // End of class-specific state
        
        return ss;
    }
    
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState, which returns a
        // Bundle.
        final Bundle ss = (Bundle) state;
        
        // begin boilerplate code so parent classes can restore state
        final Parcelable superState = ss.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        // end
        
        // Class-specific state
        this.mState = (State) ss.getSerializable("mState");
        // The offsets read here are then clamped by adjustScroll against whatever bounds the view
        // currently holds, before the redraw.
        this.mScrollX = ss.getFloat("mScrollX");
        this.mScrollY = ss.getFloat("mScrollY");
        this.mPosition = ss.getInt("mPosition");
        // End of class-specific state
        
        adjustScroll();
        invalidate();
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn until a preview has been supplied.
        if (this.mScaledBitmap != null) {
            int left;
            int top;
            int right;
            int bottom;
            
            float scaleX;
            float scaleY;
            
            final int bitmapWidth;
            final int bitmapHeight;
            
            // FIT: the preview is centred and scaled by view size over bitmap size, with one axis
            // shrunk by the quotient.
            if (this.mState == State.FIT) {
                final float aspectQuotient = this.mAspectQuotient.get();
                
                final int viewWidth = getWidth();
                final int viewHeight = getHeight();
                bitmapWidth = this.mScaledBitmap.getWidth();
                bitmapHeight = this.mScaledBitmap.getHeight();
                
                // For a positive quotient, at most one factor is below 1: a quotient under 1
                // reduces the X scale, one over 1 reduces the Y scale, and the other axis spans
                // the view exactly.
                scaleX = Math.min(1.0f, 1.0f * aspectQuotient) * viewWidth / bitmapWidth;
                scaleY = Math.min(1.0f, 1.0f / aspectQuotient) * viewHeight / bitmapHeight;
                
                // The source rectangle is the bitmap area the whole view would show at these
                // scales, centred on the bitmap; it can reach past the bitmap's edges.
                this.mRectSrc.left = (int) ((bitmapWidth * 0.5f) - (viewWidth / (2.0f * scaleX)));
                this.mRectSrc.top = (int) ((bitmapHeight * 0.5f) - (viewHeight / (2.0f * scaleY)));
                this.mRectSrc.right = (int) (this.mRectSrc.left + (viewWidth / scaleX));
                this.mRectSrc.bottom = (int) (this.mRectSrc.top + (viewHeight / scaleY));
                
                this.mRectDst.left = 0;
                this.mRectDst.top = 0;
                this.mRectDst.right = viewWidth;
                this.mRectDst.bottom = viewHeight;
                
                // Edges outside the bitmap are cut back, and the destination moves inward by the
                // same amount in view pixels. Example: view 1000 wide, bitmap 500, scaleX 1 gives
                // source -250..750, which becomes 0..500 with destination 250..750.
                if (this.mRectSrc.left < 0) {
                    this.mRectDst.left += -this.mRectSrc.left * scaleX;
                    this.mRectSrc.left = 0;
                }
                
                if (this.mRectSrc.right > bitmapWidth) {
                    this.mRectDst.right -= (this.mRectSrc.right - bitmapWidth) * scaleX;
                    this.mRectSrc.right = bitmapWidth;
                }
                
                if (this.mRectSrc.top < 0) {
                    this.mRectDst.top += -this.mRectSrc.top * scaleY;
                    this.mRectSrc.top = 0;
                }
                
                if (this.mRectSrc.bottom > bitmapHeight) {
                    this.mRectDst.bottom -= (this.mRectSrc.bottom - bitmapHeight) * scaleY;
                    this.mRectSrc.bottom = bitmapHeight;
                }
                
                canvas.drawBitmap(this.mScaledBitmap, this.mRectSrc, this.mRectDst, this.mPaint);
            } else {
                // FULL mode: the three branches below pick the tile path, the preview while a
                // whole-file decode is pending, or the finished whole-file decode.
                boolean isScrolling;
                
                if (this.mScroller.isFinished()) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }
                
                // While a fling runs, each frame takes the scroller's position and clamps it; the
                // invalidate at the end keeps frames coming until the scroller finishes.
                if (isScrolling) {
                    this.mScroller.computeScrollOffset();
                    this.mScrollX = this.mScroller.getCurrX();
                    this.mScrollY = this.mScroller.getCurrY();
                    adjustScroll();
                }
                
                final Matrix m = new Matrix();
                
                // Tile path: the preview scaled by mScale covers the full-size image as a coarse
                // backdrop, and the sharp tile is drawn over it.
                if (this.mDecoder != null) {
                    m.setScale(this.mScale, this.mScale);
                    m.postTranslate(this.mScrollX, this.mScrollY);
                    
                    canvas.drawBitmap(this.mScaledBitmap, m, this.mPaint);
                    
                    final int width = getWidth();
                    final int height = getHeight();
                    final int widthTmp = this.mFullWidth;
                    final int heightTmp = this.mFullHeight;
                    
                    // Bounds use the full image size because content is drawn at full resolution
                    // in this branch.
                    updateMinMax(width, widthTmp, height, heightTmp);
                    
                    if (this.mRegionBitmap != null) {
                        // The lock keeps the tile and its rectangle from being read halfway
                        // through the listener's swap.
                        synchronized (this.mRegion) {
                            // A tile sits at its full-image offset plus the scroll; region left
                            // 300 with scrollX -500 draws at x = -200.
                            final float x = this.mRegion.left + this.mScrollX;
                            final float y = this.mRegion.top + this.mScrollY;
                            canvas.drawBitmap(this.mRegionBitmap, x, y, this.mPaint);
                        }
                    }
                    
                    // Visible area plus a margin, clamped to the full image bounds
                    left = ((int) -this.mScrollX) - this.mRegionMargin;
                    top = ((int) -this.mScrollY) - this.mRegionMargin;
                    right = (int) (-this.mScrollX + width) + this.mRegionMargin;
                    bottom = (int) (-this.mScrollY + height) + this.mRegionMargin;
                    
                    // Example: scrollX -500, view width 1080 and margin 200 give 300..1780 before
                    // these clamps to 0..full size.
                    if (left < 0) {
                        left = 0;
                    }
                    
                    if (top < 0) {
                        top = 0;
                    }
                    
                    if (right > widthTmp) {
                        right = widthTmp;
                    }
                    
                    if (bottom > heightTmp) {
                        bottom = heightTmp;
                    }
                    
                    // A tile is requested only when the wanted rectangle differs from the one held
                    // and no tile job is pending; moves made during a decode are caught on the
                    // redraw the listener posts after it finishes.
                    if (this.mRegion.left != left || this.mRegion.top != top || this.mRegion.right != right || this.mRegion.bottom != bottom) {
                        if (this.mRegionFuture == null || this.mRegionFuture.isDone() || this.mRegionFuture.isCancelled()) {
                            final ThreadPool.Job<DecodeResult> job = new RegionBitmapLoader(this.mDecoder, left, top, right, bottom);
                            this.mRegionFuture = this.mPool.submit(job, this.mRegionBitmapListener);
                        }
                    }
                } else if (this.mDoubleSizeBitmap == null) {
                    // No decoder: the preview is drawn at 1×, or at 2× if it is a reduced copy,
                    // and the scroll space matches that drawn size.
                    int scale = 1;
                    if (this.mScale > 1.0f) {
                        scale = 2;
                    }
                    
                    m.setScale(scale, scale);
                    m.postTranslate(this.mScrollX, this.mScrollY);
                    
                    canvas.drawBitmap(this.mScaledBitmap, m, this.mPaint);
                    
                    final int width = getWidth();
                    final int height = getHeight();
                    // Drawn content size is full size over mScale times the drawing factor; full
                    // width 4000, mScale 4 and factor 2 give 2000.
                    final int widthTmp = (int) ((this.mFullWidth / this.mScale) * scale);
                    final int heightTmp = (int) ((this.mFullHeight / this.mScale) * scale);
                    
                    updateMinMax(width, widthTmp, height, heightTmp);
                    
                    if (this.mFuture == null || this.mFuture.isDone() || this.mFuture.isCancelled()) {
                        // The sample size makes the decode roughly the drawn size: (4 + 0.5) / 2
                        // truncates to 2, and 4000 / 2 = 2000. If the decode yields no bitmap, the
                        // field stays null and the next draw submits again.
                        final ThreadPool.Job<DecodeResult> job = new DoubleSizeBitmapLoader(this.mRealPath, (int) ((this.mScale + 0.5f) / scale));
                        this.mFuture = this.mPool.submit(job, this.mDoubleSizeBitmapListener);
                    }
                } else {
                    // The whole-file decode is drawn at its own size, and the scroll bounds follow
                    // that size.
                    m.setTranslate(this.mScrollX, this.mScrollY);
                    
                    canvas.drawBitmap(this.mDoubleSizeBitmap, m, this.mPaint);
                    
                    final int width = getWidth();
                    final int height = getHeight();
                    bitmapWidth = this.mDoubleSizeBitmap.getWidth();
                    bitmapHeight = this.mDoubleSizeBitmap.getHeight();
                    
                    updateMinMax(width, bitmapWidth, height, bitmapHeight);
                }
                
                if (isScrolling) {
                    invalidate();
                }
            }
        }
    }
    
    /**
     * Each layout recomputes the quotient and scroll bounds from the preview size; in FULL, onDraw
     * then overwrites these bounds with the drawn content size.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (this.mScaledBitmap != null) {
            this.mAspectQuotient.updateAspectQuotient(right - left, bottom - top, this.mScaledBitmap.getWidth(), this.mScaledBitmap.getHeight());
            updateMinMax(right - left, this.mScaledBitmap.getWidth(), bottom - top, this.mScaledBitmap.getHeight());
            invalidate();
        }
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Events go to the gesture detector first; default handling runs only for events it does
        // not consume.
        boolean result = this.mDetector.onTouchEvent(event);
        
        if (!result) {
            result = super.onTouchEvent(event);
        }
        
        return result;
    }
    
    /**
     * onDown returns true so the detector keeps receiving the gesture. Scrolls and flings move the
     * offset in either mode, though FIT drawing ignores it.
     */
    private GestureDetector.SimpleOnGestureListener mListener     = new GestureDetector.SimpleOnGestureListener() {
                                                            
                                                            @Override
                                                            public boolean onDown(final MotionEvent e) {
                                                                // Touching stops a running fling where it is.
                                                                ScalableImageView.this.mScroller.abortAnimation();
                                                                return true;
                                                            }
                                                            
                                                            @Override
                                                            public boolean onDoubleTap(final MotionEvent e) {
                                                                // Double taps are consumed here with no action.
                                                                return true;
                                                            }
                                                            
                                                            @Override
                                                            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                                                                // The detector reports distance as previous minus
                                                                // current position, so subtracting it moves the
                                                                // content with the finger.
                                                                ScalableImageView.this.mScrollX -= distanceX;
                                                                ScalableImageView.this.mScrollY -= distanceY;
                                                                
                                                                adjustScroll();
                                                                
                                                                invalidate();
                                                                return true;
                                                            }
                                                            
                                                            @Override
                                                            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                                                                // The scroller animates within the same bounds that
                                                                // adjustScroll enforces; onDraw reads its position
                                                                // each frame.
                                                                ScalableImageView.this.mScroller.fling((int) ScalableImageView.this.mScrollX, (int) ScalableImageView.this.mScrollY, (int) velocityX, (int) velocityY, ScalableImageView.this.mMinX
                                                                        + ScalableImageView.this.mEdgeWidth, ScalableImageView.this.mMaxX + ScalableImageView.this.mEdgeWidth, ScalableImageView.this.mMinY + ScalableImageView.this.mEdgeWidth,
                                                                        ScalableImageView.this.mMaxY + ScalableImageView.this.mEdgeWidth);
                                                                
                                                                invalidate();
                                                                return true;
                                                            }
                                                        };
    
    private GestureDetector mDetector      = null;
    
    /**
     * Each constructor sets up the same detector, scroller, pool and cache; the tile margin is 100
     * px on API 9–13, 200 from API 14, and 0 below 9.
     */
    public ScalableImageView(final Context context) {
        super(context);
        
        this.mDetector = new GestureDetector(getContext(), this.mListener);
        
        this.mScroller = new Scroller(getContext());
        this.mPool = ThreadPool.getInstance();
        this.mCache = FileCache.create();
        
        if (Build.VERSION.SDK_INT >= 9) {
            if (Build.VERSION.SDK_INT < 14) {
                this.mRegionMargin = 100;
            } else {
                this.mRegionMargin = 200;
            }
        }
    }
    
    public ScalableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        this.mDetector = new GestureDetector(getContext(), this.mListener);
        
        this.mScroller = new Scroller(getContext());
        this.mPool = ThreadPool.getInstance();
        this.mCache = FileCache.create();
        
        if (Build.VERSION.SDK_INT >= 9) {
            if (Build.VERSION.SDK_INT < 14) {
                this.mRegionMargin = 100;
            } else {
                this.mRegionMargin = 200;
            }
        }
    }
    
    public ScalableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        this.mDetector = new GestureDetector(getContext(), this.mListener);
        
        this.mScroller = new Scroller(getContext());
        this.mPool = ThreadPool.getInstance();
        this.mCache = FileCache.create();
        
        if (Build.VERSION.SDK_INT >= 9) {
            if (Build.VERSION.SDK_INT < 14) {
                this.mRegionMargin = 100;
            } else {
                this.mRegionMargin = 200;
            }
        }
    }
    
    /**
     * Clamps both offsets into the bounds from updateMinMax. When the content is smaller than the
     * view, min equals max, so the offset is pinned to the centring value.
     */
    private void adjustScroll() {
        if (this.mScrollX < this.mMinX + this.mEdgeWidth) {
            this.mScrollX = this.mMinX + this.mEdgeWidth;
        }
        
        if (this.mScrollX > this.mMaxX + this.mEdgeWidth) {
            this.mScrollX = this.mMaxX + this.mEdgeWidth;
        }
        
        if (this.mScrollY < this.mMinY + this.mEdgeWidth) {
            this.mScrollY = this.mMinY + this.mEdgeWidth;
        }
        
        if (this.mScrollY > this.mMaxY + this.mEdgeWidth) {
            this.mScrollY = this.mMaxY + this.mEdgeWidth;
        }
    }
    
    /**
     * Stores the page index that toggleState passes to the pager.
     */
    public void setPosition(final int position) {
        this.mPosition = position;
    }
    
    /**
     * The pager is looked up in the hosting Activity, so the context must be an Activity whose
     * layout holds a CustomViewPager with id pager.
     */
    public void toggleState() {
        final CustomViewPager mPager = (CustomViewPager) ((Activity) getContext()).findViewById(R.id.pager);
        
        // Entering FULL centres the content: a view 1080 wide and content 4000 wide give scrollX =
        // (1080 - 4000) / 2 = -1460.
        if (this.mState == State.FIT) {
            this.mState = State.FULL;
            
            if (this.mDecoder != null) {
                // The tile path centres the full-size image; the integer division here truncates
                // toward zero.
                this.mScrollX = (getWidth() - this.mFullWidth) / 2;
                this.mScrollY = (getHeight() - this.mFullHeight) / 2;
            } else {
                // Without a decoder, the centred size is the one onDraw draws: preview size times
                // 1 or 2.
                int scale = 1;
                if (this.mScale > 1.0f) {
                    scale = 2;
                }
                
                final float widthTmp = (this.mFullWidth / this.mScale) * scale;
                final float heightTmp = (this.mFullHeight / this.mScale) * scale;
                
                this.mScrollX = (getWidth() - widthTmp) / 2;
                this.mScrollY = (getHeight() - heightTmp) / 2;
            }
            // The pager gets false with this view's position on entering FULL, and true on
            // returning to FIT.
            mPager.setPagingEnabled(false, this.mPosition);
        } else {
            this.mState = State.FIT;
            
            this.mScrollX = 0;
            this.mScrollY = 0;
            mPager.setPagingEnabled(true, this.mPosition);
        }
        
        invalidate();
    }
    
    /**
     * Scroll range for content of the given size. With a view 1080 wide, content 2000 gives X from
     * -920 to 0, while content 800 gives 140 for both, which pins it centred.
     */
    private void updateMinMax(final int viewWidth, final int bitmapWidth, final int viewHeight, final int bitmapHeight) {
        if (viewWidth < bitmapWidth) {
            this.mMinX = viewWidth - bitmapWidth;
            this.mMaxX = 0;
        } else {
            this.mMinX = (viewWidth - bitmapWidth) / 2;
            this.mMaxX = (viewWidth - bitmapWidth) / 2;
        }
        
        if (viewHeight < bitmapHeight) {
            this.mMinY = viewHeight - bitmapHeight;
            this.mMaxY = 0;
        } else {
            this.mMinY = (viewHeight - bitmapHeight) / 2;
            this.mMaxY = (viewHeight - bitmapHeight) / 2;
        }
    }
    
    /**
     * Stores the whole-file decode and posts a redraw to the UI thread; the next FULL draw then
     * uses it instead of the preview.
     */
    private FutureListener<DecodeResult> mDoubleSizeBitmapListener = new FutureListener<DecodeResult>() {
                                                                       @Override
                                                                       public void onFutureDone(final Future<DecodeResult> future) {
                                                                           final DecodeResult result = future.get();
                                                                           if (result != null) {
                                                                               ScalableImageView.this.mDoubleSizeBitmap = result.bitmap;
                                                                               
                                                                               ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                                                   @Override
                                                                                   public void run() {
                                                                                       invalidate();
                                                                                   }
                                                                               });
                                                                           }
                                                                       }
                                                                   };
    
    private FutureListener<DecodeResult> mRegionBitmapListener    = new FutureListener<DecodeResult>() {
                                                                       @Override
                                                                       public void onFutureDone(final Future<DecodeResult> future) {
                                                                           final DecodeResult result = future.get();
                                                                           if (result != null) {
                                                                               // The swap takes the same lock that onDraw takes; the
                                                                               // previous bitmap is recycled on the UI thread, where
                                                                               // the view draws, once it no longer draws it.
                                                                               final Bitmap old;
                                                                               synchronized (ScalableImageView.this.mRegion) {
                                                                                   old = ScalableImageView.this.mRegionBitmap;
                                                                                   
                                                                                   ScalableImageView.this.mRegionBitmap = result.bitmap;
                                                                                   // The rectangle comes from the finished job, so the
                                                                                   // tile is placed where it was decoded even if the
                                                                                   // view has moved since.
                                                                                   ScalableImageView.this.mRegion.set(result.r);
                                                                               }
                                                                               
                                                                               ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                                                   @Override
                                                                                   public void run() {
                                                                                       invalidate();
                                                                                       if (old != null) {
                                                                                           old.recycle();
                                                                                       }
                                                                                   }
                                                                               });
                                                                           }
                                                                       }
                                                                   };
    
    /**
     * Applies a ScaledBitmapLoader result: its sample factor becomes mScale, and its full size and
     * bitmap replace the current ones before the quotient is refreshed and a redraw is posted.
     */
    private FutureListener<DecodeResult> mScaledBitmapListener   = new FutureListener<DecodeResult>() {
                                                                       @Override
                                                                       public void onFutureDone(final Future<DecodeResult> future) {
                                                                           final DecodeResult result = future.get();
                                                                           
                                                                           ScalableImageView.this.mScale = result.scale;
                                                                           ScalableImageView.this.mScaledBitmap = result.bitmap;
                                                                           ScalableImageView.this.mFullWidth = result.width;
                                                                           ScalableImageView.this.mFullHeight = result.height;
                                                                           
                                                                           ScalableImageView.this.mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), ScalableImageView.this.mScaledBitmap.getWidth(),
                                                                                   ScalableImageView.this.mScaledBitmap.getHeight());
                                                                           
                                                                           ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   invalidate();
                                                                               }
                                                                           });
                                                                       }
                                                                   };
    
    /**
     * Installs a preview of a width×height image; mScale is full width over preview width, e.g.
     * 3000 / 750 = 4. The quotient uses the current view size, and the redraw is posted through
     * the Activity.
     */
    public void setScaledBitmap(final Bitmap bitmap, final int width, final int height) {
        this.mScaledBitmap = bitmap;
        
        this.mFullWidth = width;
        this.mFullHeight = height;
        
        this.mScale = 1.0f * width / bitmap.getWidth();
        
        this.mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), this.mScaledBitmap.getWidth(), this.mScaledBitmap.getHeight());
        
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
    
    public State getState() {
        return this.mState;
    }
    
    /**
     * Result shared by the decode jobs: bitmap is the decoded image, width and height the full
     * image size (set by ScaledBitmapLoader), scale the sample factor, and r the rectangle a tile
     * covers.
     */
    private static class DecodeResult {
        public Bitmap  bitmap = null;
        public int     width  = 0;
        public int     height = 0;
        public int     scale  = 1;
        public Rect    r      = null;
    }
    
    /**
     * Decodes the whole file at a fixed sample size and fills only bitmap.
     */
    private static class DoubleSizeBitmapLoader implements ThreadPool.Job<DecodeResult> {
        private String mPath       = null;
        
        private int    mSampleSize = 1;
        
        public DoubleSizeBitmapLoader(final String path, final int scale) {
            this.mPath = path;
            this.mSampleSize = scale;
        }
        
        @Override
        public DecodeResult run(final ThreadPool.JobContext jc) {
            final DecodeResult result = new DecodeResult();
            
            final BitmapFactory.Options options = new BitmapFactory.Options();
            
            // A sample size of n yields roughly 1/n of each dimension.
            options.inSampleSize = this.mSampleSize;
            
            result.bitmap = BitmapFactory.decodeFile(this.mPath, options);
            
            return result;
        }
        
    }
    
    /**
     * Decodes one full-resolution rectangle with the view's decoder and returns that rectangle in
     * r so the listener can place the tile.
     */
    private static class RegionBitmapLoader implements ThreadPool.Job<DecodeResult> {
        
        private BitmapRegionDecoder mDecoder = null;
        
        private int                 mLeft    = 0;
        private int                 mTop     = 0;
        private int                 mRight   = 0;
        private int                 mBottom  = 0;
        
        public RegionBitmapLoader(final BitmapRegionDecoder decode, final int left, final int top, final int right, final int bottom) {
            this.mDecoder = decode;
            
            this.mLeft = left;
            this.mTop = top;
            this.mRight = right;
            this.mBottom = bottom;
        }
        
        @Override
        public DecodeResult run(final ThreadPool.JobContext jc) {
            final DecodeResult result = new DecodeResult();
            
            // Rectangle in full-image pixels, already clamped to the image bounds by onDraw.
            result.r = new Rect(this.mLeft, this.mTop, this.mRight, this.mBottom);
            
            final BitmapFactory.Options options = new BitmapFactory.Options();
            
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            result.scale = 1;
            result.bitmap = this.mDecoder.decodeRegion(result.r, options);
            
            return result;
        }
        
    }
    
    /**
     * Reads the image size, then picks a power-of-two sample size that keeps the decoded bitmap
     * near the target size.
     */
    private static class ScaledBitmapLoader implements ThreadPool.Job<DecodeResult> {
        private String mPath   = null;
        
        private int    mWidth  = 0;
        private int    mHeight = 0;
        
        public ScaledBitmapLoader(final String path, final int width, final int height) {
            this.mPath = path;
            this.mWidth = width;
            this.mHeight = height;
        }
        
        @Override
        public DecodeResult run(final ThreadPool.JobContext jc) {
            final DecodeResult result = new DecodeResult();
            
            final BitmapFactory.Options options = new BitmapFactory.Options();
            
            // The bounds-only pass fills outWidth, outHeight and outMimeType without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.mPath, options);
            
            int widthTmp = options.outWidth;
            int heightTmp = options.outHeight;
            
            result.width = widthTmp;
            result.height = heightTmp;
            
            result.scale = 1;
            
            // GIFs are decoded at sample 1. Otherwise the loop halves while either half would
            // still meet its target: 4000×3000 against 1080×1920 halves once to 2000×1500 (scale
            // 2), then 1000 and 750 both fall short and it stops.
            if (!"image/gif".equals(options.outMimeType)) {
                while (true) {
                    if ((widthTmp / 2 < this.mWidth) && (heightTmp / 2 < this.mHeight)) {
                        break;
                    }
                    
                    widthTmp /= 2;
                    heightTmp /= 2;
                    result.scale *= 2;
                }
            }
            
            // Fresh options so the bounds-only flag does not carry over into the real decode.
            final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            
            sampleOptions.inSampleSize = result.scale;
            result.bitmap = BitmapFactory.decodeFile(this.mPath, sampleOptions);
            
            return result;
        }
    }
    
}
