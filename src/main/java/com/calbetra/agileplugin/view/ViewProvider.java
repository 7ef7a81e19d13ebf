/*
 * Holds the one global callback that makes and tears down views for an activity, so activity code
 * can get a View without knowing which view class supplies it. A host installs its callback with
 * setProvider. getProvider returns that callback, or creates a default that does nothing the first
 * time none is set. isProviderSet reports whether setProvider has ever been called.
 */
package com.calbetra.agileplugin.view;

import android.app.Activity;
import android.view.View;

/**
 * 解耦合 AgileActivity & AgileView 的方案.
 */
public class ViewProvider {

    public interface ActivityViewCallback {
        View createView(Activity activity);

        void onDestroy(Activity activity);
    }

    private static ActivityViewCallback provider;
    /**
     * Tracks an explicit setProvider call apart from provider, which getProvider may also fill
     * with the default.
     */
    private static boolean providerSet;

    /**
     * 设置自定义，真实会创建 View 的回调方法集合.
     *
     * @param provider 创建 View 的回调.
     */
    public static synchronized void setProvider(ActivityViewCallback provider) {
        ViewProvider.provider = provider;
        providerSet = true;
    }

    /**
     * 如果没有自定义 provider，获取一个默认的 ActivityViewCallback，使用时需要检查 {@link #isProviderSet()}
     *
     * @return 自定义或默认的 ActivityViewCallback.
     */
    public static synchronized ActivityViewCallback getProvider() {
        // The default is stored in provider but providerSet stays false, and its createView
        // returns null. Calling setProvider(null) sets providerSet to true, yet this branch will
        // still install the default.
        if (provider == null) {
            provider = new ActivityViewCallback() {
                @Override
                public View createView(Activity activity) {
                    return null;
                }

                @Override
                public void onDestroy(Activity activity) {

                }
            };
        }
        return provider;
    }

    public static boolean isProviderSet() {
        return providerSet;
    }
}
