package com.privilin.hmcp.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Opens and closes the soft keyboard for the view that takes the cloud's text input, and tells the
 * listener when the keyboard shows or hides.
 */
public class InputMethodUtil {
    private static WeakReference<View> sInputView = new WeakReference<>(null);
    private static boolean sShowInput;
    private static HmKeyBoardListener sKeyBoardListener;
    private static SoftKeyBoardListener sSoftKeyBoardListener;

    public interface HmKeyBoardListener {
        /**
         * @return false when the change was not the keyboard (the screen turned)
         */
        boolean onKeyBoardShow(int height);

        boolean onKeyBoardHide(int height);

        void onError();
    }

    public static void setKeyBoardListener(HmKeyBoardListener listener) {
        sKeyBoardListener = listener;
        View view = sInputView.get();
        if (view != null) {
            watchKeyboard(view);
        }
    }

    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        if (sInputView.get() != view) {
            sInputView = new WeakReference<>(view);
            watchKeyboard(view);
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            sShowInput = true;
        }
    }

    public static void hideInput() {
        View view = sInputView.get();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        sShowInput = false;
    }

    public static boolean isShowInput() {
        return sShowInput;
    }

    private static void watchKeyboard(View view) {
        if (sSoftKeyBoardListener != null) {
            sSoftKeyBoardListener.release();
            sSoftKeyBoardListener = null;
        }
        if (sKeyBoardListener == null) {
            return;
        }
        View root = view.getRootView();
        if (root == null) {
            sKeyBoardListener.onError();
            return;
        }
        sSoftKeyBoardListener = new SoftKeyBoardListener(root, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (sKeyBoardListener != null && sKeyBoardListener.onKeyBoardShow(height)) {
                    sShowInput = true;
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (sKeyBoardListener != null && sKeyBoardListener.onKeyBoardHide(height)) {
                    sShowInput = false;
                }
            }
        });
    }
}
