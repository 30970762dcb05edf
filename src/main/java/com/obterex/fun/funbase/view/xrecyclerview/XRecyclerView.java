/*
 * Puts a WrapAdapter between RecyclerView and the caller's adapter, so header views take the first
 * positions and the inner rows follow, shifted by the header count. Touch handling watches for a
 * downward pull that starts at the top and then fires onRefresh. Scroll-state changes fire
 * onLoadMore once the list settles on its last row. Each request sets a busy flag that only
 * refreshComplete or loadMoreComplete clears, and load-more also stays quiet while a refresh is
 * running.
 */
package com.obterex.fun.funbase.view.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views, pull-to-refresh (drag down from the top) and load-more (scrolled to the
 * last row). The inner adapter keeps its own positions: headers are shown before its rows.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header at index i gets view type 100000 + i, so the inner adapter's own view types must
     * stay below this base or they may be taken for headers.
     */
    private static final int HEADER_TYPE_BASE = 100000;

    private final List<View> headerViews = new ArrayList<>();
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no pull is being tracked; any other value is the raw screen Y of a down event made
     * while the list was at its top.
     */
    private float downY = -1;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning load-more off also clears a pending busy flag, so turning it back on allows a
        // new request without loadMoreComplete.
        if (!enabled) loadingMore = false;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The WrapAdapter reads the header list live, so a full refresh is needed to show a header
        // added after setAdapter.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps the adapter anew and registers a new observer on it; passing null clears
        // the wrapper as well.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || wrapAdapter == null) return;
        // This position counts the headers too.
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // For example, 2 headers and 10 rows give 12 items, so a last visible position of 11
        // triggers the load. The second test stops a list that holds only headers from asking for
        // more.
        if (last >= wrapAdapter.getItemCount() - 1 && wrapAdapter.getItemCount() > headerViews.size()) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts only if it starts when the list cannot scroll further up, that is,
                // when it is at its top.
                downY = canScrollVertically(-1) ? -1 : e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // The finger must end more than 60 dp below where it went down; on a density-3
                // screen that is 180 pixels.
                boolean pulled = downY >= 0 && e.getRawY() - downY > getResources().getDisplayMetrics().density * 60;
                downY = -1;
                if (pulled && pullRefreshEnabled && !refreshing && loadingListener != null) {
                    refreshing = true;
                    loadingListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // The event still goes to RecyclerView, so the list scrolls normally during the pull.
        return super.onTouchEvent(e);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter<?> inner) {
            // The unchecked cast lets the inner adapter's holders pass through as plain
            // ViewHolders.
            this.inner = (Adapter<ViewHolder>) inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Inner positions are shifted past the headers: with 2 headers, a change at
                    // inner position 0 is reported at position 2.
                    notifyItemRangeChanged(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // A move is passed on as a full change rather than as a shifted move.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) return HEADER_TYPE_BASE + position;
            return inner.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only a type inside the current header range is a header; every other type goes to
            // the inner adapter.
            if (viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < headerViews.size()) {
                View header = headerViews.get(viewType - HEADER_TYPE_BASE);
                // A header without layout params gets full width and its own height.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // An anonymous subclass is needed because ViewHolder is abstract.
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header holders need no binding; inner rows get their position with the header count
            // taken off.
            if (position >= headerViews.size()) inner.onBindViewHolder(holder, position - headerViews.size());
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount();
        }
    }
}
