package com.privilin.hmcp.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the visible height of a window's root view.
 */
public class SoftKeyBoardListener {
    /**
     * a change of the visible height at least this big is the keyboard
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private static int sRootViewVisibleHeight;

    private final View mRootView;
    private final OnSoftKeyBoardChangeListener mListener;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onLayout();
        }
    };

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public SoftKeyBoardListener(View rootView, OnSoftKeyBoardChangeListener listener) {
        mRootView = rootView;
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void release() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Forgets the visible height, after the screen turned: the next layout sets it anew.
     */
    public static void clearVisibleHeight() {
        sRootViewVisibleHeight = 0;
    }

    private void onLayout() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (sRootViewVisibleHeight == 0) {
            sRootViewVisibleHeight = visibleHeight;
            return;
        }
        int change = sRootViewVisibleHeight - visibleHeight;
        if (change > MIN_KEYBOARD_HEIGHT) {
            sRootViewVisibleHeight = visibleHeight;
            mListener.keyBoardShow(change);
        } else if (-change > MIN_KEYBOARD_HEIGHT) {
            sRootViewVisibleHeight = visibleHeight;
            mListener.keyBoardHide(-change);
        }
    }
}
