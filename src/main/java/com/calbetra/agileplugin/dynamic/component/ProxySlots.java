package com.calbetra.agileplugin.dynamic.component;

/**
 * 清单中声明的代理组件槽位。一个类名只能声明一次，所以每个槽位是一个子类，
 * 按进程（宿主主进程 main、代理进程 p0）和 launchMode 分组，见 AndroidManifest.xml。
 */
public final class ProxySlots {
    private ProxySlots() {
    }

    public static class MainStandard0 extends DynamicProxyActivity {
    }

    public static class MainStandard1 extends DynamicProxyActivity {
    }

    public static class MainStandard2 extends DynamicProxyActivity {
    }

    public static class MainSingleTop extends DynamicProxyActivity {
    }

    public static class MainSingleTask extends DynamicProxyActivity {
    }

    public static class MainSingleInstance extends DynamicProxyActivity {
    }

    public static class P0Standard0 extends DynamicProxyActivity {
    }

    public static class P0Standard1 extends DynamicProxyActivity {
    }

    public static class P0Standard2 extends DynamicProxyActivity {
    }

    public static class P0SingleTop extends DynamicProxyActivity {
    }

    public static class P0SingleTask extends DynamicProxyActivity {
    }

    public static class P0SingleInstance extends DynamicProxyActivity {
    }

    public static class MainService0 extends DynamicProxyService {
    }

    public static class MainService1 extends DynamicProxyService {
    }

    public static class P0Service0 extends DynamicProxyService {
    }

    public static class P0Service1 extends DynamicProxyService {
    }

    public static class MainProvider extends DynamicProxyProvider {
    }

    public static class P0Provider extends DynamicProxyProvider {
    }
}
