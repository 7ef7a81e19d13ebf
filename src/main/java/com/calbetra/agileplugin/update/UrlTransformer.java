/*
 * Lets callers rewrite an update URL and optionally name a backup host; unless overridden,
 * getBackupHost returns null.
 */
package com.calbetra.agileplugin.update;

/**
 *
 *  插件更新链接转换处理类
 */
public interface UrlTransformer {

    String transform(String originUrl);

    default String getBackupHost(String host) {
        return null;
    }

}
