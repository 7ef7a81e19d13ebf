/*
 * A package-private interface whose methods mirror Activity lifecycle, input, window and
 * accessibility callbacks, each with "super" added to the front of the callback name. An
 * implementer can expose its superclass behaviour for each callback through these methods,
 * separately from its own overrides. The parameter and return types match the Activity methods
 * they mirror.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

interface IActivitySuperInvoker {
    /**
     * The lifecycle entries take the same Bundle and Configuration arguments that the platform
     * passes to the matching Activity callbacks.
     */
    void superOnCreate(Bundle savedInstanceState);

    void superOnDestroy();

    void superOnStart();

    void superOnRestart();

    void superOnStop();

    void superOnPostCreate(Bundle savedInstanceState);

    void superOnPostResume();

    void superOnResume();

    void superOnPause();

    void superOnSaveInstanceState(Bundle outState);

    void superOnRestoreInstanceState(Bundle savedInstanceState);

    void superOnConfigurationChanged(Configuration newConfig);

    void superOnAttachFragment(Fragment fragment);

    void superOnBackPressed();

    void superOnTrimMemory(int level);

    void superOnLowMemory();

    View superOnCreateView(View parent, String name, Context context, AttributeSet attrs);

    void superOnWindowAttributesChanged(WindowManager.LayoutParams params);

    /**
     * The boolean results follow Activity's dispatch contract: true means the event was consumed.
     */
    boolean superDispatchKeyEvent(KeyEvent event);

    boolean superDispatchKeyShortcutEvent(KeyEvent event);

    boolean superDispatchTouchEvent(MotionEvent event);

    boolean superDispatchTrackballEvent(MotionEvent event);

    boolean superDispatchGenericMotionEvent(MotionEvent event);

    boolean superDispatchPopulateAccessibilityEvent(AccessibilityEvent event);

    /**
     * The key callbacks receive the key code along with the event, as the Activity versions do. In
     * onKeyMultiple, repeatCount is the number of repeated key events.
     */
    boolean superOnKeyDown(int keyCode, KeyEvent event);

    boolean superOnKeyLongPress(int keyCode, KeyEvent event);

    boolean superOnKeyUp(int keyCode, KeyEvent event);

    boolean superOnKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean superOnKeyShortcut(int keyCode, KeyEvent event);

    boolean superOnTouchEvent(MotionEvent event);

    boolean superOnTrackballEvent(MotionEvent event);

    boolean superOnGenericMotionEvent(MotionEvent event);
}
