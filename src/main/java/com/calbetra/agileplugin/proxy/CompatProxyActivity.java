/*
 * An abstract Activity base that records which lifecycle stage it has reached and passes newer
 * platform callbacks on to a plugin activity object. Each lifecycle override calls super first and
 * then stores a stage constant in mActivityState, which getActivityState returns. The forwarding
 * overrides touch mPluginActivityObject only while mInitSuccess is true, so a subclass has to set
 * both fields before forwarding starts. For boolean and ActionMode callbacks a positive answer
 * from the plugin wins and the superclass is skipped; void callbacks run the plugin first and the
 * superclass after it.
 */
package com.calbetra.agileplugin.proxy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;

public abstract class CompatProxyActivity extends Activity {

    /**
     * Stage codes rise in normal lifecycle order, from PRE_CREATE (0) before onCreate up to
     * ON_DESTROY (6). Subclasses can therefore compare stages numerically, for example ON_RESUME
     * (3) < ON_PAUSE (4).
     */
    protected static final int PRE_CREATE = 0x0;
    protected static final int ON_CREATE = 0x1;
    protected static final int ON_START = 0x2;
    protected static final int ON_RESUME =  0x3;
    protected static final int ON_PAUSE = 0x4;
    protected static final int ON_STOP = 0x5;
    protected static final int ON_DESTROY = 0x6;

    /**
     * Gates every forwarding call below. While it is false, mPluginActivityObject is never
     * dereferenced, so that field may still be null.
     */
    protected boolean mInitSuccess = false;
    protected Activity mPluginActivityObject;
    protected Bundle mSavedInstanceState = null;
    /**
     * Defaults to this instance, and nothing in this class reassigns it.
     */
    protected Activity mRealActivity = this;
    /**
     * Each override writes this field only after its super call returns. Code that runs inside a
     * super callback therefore still sees the previous stage.
     */
    protected int mActivityState = PRE_CREATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityState = ON_CREATE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityState = ON_START;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityState = ON_RESUME;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityState = ON_STOP;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityState = ON_PAUSE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityState = ON_DESTROY;
    }

	/**
	 * Returns PRE_CREATE until onCreate has finished, and otherwise the stage of the most recent
	 * lifecycle callback handled here.
	 */
	protected int getActivityState() {
	    return mActivityState;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onNavigateUp() {
        // If the plugin returns true, navigation is treated as handled and super is not called. If
        // it returns false, or init has not succeeded, the default up navigation runs.
        if (mInitSuccess) {
            if (mPluginActivityObject.onNavigateUp()) {
                return true;
            }
        }
        return super.onNavigateUp();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        if (mInitSuccess) {
            if (mPluginActivityObject.onNavigateUpFromChild(child)) {
                return true;
            }
        }
        return super.onNavigateUpFromChild(child);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        // The plugin edits the builder first, and the superclass then works on that same builder
        // instance.
        if (mInitSuccess) {
            mPluginActivityObject.onCreateNavigateUpTaskStack(builder);
        }
        super.onCreateNavigateUpTaskStack(builder);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        if (mInitSuccess) {
            mPluginActivityObject.onPrepareNavigateUpTaskStack(builder);
        }
        super.onPrepareNavigateUpTaskStack(builder);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onProvideAssistData(Bundle data) {
        if (mInitSuccess) {
            mPluginActivityObject.onProvideAssistData(data);
        }
        super.onProvideAssistData(data);
    }


    // For Android 5.0
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        if (mInitSuccess) {
            mPluginActivityObject.onActivityReenter(resultCode, data);
        }
        super.onActivityReenter(resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onVisibleBehindCanceled() {
        if (mInitSuccess) {
            mPluginActivityObject.onVisibleBehindCanceled();
        }
        super.onVisibleBehindCanceled();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onEnterAnimationComplete() {
        if (mInitSuccess) {
            mPluginActivityObject.onEnterAnimationComplete();
        }
        super.onEnterAnimationComplete();
    }


    // For Android 6.0
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // A null ActionMode from the plugin counts as declining, so the superclass creates the
        // mode instead.
        if (mInitSuccess) {
            ActionMode actionMode = mPluginActivityObject.onWindowStartingActionMode(callback, type);
            if (actionMode != null) {
                return actionMode;
            }
        }
        return super.onWindowStartingActionMode(callback, type);
    }


    // For Android 7.0
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onLocalVoiceInteractionStarted() {
        // The voice and window-mode notifications below all follow one order: the plugin object is
        // told first, then the superclass.
        if(mInitSuccess) {
            mPluginActivityObject.onLocalVoiceInteractionStarted();
        }
        super.onLocalVoiceInteractionStarted();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onLocalVoiceInteractionStopped() {
        if(mInitSuccess) {
            mPluginActivityObject.onLocalVoiceInteractionStopped();
        }
        super.onLocalVoiceInteractionStopped();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if(mInitSuccess) {
            mPluginActivityObject.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        if(mInitSuccess) {
            mPluginActivityObject.onPictureInPictureModeChanged(isInPictureInPictureMode);
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }
}
