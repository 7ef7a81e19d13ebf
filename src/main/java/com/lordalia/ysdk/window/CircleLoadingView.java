/*
 * Draws a spinner of ten rounded bars spaced 36 degrees apart around the view's centre, each with
 * a higher alpha than the one before, and redraws it every 100 ms while running. Each frame turns
 * the whole ring one more step using count. start() schedules the first redraw and sets run, and
 * onDraw keeps scheduling the next frame until stop() clears run.
 */
package com.lordalia.ysdk.window;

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
    // 半径
    private int radius = 90;
    /**
     * Frame index that cycles 0..9; each frame the ring is rotated by count*36 degrees before the
     * bars are drawn.
     */
    private int count = 0;
    private boolean run = false;
    // 圆圈的线宽
    private int lineWidth = 4;
    private int innerRadius = 16;
    // 画笔
    private Paint paint;
    // 圆圈的颜色
    private int color = Color.parseColor("#FFE600");
    private RectF rectF; // 绘制的矩形
    private int rectCount = 10;

    public CircleLoadingView(Context context) {
        super(context);
        init();
    }

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Sizes are scaled through DisplayHelper only when the view is inflated from XML; the
        // one-argument constructor keeps the pixel defaults 90, 16 and 4.
        radius = DisplayHelper.getInstance(context).getSizeByMinWidth(29);
        innerRadius = DisplayHelper.getInstance(context).getSizeByMinWidth(13);
        lineWidth = DisplayHelper.getInstance(context).getSizeByMinWidth(4);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always takes a square of 2*radius, so the
        // rotation centre (radius, radius) is the middle of the view.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    /**
     * 初始化
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        // One bar lineWidth wide, centred on the vertical axis, running from innerRadius below the
        // centre to the bottom edge; with the defaults, integer division gives (88, 106, 92, 180).
        // It is built once, so later size changes do not move it.
        rectF = new RectF(radius - lineWidth / 2, radius + innerRadius, lineWidth / 2 + radius, 2 * radius);
    }

    // 改变颜色
    public void setColor(int color) {
        // onDraw resets the alpha for every bar, so only the RGB part of the new color shows, and
        // only from the next frame.
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 刷新
        canvas.rotate(count * 36, radius, radius);
        // 画10个矩形
        for (int i = 0; i < rectCount; i++) {
            // 每画一个 透明度增加一点点
            paint.setAlpha(i * 20);
            // The alpha for bar i is i*20, so it runs from 0 for the first bar to 180 for the
            // tenth.
            canvas.drawRoundRect(rectF, lineWidth / 2, lineWidth / 2, paint);
            // 每画一个转36度
            canvas.rotate(36, radius, radius);
        }
        // 显示计数
        count++;
        // After ten frames count wraps from 9 back to 0, which completes one full 360-degree turn.
        if (count > rectCount - 1)
            count = 0;
        if (run)
            postInvalidateDelayed(100);

    }

    // 开始动画
    public void start() {
        // The guard stops repeated start() calls from adding extra redraw chains.
        if (!run) {
            postInvalidateDelayed(100);
            run = true;
        }
    }

    // 停止动画
    public void stop() {
        // This only stops the rescheduling; a frame that is already queued still draws once.
        run = false;
    }
}
