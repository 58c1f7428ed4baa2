/*
 * Shows search-result thumbnails in a RecyclerView whose layout (grid, staggered grid or list) and
 * column count come from app settings, rebuilding that view each time setRecyclerView is called.
 * New results are appended to the adapter and also written to the search-result content provider,
 * while loadImages reloads the whole list from that provider. Scrolling to the last item posts a
 * CheckUpdateEvent, and taps and long taps on an item post click events carrying its src. The
 * adapter's list is the one in-memory copy, and every data method edits it directly and sends the
 * matching notify call itself.
 */
package com.fenrivik.picfinder.views;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.CheckUpdateEvent;
import com.fenrivik.picfinder.common.events.ItemClickEvent;
import com.fenrivik.picfinder.common.events.ItemLongClickEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.models.provider.ImgDataProvider;
import com.fenrivik.picfinder.utils.Utils;
import com.squareup.picasso.PicassoUtils;

import java.util.ArrayList;
import java.util.List;

public class MainView extends RelativeLayout
{
    private static final String TAG = MainView.class.getSimpleName();

    private RecyclerView mRecyclerView = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private ImageAdapter mAdapter = null;
    /**
     * Display mode read from settings: 0 and 1 use a regular grid, 2 a staggered grid, and any
     * other value a single list with dividers; the adapter is built with the same value.
     */
    private int mDisplayMode = 0;
    @BindView(R.id.progress_main)
    ProgressBar mProgress = null;

    private Unbinder unbind = null;

    public MainView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // setRecyclerView runs before binding because it looks up its frame with findViewById and
        // does not touch mProgress.
        setRecyclerView();
        unbind = ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * イメージの追加
     */
    public void addImageData(final List<ImageData> dataList)
    {
        // An empty result only shows a toast, so nothing is added or stored; the get(0) below
        // relies on this early return.
        if (dataList.size() == 0) {
            Toast.makeText(getContext(), R.string.message_no_result, Toast.LENGTH_SHORT).show();
            return;
        }
        // The insert position is the old size, e.g. 20 existing and 10 new items notify positions
        // 20 to 29, so rows already shown are not rebound.
        int posAdd = mAdapter.mList.size();
        mAdapter.mList.addAll(dataList);
        mAdapter.notifyItemRangeInserted(posAdd, dataList.size());

        // Only the first item's ei is saved to search settings; every item's ei is still written
        // to its own row below.
        SearchSettingsUtils.setEi(getContext(), dataList.get(0).ei);
        ContentValues[] values = new ContentValues[dataList.size()];
        // One ContentValues row per item, in list order, goes into a single bulkInsert call; the
        // checked and full-image-visible booleans are stored as 1 or 0 under selected and visible.
        for (int i = 0; i < dataList.size(); i++) {
            ImageData dat = dataList.get(i);
            ContentValues row = new ContentValues();
            row.put("imgurl", dat.imgurl);
            row.put("imgrefurl", dat.imgrefurl);
            row.put("usg", dat.usg);
            row.put("h", dat.h);
            row.put("w", dat.w);
            row.put("sz", dat.sz);
            row.put("hl", dat.hl);
            row.put("start", dat.start);
            row.put("zoom", dat.zoom);
            row.put("tbnid", dat.tbnid);
            row.put("tbnh", dat.tbnh);
            row.put("tbnw", dat.tbnw);
            row.put("ei", dat.ei);
            row.put("src", dat.src);
            row.put("title", dat.title);
            row.put("info", dat.info);
            row.put("cite", dat.cite);
            row.put("selected", dat.checked ? 1 : 0);
            row.put("visible", dat.fullImageVisible ? 1 : 0);
            row.put("simg", dat.simg);
            row.put("os", dat.os);
            row.put("ity", dat.ity);
            row.put("hash", dat.hash);

            values[i] = row;
        }
        getContext().getContentResolver().bulkInsert(ImgDataProvider.CONTENT_SEARCH_RESULT_URI, values);
    }

