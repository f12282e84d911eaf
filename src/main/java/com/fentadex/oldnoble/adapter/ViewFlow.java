/*
 * Keeps a window of adapter views side by side, each as wide as the ViewFlow, and scrolls
 * horizontally so that the current item fills the view. loadViewsAround keeps mLoadedViews
 * starting at mFirstLoadedIndex, which maps list slot i to adapter position mFirstLoadedIndex + i
 * and to scroll x of i times the width. setSelection jumps to an item and snapToIndex animates to
 * it. Touch handling drags within the window and snaps on release, the handler advances items on a
 * timer, and each move is reported to the FlowIndicator. setAdapter must come before any call that
 * reaches mAdapter.
 */
package com.fentadex.oldnoble.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;

/**
 * 图片轮播：一次显示适配器的一项，横向滑动切换到上一项或下一项，也可按时间间隔自动切换到下一项。
 * 当前项两侧各保留 mSideBuffer 个已加载的视图；mSideBuffer 也是指示器画的圆点数（调用方设为图片数）。
 */
public class ViewFlow extends AdapterView<Adapter> {

    /** 切换到某一项时回调 */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Release speed, in pixels per second, above which a fling moves one item instead of snapping
     * to the nearest.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int MSG_AUTO_FLOW = 0;

    private final LinkedList<View> mLoadedViews = new LinkedList<View>();
    private int mFirstLoadedIndex;
    private int mCurrentAdapterIndex;
    private int mSideBuffer = 2;
    private Adapter mAdapter;
    private FlowIndicator mIndicator;
    /** 切换时滚动到目标项的动画 */
    private ObjectAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private float mLastMotionX;
    private boolean mDragging;
    private long timeSpan = 3000;
    private boolean autoFlow = false;

    /**
     * Each message advances one item and reposts itself, so a single pending message keeps the
     * cycle going. At the adapter's last item, loadViewsAround clamps the index and the carousel
     * stays put. The no-argument Handler binds to the looper of the thread that creates the view.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            snapToIndex(mCurrentAdapterIndex + 1);
            sendEmptyMessageDelayed(MSG_AUTO_FLOW, timeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** 自动切换的时间间隔（毫秒） */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setmSideBuffer(int sideBuffer) {
        this.mSideBuffer = sideBuffer;
    }

    /** 指示器的圆点数 */
    public int getViewsCount() {
        return mSideBuffer;
    }

