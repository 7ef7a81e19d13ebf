/*
 * Exposes the activity's inherited callback implementations through an interface, so each superXxx
 * method runs the superclass version of one lifecycle, state, configuration, memory, view-creation
 * or input callback with the arguments it is given. Every body uses super, so the call goes to
 * CompatProxyActivity or its ancestors and skips any override that a subclass of this class
 * declares for the same callback. Virtual calls made inside that inherited code still reach those
 * overrides. Boolean results from the inherited methods are returned unchanged, so callers can
 * tell whether an event was consumed.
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

/**
 * Abstract, so a concrete subclass supplies the callback overrides; those overrides can reach the
 * base behavior through these methods instead of their own super calls.
 */
public abstract class SuperProxyActivity extends CompatProxyActivity implements IActivitySuperInvoker {

    @Override
    public void superOnRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Android checks that lifecycle callbacks such as onCreate, onStart, onResume, onPause, onStop
     * and onDestroy reach the Activity implementation and throws SuperNotCalledException
     * otherwise, so an override that routes its work elsewhere must still end up calling the
     * matching method here.
     */
    @Override
    public void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void superOnPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void superOnStart() {
        super.onStart();
    }

    @Override
    public void superOnRestart() {
        super.onRestart();
    }

    @Override
    public void superOnResume() {
        super.onResume();
    }

    @Override
    public void superOnPostResume() {
        super.onPostResume();
    }

    @Override
    public void superOnPause() {
        super.onPause();
    }

    @Override
    public void superOnStop() {
        super.onStop();
    }

    @Override
    public void superOnDestroy() {
        super.onDestroy();
    }

    @Override
    public void superOnSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void superOnLowMemory() {
        super.onLowMemory();
    }

    /**
     * level is one of the ComponentCallbacks2 TRIM_MEMORY constants and is passed through
     * unchanged.
     */
    @Override
    public void superOnTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void superOnAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void superOnWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public View superOnCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Activity's version hands the event to the window and then calls onKeyDown or onKeyUp
     * virtually, so a subclass override of those still sees the event; true means the event was
     * consumed.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean superDispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTrackballEvent(MotionEvent ev) {
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean superDispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean superDispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean superOnKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean superOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean superOnKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean superOnKeyShortcut(int keyCode, KeyEvent event) {
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean superOnTrackballEvent(MotionEvent ev) {
        return super.onTrackballEvent(ev);
    }

    @Override
    public boolean superOnGenericMotionEvent(MotionEvent ev) {
        return super.onGenericMotionEvent(ev);
    }

}
