/*
 * The children of this vertical LinearLayout are the list or lists, plus a footer appended in
 * onFinishInflate. A pull scrolls the whole layout's content up so the footer rises into view.
 * onInterceptTouchEvent claims the gesture through checkPull once the list is at its end.
 * onTouchEvent then tracks the scroll and moves mFooterState between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. A release past the footer's height switches to REFRESHING, which blocks new
 * pulls until the owner calls onFooterRefreshComplete.
 */
package com.fentadex.oldnoble.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentadex.oldnoble.R;

/**
 * 上拉加载更多：包住列表（AdapterView）。列表已到底时继续上拉，底部露出 refresh_footer，
 * 拉过底部视图的高度后松手，进入加载状态并调用 OnFooterRefreshListener.onFooterRefresh；
 * 加载完成后调用 onFooterRefreshComplete 复原。setEnablePullLoadMoreDataStatus(false) 时不能上拉。
 */
public class pullToRefreshView extends LinearLayout {
    /**
     * The states are only compared for equality, so their numeric values carry no order.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /** 上拉加载回调 */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(pullToRefreshView view);
    }

    private View mFooterView;
    private TextView mFooterTextView;
    private ImageView mFooterImageView;
    private ProgressBar mFooterProgressBar;
    private int mFooterViewHeight;
    private int mFooterState = PULL_TO_REFRESH;
    private boolean enablePullLoadMoreData = true;
    private boolean mPulling;
    /**
     * Raw screen Y of the last handled event. During a pull it moves with every MOVE, so deltaY is
     * the travel since the previous event, not since DOWN.
     */
    private int mLastMotionY;
    private int mTouchSlop;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public pullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        // Measuring UNSPECIFIED in both directions gives the footer's natural height before any
        // layout pass. That height serves both as the child's fixed height and as the release
        // threshold.
        mFooterView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // 固定高度，布局在列表下方（界外），上拉时整体上移露出来
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    /** 是否还能上拉加载更多数据 */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        enablePullLoadMoreData = enable;
    }

    /** 加载完成：收起底部视图 */
    public void onFooterRefreshComplete() {
        // The owner must call this after each load. Until then mFooterState stays REFRESHING and
        // checkPull refuses every new pull.
        scrollTo(0, 0);
        mFooterState = PULL_TO_REFRESH;
        mFooterTextView.setText("上拉加载更多");
        mFooterImageView.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.GONE);
    }

    /** 列表是否已显示到最后；列表是底部视图以外第一个可见的子视图（可有几个列表轮流显示） */
    private boolean isContentAtEnd() {
        // The first visible child that is not the footer is cast to AdapterView, so that child
        // must be a list. With no such child, the content counts as ended.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mFooterView && child.getVisibility() == View.VISIBLE) {
                AdapterView<?> list = (AdapterView<?>) child;
                int childCount = list.getChildCount();
                // An empty list is at its end. Otherwise the last item must be the last one
                // visible and its bottom must sit inside the bottom padding: with height 800 and
                // padding 10, a bottom of 790 passes and 791 does not.
                return childCount == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                        && list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
            }
        }
        return true;
    }

    /** 手指从 mLastMotionY 上移到 y 超过 touchSlop、列表已到底时开始上拉 */
    private void checkPull(int y) {
        // Pulling up means y decreases, so the difference must be below -slop. With a slop of 16,
        // moving from 500 to 480 (-20) starts a pull, and moving to 490 (-10) does not.
        if (enablePullLoadMoreData && mFooterState != REFRESHING && y - mLastMotionY < -mTouchSlop
                && isContentAtEnd()) {
            mPulling = true;
            // Resetting the reference here makes the footer move from where the pull began, not
            // from the DOWN point.
            mLastMotionY = y;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = y;
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            checkPull(y);
            break;
        }
        // Once mPulling is true, returning it takes the remaining events away from the list, which
        // gets ACTION_CANCEL, and sends them to onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = y;
            // Consuming DOWN keeps the rest of the gesture coming here when no child took it.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mPulling) {
                // 没有子视图接手触摸时，事件直接到这里
                checkPull(y);
                return true;
            }
            int deltaY = y - mLastMotionY;
            mLastMotionY = y;
            // 阻尼：手指移动的一半
            int scrollY = Math.max(0, getScrollY() - deltaY / 2);
            scrollTo(0, scrollY);
            // The prompt text changes only when the scroll crosses the footer's height, not on
            // every MOVE.
            if (scrollY >= mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
                mFooterState = RELEASE_TO_REFRESH;
                mFooterTextView.setText("松开加载更多");
            } else if (scrollY < mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
                mFooterState = PULL_TO_REFRESH;
                mFooterTextView.setText("上拉加载更多");
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                if (mFooterState == RELEASE_TO_REFRESH) {
                    footerRefreshing();
                } else {
                    // A release short of the footer's height drops the pull without loading.
                    scrollTo(0, 0);
                }
            }
            return true;
        }
        return false;
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        // The scroll is held at exactly the footer's height, so the whole footer stays shown
        // during loading however far the finger went.
        scrollTo(0, mFooterViewHeight);
        mFooterTextView.setText("加载中...");
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        if (mOnFooterRefreshListener != null) {
            // The listener is called synchronously inside the UP handling, and the footer stays in
            // REFRESHING until it calls onFooterRefreshComplete.
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
