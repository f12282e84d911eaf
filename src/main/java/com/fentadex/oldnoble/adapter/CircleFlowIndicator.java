/*
 * Draws one dot for each count reported by the attached ViewFlow, plus an active dot over them
 * whose position follows the flow's scroll. ViewFlow drives the view through setViewFlow,
 * onScrolled and onSwitched. onMeasure sizes the view to fit all the dots, and onDraw lays them
 * out from the left edge or centered.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentadex.oldnoble.R;

/**
 * ViewFlow 的圆点指示器：每项一个圆，当前项画成实心（activeType）。属性见 R.styleable.CircleFlowIndicator。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    /**
     * Values of the activeType and inactiveType attributes; any value other than 0 draws a filled
     * dot.
     */
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    private float radius;
    private float activeRadius;
    private float circleSeparation;
    private boolean centered;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;
    private int currentScroll = 0;
    private int currentPosition = 0;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
        int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
        int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
        int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
        // Dimensions default by density, so the 4 dp radius is 8 px at density 2, and activeRadius
        // defaults to radius.
        radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
        activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
        // Default spacing between dot centers is three radii, which leaves a gap of one radius
        // between neighbouring dots; with radius 8 px that is 24 px.
        circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
                2 * radius + radius);
        centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
        a.recycle();
        initPaint(mPaintActive, activeColor, activeType);
        initPaint(mPaintInactive, inactiveColor, inactiveType);
    }

    private void initPaint(Paint paint, int color, int type) {
        paint.setColor(color);
        paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    /**
     * With no ViewFlow attached the count is 0, so onDraw draws nothing and onMeasure sizes the
     * view for a single dot.
     */
    private int getCount() {
        return viewFlow != null ? viewFlow.getViewsCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        float maxRadius = Math.max(radius, activeRadius);
        float leftPadding = getPaddingLeft();
        // Centering shifts the start by half the free width. Three dots 24 px apart with maxRadius
        // 8 span 64 px, so in a 200 px view without padding they start at 68, with centers at 76,
        // 100 and 124.
        if (centered) {
            float total = (count - 1) * circleSeparation + 2 * maxRadius;
            leftPadding += (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2.0f;
        }
        float cy = getPaddingTop() + maxRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(leftPadding + maxRadius + i * circleSeparation, cy, radius, mPaintInactive);
        }
        // 当前项：跟随 ViewFlow 的滚动位置，未布局时用切换到的项
        float position = currentPosition % count;
        int flowWidth = viewFlow != null ? viewFlow.getWidth() : 0;
        if (flowWidth > 0) {
            // Scroll is measured in flow widths from item 0, so 1.5 widths places the active dot
            // halfway between the second and third dots; the modulo wraps it back to the first dot
            // once it passes count.
            position = ((float) currentScroll / flowWidth) % count;
        }
        canvas.drawCircle(leftPadding + maxRadius + position * circleSeparation, cy, activeRadius,
                mPaintActive);
    }

    @Override
    public void onSwitched(View view, int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        // The dot count comes from the ViewFlow, so the measured width must be recomputed.
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentScroll = h;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxRadius = Math.max(radius, activeRadius);
        int count = getCount();
        // The extra pixel covers the fraction lost when the float size is cast to int, and
        // resolveSize then fits the result to the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * maxRadius
                + Math.max(0, count - 1) * circleSeparation + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * maxRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
