/*
 * Each gesture is handled in two phases. touchDown records the start point and the row under the
 * finger. decideDirection fixes the direction once the finger passes the touch slop. onTouchEvent
 * then scrolls that row's content, clamped to 0..mRightViewWidth, and on release opens or closes
 * it. mFirstX, mFirstY, mStartScrollX, mCurrentItemView and mIsHorizontal are per-gesture state
 * that both touch methods share. showRight and hiddenRight keep mPreItemView pointing at the
 * single opened row.
 */
package com.fentadex.oldnoble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fentadex.oldnoble.R;

/**
 * 可横滑的列表：每行右侧有宽 right_width 的区域（如删除），在行上向左滑动，行随手指滚动，
 * 松手时滑过一半就停在露出右侧区域的位置（showRight），否则收回（hiddenRight）。
 * 同一时间只有一行展开，mPreItemView 是展开的那行。右侧宽度为 0 时不能横滑。
 */
public class SwipeListView extends ListView {
    private int mRightViewWidth;
    private final int mTouchSlop;
    private float mFirstX, mFirstY;
    private int mStartScrollX;
    /** null：还没判断方向；TRUE：横滑；FALSE：竖向滚动 */
    private Boolean mIsHorizontal;
    private View mCurrentItemView;
    /** 当前展开的行 */
    public View mPreItemView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        // getDimension returns pixels, and its default here is 200 pixels, not 200 dp, when the
        // attribute is absent.
        mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, 200);
        a.recycle();
        // The scaled slop is the distance a finger must travel before decideDirection commits to a
        // direction.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setRightViewWidth(int mRightViewWidth) {
        // A width of 0 stops new swipes, because decideDirection then never reports horizontal; a
        // row already opened keeps its old scroll until hiddenRight runs.
        this.mRightViewWidth = mRightViewWidth;
    }

    /** 展开一行，露出右侧区域；先收起已展开的另一行 */
    public void showRight(View view) {
        if (mPreItemView != null && mPreItemView != view) {
            hiddenRight(mPreItemView);
        }
        if (view != null) {
            // Scrolling the row's content by the width shifts its children left, uncovering the
            // part of the row beyond its right edge.
            view.scrollTo(mRightViewWidth, 0);
            mPreItemView = view;
        }
    }

    /** 收起一行 */
    public void hiddenRight(View view) {
        if (view != null) {
            view.scrollTo(0, 0);
            // The record is cleared only when this is the opened row, so hiding some other view
            // leaves mPreItemView alone.
            if (view == mPreItemView) {
                mPreItemView = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // Returning true takes the rest of the gesture away from the child, which receives
            // ACTION_CANCEL; later events then arrive in onTouchEvent here.
            if (decideDirection(ev)) {
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // DOWN reaches this method directly when no child consumed it, so the start state has
            // to be recorded here as well.
            touchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (decideDirection(ev)) {
                // Example: a row opened at 200, dragged 50 px to the right, gives 200 + (x0 - x) =
                // 150. Dragging further left than the width is clamped at mRightViewWidth, and
                // dragging right past closed is clamped at 0.
                int scrollX = mStartScrollX + (int) (mFirstX - ev.getX());
                mCurrentItemView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scrollX)), 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (Boolean.TRUE.equals(mIsHorizontal) && mCurrentItemView != null) {
                // With width 200, a release at scrollX 101 opens the row, while one at exactly 100
                // closes it.
                if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                    showRight(mCurrentItemView);
                } else {
                    hiddenRight(mCurrentItemView);
                }
                mIsHorizontal = null;
                // 横滑不算点击：让列表取消按下状态
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            // Vertical or undecided gestures reset the direction and fall through, so ListView
            // treats this UP as a normal tap or the end of a scroll.
            mIsHorizontal = null;
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        mFirstX = ev.getX();
        mFirstY = ev.getY();
        mIsHorizontal = null;
        int position = pointToPosition((int) mFirstX, (int) mFirstY);
        // pointToPosition gives an adapter position. Subtracting the first visible position turns
        // it into an index among the laid-out children, e.g. position 12 with 10 first visible is
        // child 2.
        mCurrentItemView = position == INVALID_POSITION ? null
                : getChildAt(position - getFirstVisiblePosition());
        // Keeping the row's current scroll lets a drag on an already opened row continue from 200
        // instead of jumping back to 0.
        mStartScrollX = mCurrentItemView != null ? mCurrentItemView.getScrollX() : 0;
        // Touching any other row, or empty space where the row is null, closes the opened row at
        // once.
        if (mPreItemView != null && mPreItemView != mCurrentItemView) {
            hiddenRight(mPreItemView);
        }
    }

    /** 移动超过 touchSlop 后判断方向；返回是否在横滑一行 */
    private boolean decideDirection(MotionEvent ev) {
        if (mIsHorizontal == null) {
            float dx = Math.abs(ev.getX() - mFirstX);
            float dy = Math.abs(ev.getY() - mFirstY);
            if (dx > mTouchSlop || dy > mTouchSlop) {
                // The direction is decided once per gesture. For example, dx 20 and dy 5 against a
                // slop of 16 is horizontal, and a tie (dx == dy) counts as vertical. A FALSE
                // result stays until the next DOWN or the UP resets it.
                mIsHorizontal = dx > dy && mRightViewWidth > 0 && mCurrentItemView != null;
            }
        }
        return Boolean.TRUE.equals(mIsHorizontal);
    }
}