    /** 每隔 timeSpan 毫秒切换到下一项 */
    public void startAutoFlowTimer() {
        autoFlow = true;
        // Pending messages are dropped first, so repeated calls never leave two timers running.
        handler.removeMessages(MSG_AUTO_FLOW);
        handler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, timeSpan);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // Handing this back lets the indicator read getViewsCount for its dot count.
        mIndicator.setViewFlow(this);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Loads views around item 0 immediately, so the adapter must already report its count.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        // The selected view's slot in mLoadedViews is its offset from the first loaded index; an
        // item outside the window has no view.
        int i = mCurrentAdapterIndex - mFirstLoadedIndex;
        return i >= 0 && i < mLoadedViews.size() ? mLoadedViews.get(i) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentAdapterIndex;
    }

    /** 重新加载 position 及其两侧的视图，并显示 position */
    @Override
    public void setSelection(int position) {
        cancelAnimation();
        for (View v : mLoadedViews) {
            removeViewInLayout(v);
        }
        mLoadedViews.clear();
        loadViewsAround(position);
        // Before the first layout getWidth is 0, so this scrolls to 0; onLayout rescrolls once the
        // size is known.
        scrollTo((mCurrentAdapterIndex - mFirstLoadedIndex) * getWidth(), 0);
        switched();
    }

    /** 切换到 index：先更新当前项与两侧的视图，再滚动过去 */
    private void snapToIndex(int index) {
        int oldFirst = mFirstLoadedIndex;
        loadViewsAround(index);
        int width = getWidth();
        // 已加载的第一项变了，滚动位置随之平移，画面不跳
        int startX = getScrollX() + (oldFirst - mFirstLoadedIndex) * width;
        int endX = (mCurrentAdapterIndex - mFirstLoadedIndex) * width;
        cancelAnimation();
        scrollTo(startX, 0);
        if (startX != endX) {
            // The animator drives this view's scrollX property.
            mAnimator = ObjectAnimator.ofInt(this, "scrollX", startX, endX);
            // Duration grows with distance: a 100 px move takes 100*2/3+100 = 166 ms.
            mAnimator.setDuration(Math.abs(endX - startX) * 2 / 3 + 100);
            mAnimator.start();
        }
        // The indicator is notified at once, even when clamping left the index unchanged.
        switched();
    }

    /** 当前项设为 index（限在适配器范围内），已加载的视图增减为它及两侧各 mSideBuffer 项 */
    private void loadViewsAround(int index) {
        int count = mAdapter.getCount();
        // With an empty adapter the index becomes 0 and last becomes -1, so every view is removed
        // and none is made.
        mCurrentAdapterIndex = Math.max(0, Math.min(index, count - 1));
        int first = Math.max(0, mCurrentAdapterIndex - mSideBuffer);
        int last = Math.min(count - 1, mCurrentAdapterIndex + mSideBuffer);
        // Example with count 10, side 2 and index 5: the window must become 3..7, so if 2..6 is
        // loaded, view 2 is dropped from the front and view 7 is made at the back. A window that
        // no longer overlaps is emptied by these loops and restarted at first.
        while (!mLoadedViews.isEmpty() && mFirstLoadedIndex < first) {
            removeViewInLayout(mLoadedViews.removeFirst());
            mFirstLoadedIndex++;
        }
        while (!mLoadedViews.isEmpty() && mFirstLoadedIndex + mLoadedViews.size() - 1 > last) {
            removeViewInLayout(mLoadedViews.removeLast());
        }
        if (mLoadedViews.isEmpty()) {
            mFirstLoadedIndex = first;
        }
        while (mFirstLoadedIndex > first) {
            mFirstLoadedIndex--;
            // Index 0 inserts the new child before the others and -1 appends it, which keeps the
            // child order equal to mLoadedViews.
            mLoadedViews.addFirst(makeView(mFirstLoadedIndex, 0));
        }
        while (mFirstLoadedIndex + mLoadedViews.size() - 1 < last) {
            mLoadedViews.addLast(makeView(mFirstLoadedIndex + mLoadedViews.size(), -1));
        }
        // Views were added and removed without layout requests, so a single request is issued here
        // for the whole change.
        requestLayout();
    }

    private View makeView(int position, int index) {
        // A null convertView means the adapter builds a new view every time.
        View child = mAdapter.getView(position, null, this);
        addViewInLayout(child, index, child.getLayoutParams(), true);
        return child;
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private void switched() {
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            // 换算成从第 0 项算起的滚动距离
            int offset = mFirstLoadedIndex * getWidth();
            mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 每项占满整个 ViewFlow
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (View child : mLoadedViews) {
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        for (View child : mLoadedViews) {
            int w = child.getMeasuredWidth();
            // Children sit at x = 0, w, 2w in list order, so a scroll of (i - first) times the
            // width shows item i.
            child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
            childLeft += w;
        }
        // A size change recomputes the scroll for the new width; during an animation the animator
        // owns scrollX and is left alone.
        if (changed && !isAnimating()) {
            scrollTo((mCurrentAdapterIndex - mFirstLoadedIndex) * (r - l), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            // A touch that lands while the carousel is animating is taken over at once; otherwise
            // only horizontal movement past the touch slop takes the gesture from the child.
            mDragging = isAnimating();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                mDragging = true;
                mLastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With nothing loaded, the event is declined so that it can reach the parent.
        if (mLoadedViews.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            cancelAnimation();
            // Any touch stops the animation and pauses the auto-flow timer; release restarts the
            // timer.
            handler.removeMessages(MSG_AUTO_FLOW);
            mLastMotionX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            handler.removeMessages(MSG_AUTO_FLOW);
            // A finger moving left gives a positive delta and scrolls toward later items. The
            // result is clamped to the loaded window, so a drag cannot pass the last loaded view.
            int deltaX = (int) (mLastMotionX - ev.getX());
            mLastMotionX = ev.getX();
            int maxX = (mLoadedViews.size() - 1) * getWidth();
            scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is in pixels per second, capped at the system fling maximum; a positive
            // value means the finger moved right, toward the previous item.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            // Kept at least 1 so the division below never divides by zero before layout.
            int width = Math.max(1, getWidth());
            if (velocityX > SNAP_VELOCITY) {
                snapToIndex(mCurrentAdapterIndex - 1);
            } else if (velocityX < -SNAP_VELOCITY) {
                snapToIndex(mCurrentAdapterIndex + 1);
            } else {
                // A slow release picks the item whose center is nearest: first index 3, width 100
                // and scroll 160 give 3 + 210/100 = 5.
                snapToIndex(mFirstLoadedIndex + (getScrollX() + width / 2) / width);
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            // Restarting the timer waits a full timeSpan after release before the next automatic
            // step.
            if (autoFlow) {
                startAutoFlowTimer();
            }
            break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing stays pending while the view is detached, so an off-screen carousel stops
        // switching; autoFlow stays set, so reattaching restarts it.
        handler.removeMessages(MSG_AUTO_FLOW);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFlow) {
            startAutoFlowTimer();
        }
    }
}
