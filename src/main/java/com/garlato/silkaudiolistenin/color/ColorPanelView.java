/*
 * A plain View that fills its whole canvas with one ARGB colour. Until setColor is called, the
 * field is 0, which draws fully transparent.
 */
package com.garlato.silkaudiolistenin.color;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows one colour.
 */
public class ColorPanelView extends View {

    private int color;

    public ColorPanelView(Context context) {
        super(context);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * invalidate schedules a redraw so onDraw shows the new colour; without it the old one would
     * stay until something else redraws the view.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
