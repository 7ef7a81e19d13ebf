/*
 * Gives plugins one entry point, keyed by name, into the runtime's ContentResolver support. call
 * picks an operation by its name and casts the loose argument array to typed parameters. The one
 * operation handled passes a package name and a Uri on to the AgilePluginManager singleton for
 * conversion. An empty name, an unmatched name or a wrong argument count gives null.
 */
package com.calbetra.agileplugin.resolver;

import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;

/**
 * 所有runtime暴露给plugin的ContentResolver相关的方法在这个类中定义，目前支持的api有:<br>
 * 1.插件对宿主ContentResolver进行封装后，在对应的contentProvider的content Uri在宿主与插件之间的相互转换.
 * For                              {@link com.calbetra.agileplugin.AgilePluginManager#contentResolverUriConvert}
 */
public class ResolverBridge {
    private final static String UNKONWN_METHOD = "";

    /**
     * 根据调用参数方法名以及参数列表，调用不同方法得到返回值.
     *
     * @param methodName bridge暴露的方法名
     * @param args       方法的参数列表
     */
    public Object call(String methodName, Object... args) {
        // A null or empty name returns null before the switch, which would throw a
        // NullPointerException when switching on a null String.
        if (TextUtils.isEmpty(methodName)) return null;

        switch (methodName) {
            case "content_resolver_uri_convert":
                if (args.length == 2) {
                    // args[0] must be a String and args[1] a Uri; any other types throw
                    // ClassCastException here instead of returning null.
                    return contentResolverUriConvert((String) args[0], (Uri) args[1]);
                }
                break;
            case UNKONWN_METHOD:
                break;
        }

        return null;
    }

    /**
     * 根据ContentResovler的调用uri，得到真正的uri
     */
    private Uri contentResolverUriConvert(String pkgName, Uri uri) {
        return AgilePluginManager.instance().contentResolverUriConvert(pkgName, uri);
    }
}
