/*
 * Adds load-more paging to a SwipeRefreshLayout that wraps a ListView. After inflation it finds
 * the ListView child, gives it a non-selectable footer and watches its scrolling. Reaching the end
 * with the footer visible calls onLoadMore once, unless a load is in flight, no more pages exist
 * or a pull refresh is running. Callers must call setLoading(false) when a page arrives. They must
 * also call showLoadMore or showNoMore, since the footer stays hidden, and no load is fired, until
 * one of them runs.
 */
package com.rd.veuisdk.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rd.veuisdk.R;

/**
 * 下拉刷新，列表滚到底部时加载更多；列表底部显示"加载更多"或"没有更多"
 */
public class MyRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnLoadListener loadListener;
    private ListView listView;
    private TextView footer;
    private boolean loading;
    private boolean noMore;

    public MyRefreshLayout(Context context) {
        this(context, null);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several ListView children, the last one found is used.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
            }
        }
        // Without a ListView no footer or scroll listener is set up; footer stays null, which
        // showLoadMore and showNoMore check.
        if (listView == null) {
            return;
        }
        footer = new TextView(getContext());
        footer.setText(R.string.load_more);
        footer.setVisibility(View.GONE);
        // Added with isSelectable false, so tapping the footer does not select it as an item.
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the total, footer included: first 10
                // plus visible 5 against a total of 15.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && footer.getVisibility() == View.VISIBLE && !noMore && !loading && !isRefreshing()
                        && loadListener != null) {
                    // Set before the callback so later scroll events do not fire it again until
                    // setLoading(false) is called.
                    setLoading(true);
                    loadListener.onLoadMore();
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void showLoadMore() {
        noMore = false;
        if (footer != null) {
            footer.setText(R.string.load_more);
            footer.setVisibility(View.VISIBLE);
        }
    }

    public void showNoMore() {
        noMore = true;
        if (footer != null) {
            footer.setText(R.string.no_more);
            footer.setVisibility(View.VISIBLE);
        }
    }
}
