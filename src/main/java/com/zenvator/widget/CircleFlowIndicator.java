/*
 * Draws count equal circles in a row, centred both ways, with the one at selection in opaque white
 * and the rest in half-transparent white. setCount asks for a new measure because the width
 * depends on the count, while setSelection only redraws.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots for a banner: one circle per page, the selected one filled white and the others
 * translucent.
 */
public class CircleFlowIndicator extends View {

    private int count;
    private int selection;
    private final float radius;
    private final float spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the radius is 6 px and the gap between circles is 12 px.
        radius = 3 * density;
        spacing = 6 * density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width is count diameters plus count−1 gaps. With count 3 at density 2 that is 36
        // + 24 = 60 px before padding. Math.max keeps a count of 0 from giving a negative gap.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // Starts at the first circle's centre so that the whole row sits centred in the view's
        // full width.
        float x = (getWidth() - contentWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A selection outside 0..count−1 leaves every circle translucent.
            paint.setColor(i == selection ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
