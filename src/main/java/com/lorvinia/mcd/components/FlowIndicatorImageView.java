/*
 * ImageView that paints its own dots. setup, setColors and setSelectedIndex store state and then
 * invalidate. onMeasure sizes the view for count dots, and onDraw centres the row horizontally and
 * within the vertical padding.
 */
package com.lorvinia.mcd.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Page indicator: one dot per page in a centred row, the current page's dot in the active colour.
 * Pages are numbered from 1.
 */
public class FlowIndicatorImageView extends ImageView {

    private int count = 0;
    /**
     * Counts from 1; a value outside 1..count highlights no dot.
     */
    private int selectedIndex = 1;
    private int activeColor = 0xFF6E6E6E;
    private int inactiveColor = 0x556E6E6E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicatorImageView(Context context) {
        super(context);
    }

    public FlowIndicatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * count dots with selected highlighted, drawn over a background of the given colour (0 is
     * transparent).
     */
    public void setup(int count, int selected, int color) {
        this.count = count;
        this.selectedIndex = selected;
        setBackgroundColor(color);
        invalidate();
    }

    public void setColors(int active, int inactive) {
        this.activeColor = active;
        this.inactiveColor = inactive;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without its own content the view asks for a row of 8 dp dots, 8 dp apart.
        float density = getResources().getDisplayMetrics().density;
        int height = Math.round(8 * density) + getPaddingTop() + getPaddingBottom();
        // Example: density 2 and 5 pages ask for 5 × 16 × 2 = 160 px wide and 16 px high, plus
        // padding. A count of 0 still reserves one slot. resolveSize lets an exact or smaller
        // parent size win.
        int width = Math.round(Math.max(count, 1) * 16 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0)
            return;

        float density = getResources().getDisplayMetrics().density;
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is 4 dp, reduced to half the inner height when the view is shorter. The step
        // is four radii, so the gap between dots equals one diameter.
        float radius = Math.min(4 * density, innerHeight / 2f);
        float step = radius * 4;
        // Example: width 160, radius 8 and 5 dots give step 32, so startX = (160 − 4 × 32) / 2 =
        // 16, and the dots sit at 16, 48, 80, 112 and 144.
        float startX = (getWidth() - step * (count - 1)) / 2f;
        float centerY = getPaddingTop() + innerHeight / 2f;

        for (int i = 1; i <= count; i++) {
            paint.setColor(i == selectedIndex ? activeColor : inactiveColor);
            canvas.drawCircle(startX + step * (i - 1), centerY, radius, paint);
        }
    }
}