    /**
     * イメージの表示の更新
     */
    public void updateData(final ImageData data)
    {
        // Items are matched by src, and src must not be null on stored items; only the first match
        // gets the new checked flag and a one-row refresh, and nothing changes if none matches.
        for (int i = 0, size = mAdapter.mList.size(); i < size; i++) {
            if (mAdapter.mList.get(i).src.equals(data.src)) {
                mAdapter.mList.get(i).checked = data.checked;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * すべてのリスト更新
     */
    public void loadImages()
    {
        // The in-memory list is replaced by whatever the provider holds now, and every row is
        // redrawn.
        mAdapter.mList.clear();
        List<ImageData> dataList = ImageDataProviderUtil.getSearchResult(getContext());
        mAdapter.mList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * リスト消去
     */
    public void clear()
    {
        mAdapter.mList.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * RecyclerViewの設定
     */
    public void setRecyclerView()
    {
        // Scroll state is taken from the old layout manager before the view is replaced and
        // restored into the new one at the end, so a rebuild after a settings change tries to keep
        // the scroll position.
        Parcelable state = null;
        if (mRecyclerView != null) {
            state = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        FrameLayout frame = (FrameLayout) findViewById(R.id.frame_recycler);
        // The frame is emptied and a fresh RecyclerView inflated on each call, so decorations and
        // scroll listeners from an earlier call do not pile up on one view.
        frame.removeAllViews();

        mRecyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.recycler_view, frame, false);
        frame.addView(mRecyclerView);

        int columnCount = getColumnCount();
        mDisplayMode = AppSettingsUtils.getDisplayMode(getContext());

        if (mDisplayMode == 0 || mDisplayMode == 1) {
            int orientation;
            if (AppSettingsUtils.getScrollDirection(getContext()) == 0) {
                orientation = GridLayoutManager.VERTICAL;
            } else {
                orientation = GridLayoutManager.HORIZONTAL;
            }
            mLayoutManager = new GridLayoutManager(getContext(), columnCount, orientation, false);
        } else if (mDisplayMode == 2) {
            int orientation;
            if (AppSettingsUtils.getScrollDirection(getContext()) == 0) {
                orientation = StaggeredGridLayoutManager.VERTICAL;
            } else {
                orientation = StaggeredGridLayoutManager.HORIZONTAL;
            }
            mLayoutManager = new StaggeredGridLayoutManager(columnCount, orientation);
        } else {
            // List mode ignores the column count and scroll direction; the default
            // LinearLayoutManager scrolls vertically, and its orientation sets the divider
            // direction.
            mLayoutManager = new LinearLayoutManager(getContext());

            DividerItemDecoration decor = new DividerItemDecoration(getContext(), ((LinearLayoutManager)mLayoutManager).getOrientation());
            decor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_divider));

            mRecyclerView.addItemDecoration(decor);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter starts with an empty list, so after each rebuild nothing shows until
        // loadImages or addImageData fills it.
        mAdapter = new ImageAdapter(getContext(), mDisplayMode);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Each branch takes one past the highest visible position and posts
                // CheckUpdateEvent when it equals the item count, e.g. last visible 29 of 30
                // items; the event is posted on every scroll callback made while the end is
                // visible. GridLayoutManager is tested before LinearLayoutManager because it
                // extends it.
                if (mLayoutManager instanceof GridLayoutManager) {
                    int last = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition() + 1;
                    if (last == mAdapter.getItemCount()) {
                        EventBusHolder.get().post(new CheckUpdateEvent());
                    }
                } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    // A staggered grid reports one last-visible position per span, and the largest
                    // is used, e.g. spans [27, 29, 28] give 29, so with 30 items the event fires;
                    // starting the max at 0 drops any -1 entries.
                    int positions[] = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                    int last = 0;
                    for (int index = 0; index < positions.length; index++) {
                        last = Math.max(last, positions[index]);
                    }
                    last += 1;

                    if (last == mAdapter.getItemCount()) {
                        EventBusHolder.get().post(new CheckUpdateEvent());
                    }
                } else if (mLayoutManager instanceof LinearLayoutManager) {
                    int last = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition() + 1;
                    if (last == mAdapter.getItemCount()) {
                        EventBusHolder.get().post(new CheckUpdateEvent());
                    }
                }
            }
        });

        if (state != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    public void setProgressBarVisible(boolean visible)
    {
        if (visible) {
            // INVISIBLE keeps the bar's space in the layout while it is hidden.
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * アイテム列の取得
     */
    private int getColumnCount()
    {
        int columnCount;
        // Scrolling along the screen's long side, meaning portrait with vertical scroll or
        // landscape with horizontal scroll, uses the normal column count; the other two cases use
        // the wide count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppSettingsUtils.getScrollDirection(getContext()) == 0) {
                columnCount = AppSettingsUtils.getColumnCount(getContext());
            } else {
                columnCount = AppSettingsUtils.getColumnCountWide(getContext());
            }
        } else {
            if (AppSettingsUtils.getScrollDirection(getContext()) == 0) {
                columnCount = AppSettingsUtils.getColumnCountWide(getContext());
            } else {
                columnCount = AppSettingsUtils.getColumnCount(getContext());
            }
        }
        return columnCount;
    }

    /**
     * 文字列をそのまま返す
     */
    private static String mask(String org)
    {
        // The adapter passes each text field through here before it is shown, so text comes out
        // exactly as stored.
        return org;
    }

    /**
     * RecyclerViewのアダプタ
     */
    private static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>
    {
        private Context mContext = null;
        private LayoutInflater mInf = null;
        /**
         * MainView's data methods change this list directly and call the matching notify method
         * themselves.
         */
        private List<ImageData> mList = new ArrayList<>();
        private int mDisplayMode = 0;

        public ImageAdapter(Context context, int mode)
        {
            mContext = context;
            mDisplayMode = mode;
            mInf = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount()
        {
            return mList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = null;
            // Modes 0 to 2 inflate the grid item and any other mode inflates the list item,
            // matching the layout manager setRecyclerView picks for the same mode.
            if (mDisplayMode == 0 || mDisplayMode == 1 || mDisplayMode == 2)
                view = mInf.inflate(R.layout.grid_item, parent, false);
            else {
                view = mInf.inflate(R.layout.linear_item, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            final ImageData item = mList.get(position);
            // A provider query by the item's hash runs on every bind.
            int downloaded = ImageDataProviderUtil.getDownloadStatus(mContext, item.hash);
            // Modes 0, 2 and 3 crop the thumbnail to fill the cell; mode 1 fits the whole image
            // inside it.
            if (mDisplayMode == 0 || mDisplayMode == 2 || mDisplayMode == 3) {
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Holders are recycled, so the size label is hidden and the old image cleared before
            // the new load.
            holder.size.setVisibility(View.INVISIBLE);
            holder.thumb.setImageDrawable(null);

            // In staggered mode the cell's height-to-width rate comes from the image, e.g. h 300
            // and w 200 give 1.5; the grid item root must be a SquareLayout, and a w of 0 yields
            // an infinite or NaN rate.
            if (mDisplayMode == 2) {
                ((SquareLayout) holder.itemView).rate = (float) item.h / item.w;
            }
            // A checked item gets the accent background and a visible check mark; the other
            // branches reset both, which recycled holders need.
            if (item.checked) {
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.darkColorAccentLight));
                holder.check.setVisibility(View.VISIBLE);
            } else if (downloaded == 1) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.check.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.check.setVisibility(View.INVISIBLE);
            }
            // Only list mode fills the site title, url and description rows.
            if (mDisplayMode == 3) {
                holder.title.setText(mask(item.info));
                holder.url.setText("<" + mask(item.cite) + ">");
                holder.desc.setText(mask(item.title));
            }

            holder.touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    // A tap posts the position and src captured at bind time; the long-click
                    // listener returns true, which consumes the long press.
                    EventBusHolder.get().postDelayed(ItemClickEvent.newEvent(position, item.src));
                }
            });
            holder.touch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v)
                {
                    EventBusHolder.get().post(ItemLongClickEvent.newEvent(item.src));
                    return true;
                }
            });
            // src goes through Utils.decode before Picasso loads it into the thumbnail that was
            // cleared above.
            PicassoUtils.get().load(Utils.decode(item.src)).into(holder.thumb);
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView thumb = null;
            AppCompatTextView size = null;
            AppCompatCheckBox check = null;
            View downloaded = null;
            View touch = null;

            AppCompatTextView title = null;
            AppCompatTextView url = null;
            AppCompatTextView desc = null;

            public ViewHolder(final View view)
            {
                super(view);
                // findViewById returns null for any id the inflated layout lacks, so some of these
                // fields can stay null depending on the item layout.
                thumb = (ImageView) view.findViewById(R.id.image_thumb);
                size = (AppCompatTextView) view.findViewById(R.id.text_size);
                check = (AppCompatCheckBox) view.findViewById(R.id.check_selected);
                downloaded = view.findViewById(R.id.corner_mark_downloaded);
                touch = view.findViewById(R.id.frame_grid_item);

                title = (AppCompatTextView) view.findViewById(R.id.text_site_title);
                url = (AppCompatTextView) view.findViewById(R.id.text_site_url);
                desc = (AppCompatTextView) view.findViewById(R.id.text_description);
            }
        }
    }
}
