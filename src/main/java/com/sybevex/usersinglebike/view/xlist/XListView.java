/*
 * A ListView with a text header for pull-to-refresh and an optional text footer for loading more.
 * Downward touch moves while the header row is visible grow its top padding, and releasing past
 * the threshold calls onRefresh; going idle at the last row or tapping the footer calls
 * onLoadMore. The caller must call stopLoadMore when loading ends, or no further load starts, and
 * stopRefresh to reset the header.
 */
package com.sybevex.usersinglebike.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.utils.TimeUtils;

/**
 * A ListView with one header row for pull-to-refresh (pulled down past the threshold and let go, it calls onRefresh) and a
 * footer row that loads the next page (tapped, or reached at the end of the list, it calls onLoadMore while load is enabled).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header top padding in pixels; releasing beyond it counts as a refresh.
     */
    private static final int PULL_REFRESH_DISTANCE = 60;
    /**
     * Finger movement is divided by this, so the header grows more slowly than the finger moves:
     * 90 px of drag adds 50 px of padding.
     */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private IXListViewListener mListViewListener;
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore, and blocks further onLoadMore calls while it is
     * set.
     */
    private boolean mPullLoading;
    private float mLastY = -1;
    private int headerPadding;
    private String lastRefreshTime;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = row(context);
        mHeaderView.setText(R.string.xlist_header_hint_normal);
        setHeaderPadding(0);
        // Added as not selectable, so the header row takes no item clicks; it stays GONE with
        // padding 0 until a pull begins.
        addHeaderView(mHeaderView, null, false);
        mFooterView = row(context);
        mFooterView.setText(R.string.xlist_footer_hint_normal);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Registers this view as its own scroll listener; an outside call to setOnScrollListener
        // replaces it and stops scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    private static TextView row(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 24, 0, 24);
        return row;
    }

    public void setPullLoadEnable(boolean enable) {
        // The footer is added or removed only when the setting actually changes, so repeated calls
        // never add it twice.
        if (enable && !mEnablePullLoad) {
            addFooterView(mFooterView, null, false);
        } else if (!enable && mEnablePullLoad) {
            removeFooterView(mFooterView);
        }
        mEnablePullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Ends a refresh; with showTime the header tells when the list was refreshed.
     */
    public void stopRefresh(boolean showTime) {
        setHeaderPadding(0);
        if (showTime) {
            // Without showTime, the previous time is kept, and the normal hint shows if no refresh
            // has ever recorded one.
            lastRefreshTime = TimeUtils.getCurrentTimeInString();
        }
        mHeaderView.setText(lastRefreshTime == null ? getContext().getString(R.string.xlist_header_hint_normal)
                : getContext().getString(R.string.xlist_header_last_time, lastRefreshTime));
    }

    public void stopLoadMore() {
        mPullLoading = false;
    }

    private void setHeaderPadding(int padding) {
        headerPadding = padding;
        // The bottom padding is 24 while the header is pulled, so the text sits off the edge; at
        // padding 0 the header is GONE and takes no space.
        mHeaderView.setPadding(0, padding, 0, padding == 0 ? 0 : 24);
        mHeaderView.setVisibility(padding == 0 ? GONE : VISIBLE);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
            mPullLoading = true;
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only while the header row is visible (first visible position 0)
                // and it is either already pulled out or the finger moves down, so an upward move
                // can shrink it back to 0.
                if (getFirstVisiblePosition() == 0 && (headerPadding > 0 || deltaY > 0)) {
                    // For example, padding 40 and a 36 px downward move give 40 + 20 = 60, which
                    // is not past 60, so the hint stays normal.
                    setHeaderPadding(Math.max(0, headerPadding + (int) (deltaY / OFFSET_RADIO)));
                    mHeaderView.setText(headerPadding > PULL_REFRESH_DISTANCE
                            ? R.string.xlist_header_hint_ready : R.string.xlist_header_hint_normal);
                }
                break;
            // Any other action, including UP and CANCEL, ends the gesture: a refresh fires only if
            // the padding was past the threshold at release, and the header collapses either way.
            default:
                mLastY = -1;
                if (headerPadding > PULL_REFRESH_DISTANCE && mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
                setHeaderPadding(0);
                break;
        }
        // The event still reaches ListView, so the list scrolls normally alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so when the footer is added the last position
        // is the footer row.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
