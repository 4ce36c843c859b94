/*
 * Adds a footer TextView that cannot be clicked and registers the list as its own scroll listener,
 * so another OnScrollListener set later replaces the load trigger. Starting and ending a load
 * share the loading flag and updateFooter, which derives the footer's visibility and text from
 * loading and loadStatus.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.util.DisplayUtils;

/**
 * ListView whose footer shows the load state. When the list is scrolled to its last row while
 * more may load, the listener's onLoadMore runs once; onLoadComplete ends that load.
 */
public class BottomLoadListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Load status: more may load. Any other status (0 after a failed or empty load, 2 and 3 when
     * there is no next page) stops loading.
     */
    public static final int STATUS_MORE = 1;

    private OnLoadListener onLoadListener;
    private TextView footerView;
    private int loadStatus = STATUS_MORE;
    /**
     * Set when onLoadMore fires and cleared only by setLoadStatus or onLoadComplete; while it is
     * true, scrolling starts no load.
     */
    private boolean loading;

    public BottomLoadListView(Context context) {
        super(context);
        init(context);
    }

    public BottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dipToPx(context, 12.0f);
        footerView.setPadding(padding, padding, padding, padding);
        // The null data and false make the footer row unselectable and unclickable.
        addFooterView(footerView, null, false);
        updateFooter();
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /**
     * Also ends a running load, so a caller may report the new status instead of calling
     * onLoadComplete.
     */
    public void setLoadStatus(int status) {
        loadStatus = status;
        loading = false;
        updateFooter();
    }

    public void onLoadComplete() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        if (loadStatus == STATUS_MORE) {
            // With more to load, the footer is INVISIBLE except during a load, so it still keeps
            // its height.
            footerView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            footerView.setText(R.string.load_more);
        } else {
            // Status 0 hides the no-more text; 2 or 3 show it.
            footerView.setVisibility(loadStatus == 0 ? View.INVISIBLE : View.VISIBLE);
            footerView.setText(R.string.load_no_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only rows of the adapter count; the header and footer alone never trigger a load.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // The last row is reached when first plus count covers the total: with 20 rows plus the
        // footer (total 21), firstVisibleItem 12 and visibleItemCount 9 give 21 and trigger.
        if (hasRows && !loading && loadStatus == STATUS_MORE && onLoadListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call, so scroll events delivered while onLoadMore runs cannot start a
            // second load.
            loading = true;
            updateFooter();
            onLoadListener.onLoadMore();
        }
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
