package com.calbetra.agileplugin;

import android.view.View;

/**
 * 代理界面等待插件加载时显示的视图
 */
public interface LoadingViewProvider {
    View createLoadingView(String pluginName);
}
