/*
 * Draws a spinner of ten rounded bars spaced 36 degrees apart around the view centre and turns the
 * pattern one step per frame. start() schedules the first redraw and sets the run flag. Each
 * onDraw advances the shared step counter and, while the flag is set, posts the next redraw 100 ms
 * later.
 */
package com.lordalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lordalia.ysdk.utils.DisplayHelper;

public class CircleLoadingView extends View {
    /**
     * Half the side of the square view and the rotation pivot; the one-argument constructor keeps
     * the default 90 px.
     */
    private int radius = 90;
    private Paint paint;
    private RectF rectF;
    private int count = 0;
    private boolean run = false;
    private int lineWidth = 4;    //画笔宽度
    private int innerRadius = 16;    //圆心到上面得距离
    private int rectCount = 10;    //线段个数

    public CircleLoadingView(Context context) {
        super(context);
        init();
    }

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Sizes must be set before init(), because the bar rectangle is built from them.
        radius = DisplayHelper.getInstance(context).getSizeByMinWidth(29);
        innerRadius = DisplayHelper.getInstance(context).getSizeByMinWidth(13);
        lineWidth = DisplayHelper.getInstance(context).getSizeByMinWidth(4);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs: always a square of 2*radius, e.g. 180x180 by default.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FFE600"));
        // Bar is lineWidth wide, centred on x=radius, from innerRadius below centre to the bottom;
        // defaults give (88,106,92,180).
        rectF = new RectF(radius - lineWidth / 2, radius + innerRadius, radius + lineWidth / 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(count * 36, radius, radius);
        for (int i = 0; i < rectCount; i++) {
            // Alpha runs 0,20,...,180, so the first bar is invisible and each later one brighter.
            paint.setAlpha(20 * i);
            canvas.drawRoundRect(rectF, lineWidth / 2, lineWidth / 2, paint);
            canvas.rotate(36, radius, radius);
        }
        // Wraps after step 9, keeping the start angle within 0..324 degrees.
        if (++count > rectCount - 1) {
            count = 0;
        }
        if (run) {
            postInvalidateDelayed(100);
        }
    }

    public void start() {
        if (!run) {
            // Only the first call posts a frame, so repeated calls start no second redraw chain.
            postInvalidateDelayed(100);
            run = true;
        }
    }

    public void stop() {
        // The already posted redraw still runs once but does not post another.
        run = false;
    }
}
