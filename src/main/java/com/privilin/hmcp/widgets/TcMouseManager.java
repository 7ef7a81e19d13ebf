package com.privilin.hmcp.widgets;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * The on-screen mouse pointer of TV remotes: the direction keys move it by the move step, the center (or A)
 * key touches the video view where it points.
 */
public class TcMouseManager {
    private static final int DEFAULT_STEP = 10;
    private static final int POINTER_SIZE = 24;
    private ViewGroup mParent;
    private MouseView mMouseView;
    private int mMoveStep = DEFAULT_STEP;
    private float mX = -1;
    private float mY = -1;

    public static class MouseView extends ImageView {
        public MouseView(android.content.Context context) {
            super(context);
        }

        /**
         * @param rotate the stream turned to portrait: the pointer turns with it
         */
        public void rotateMouseView(boolean rotate) {
            setRotation(rotate ? 90 : 0);
        }
    }

    public void init(ViewGroup parent, int mode) {
        mParent = parent;
        mMouseView = new MouseView(parent.getContext());
        ShapeDrawable pointer = new ShapeDrawable(new OvalShape());
        pointer.getPaint().setColor(Color.WHITE);
        pointer.setIntrinsicWidth(POINTER_SIZE);
        pointer.setIntrinsicHeight(POINTER_SIZE);
        mMouseView.setImageDrawable(pointer);
    }

    public void showMouseView() {
        if (mMouseView.getParent() == null) {
            mParent.addView(mMouseView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        place();
    }

    public MouseView getmMouseView() {
        return mMouseView;
    }

    public void setShowMouse(boolean show) {
        mMouseView.setVisibility(show ? ImageView.VISIBLE : ImageView.GONE);
        place();
    }

    public void setMousePoint(float x, float y) {
        mX = x;
        mY = y;
        place();
    }

    public void clearFPoint() {
        mX = -1;
        mY = -1;
        place();
    }

    public void setMouseMoveStep(int step) {
        mMoveStep = step > 0 ? step : DEFAULT_STEP;
    }

    public void setMouseIcon(String filePath, int mode) {
        mMouseView.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    /**
     * Moves the pointer by step move-steps in the key's direction.
     */
    public void dispatchKeyCodeToMouse(int keyCode, int step) {
        centerIfUnset();
        float d = (float) mMoveStep * Math.max(step, 1);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mX -= d;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mX += d;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mY -= d;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mY += d;
                break;
            default:
                return;
        }
        mX = Math.max(0, Math.min(mX, Math.max(mParent.getWidth() - 1, 0)));
        mY = Math.max(0, Math.min(mY, Math.max(mParent.getHeight() - 1, 0)));
        place();
    }

    /**
     * A remote key in mouse mode: directions move the pointer, center and A press the view at the pointer.
     */
    public void onclick(ViewGroup view, KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            centerIfUnset();
            int action = event.getAction() == KeyEvent.ACTION_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            long now = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(now, now, action, mX, mY, 0);
            view.dispatchTouchEvent(touch);
            touch.recycle();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            dispatchKeyCodeToMouse(keyCode, 1);
        }
    }

    private void centerIfUnset() {
        if (mX < 0 || mY < 0) {
            mX = mParent.getWidth() / 2f;
            mY = mParent.getHeight() / 2f;
        }
    }

    private void place() {
        if (mMouseView != null && mX >= 0 && mY >= 0) {
            mMouseView.setX(mX);
            mMouseView.setY(mY);
        }
    }
}
