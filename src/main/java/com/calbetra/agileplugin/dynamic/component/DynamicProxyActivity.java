/*
 * Stands in on the host side for a plugin activity. It reads the plugin name and the real activity
 * name from its launch intent, then lets the base proxy class run the plugin activity. onCreate
 * swaps in the wrapped real intent, recreate swaps the outer intent back, and onDestroy reports
 * this proxy to the dynamic proxy manager.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.R;
import com.calbetra.agileplugin.LoadingViewProvider;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;
import com.calbetra.agileplugin.proxy.PluginProxyActivity;
import com.calbetra.agileplugin.utils.ProcessUtils;

/**
 * 动态代理方式的代理Activity
 *
 */
@SuppressWarnings("ALL")
public class DynamicProxyActivity extends PluginProxyActivity {
    //真实的activity名称
    private String mActivityName;
    //插件名称
    private String mPluginName;
    //外部传入的Intent
    private Intent mProxyIntent;

    /**
     * The names must be read from the outer intent here, before setIntent replaces it, because
     * afterwards getIntent returns the real intent instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //获取Intent
        mProxyIntent = super.getIntent();
        //从intent获取真实的activity名称
        mActivityName = mProxyIntent.getStringExtra("agile_component_name");
        //从intent获取plugin名称
        mPluginName = mProxyIntent.getStringExtra("agile_plugin_name");

        // If the plugin is not ready, the outer intent stays in place, so the base onCreate still
        // sees the proxy extras.
        if (isPluginReady()) {
            //插件准备就绪，则设置Intent为真实的Intent
            Intent realIntent = mProxyIntent.getParcelableExtra("agile_real_intent");
            setIntent(realIntent);
        }

        //执行onCreate生命周期
        super.onCreate(savedInstanceState);
    }

    @Override
    public void recreate() {
        // The intent was only replaced after a successful init, so restoring mProxyIntent here
        // lets getIntent once more return the intent that carries the plugin and activity names.
        if (mInitSuccess) {
            //插件初始化成功，则设置Intent为外部传入的Intent
            setIntent(mProxyIntent);
        }

        super.recreate();
    }

    @Override
    public void showLoadingView() {
        //设置代理界面布局
        setContentView(R.layout.agileplugin_activity_dynamic_proxy);

        //往代理界面中添加占位View
        ViewGroup parent = (ViewGroup)findViewById(R.id.parent);
        // Any failure while creating or adding the 1x1 invisible SurfaceView is printed and
        // ignored, so the loading view below is still set up.
        try {
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.setVisibility(View.INVISIBLE);
            parent.addView(surfaceView, 1, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //获取插件加载状态视图组件提供者
        LoadingViewProvider viewProvider = AgilePluginManager.instance().getLoadingViewProvider();
        if (viewProvider != null) {
            //创建插件加载状态视图，不为空则进行显示
            View loadingView = viewProvider.createLoadingView(getPluginName());
            // The hint view is hidden only when the provider returns a view, and that view is
            // inserted as the parent's first child.
            if (loadingView != null) {
                findViewById(R.id.hint).setVisibility(View.GONE);
                //添加到代理界面中
                parent.addView(loadingView, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The names passed here are the ones read from the outer intent in onCreate, so they are
        // null if those extras were absent.
        super.onDestroy();

        //注册到动态代理管理者中
        DynamicProxyManager2.getInstance().registerProxy(mPluginName, mActivityName, ProcessUtils.getProcessName(this), this.getActivityInfo().launchMode);
    }

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getActivityName() {
        return mActivityName;
    }
}
