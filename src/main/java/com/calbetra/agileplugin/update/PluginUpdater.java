/*
 * Checks a plugin for a newer version against an update server and acts on the answer: do nothing,
 * roll back, or download, verify and register a new version. checkUpdate has the current protocol
 * build a request, sends it through Downloader's HTTP client, then has the protocol parse the
 * reply and branches on success and upgradeType; only a strictly newer version reaches
 * downloadPlugin. Every outcome goes to UpdateCallback as a PluginStatus, with errors carrying a
 * fixed code such as 101 or 103, the server's own code, or the value from verifyInstalled.
 * Protocol, update URL, global params, params provider and URL transformer are static, so they are
 * shared by all checks and replaced by their setters.
 */
package com.calbetra.agileplugin.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.download.FileDownloader;
import com.calbetra.agileplugin.download.HttpRequester;
import com.calbetra.agileplugin.download.HttpResponse2;
import com.calbetra.agileplugin.entity.PluginStatus;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.storage2.StorageUtils;
import com.calbetra.agileplugin.update.UpdateResponse.UpdateInfo2;
import com.calbetra.agileplugin.utils.HashUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdater {

    /**
     * Built-in protocol; it reads updateUrl, globalParams and paramsProvider each time it builds a
     * request, so setter changes apply from the next check.
     */
    private static UpdateProtocol protocol = new UpdateProtocol() {
        @Override
        public UpdateRequest buildRequest(Context context, PluginInstance plugin) {
            // A null context is the only case that yields null, which checkUpdate reports as error
            // 100.
            if (context == null)
                return null;
            // Falls back to the built-in endpoint when setUpdateUrl was never called or was given
            // null.
            String url = (updateUrl != null) ? updateUrl : DEFAULT_UPDATE_URL;
            UpdateRequest request = new UpdateRequest();
            request.url = url;
            request.params = new HashMap<>();
            request.params.put("code", plugin.getPluginName());
            request.params.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            request.params.put("version", plugin.getVersionCode());
            request.params.put("versionName", plugin.getVersionName());
            request.params.put("appPackageName", context.getPackageName());
            request.params.put("modelName", Build.MODEL);
            // Non-empty globalParams win outright and the provider is then not called. Both are
            // merged after the base keys, so they can overwrite entries such as version or
            // modelName.
            if (globalParams != null && !globalParams.isEmpty()) {
                request.params.putAll(globalParams);
            } else if (paramsProvider != null) {
                // The provider receives the plugin name, so it can return per-plugin values; a
                // null result adds nothing.
                HashMap<String, String> params = paramsProvider.getParams(plugin.getPluginName());
                if (params != null) {
                    request.params.putAll(params);
                }
            }
            // Put last, so format is always json even if global or provided params set it.
            request.params.put("format", "json");
            return request;
        }

        @Override
        public UpdateResponse parseResponse(String responseText) {
            // Starts as success false, errorCode 0 and an empty message, which is what the caller
            // gets if the text is not JSON at all.
            UpdateResponse response = new UpdateResponse();
            JSONObject json;
            try {
                json = new JSONObject(responseText);
                // A missing success key reads as false, and a missing code reads as 0.
                response.success = json.optBoolean("success");
                if (!response.success) {
                    response.errorMessage = json.optString("error");
                    response.errorCode = json.optInt("code");
                }
                // optString gives an empty string for a missing key, so this tests presence;
                // getJSONObject then throws if the value is not an object, and the catch returns
                // the response without updateInfo.
                if (!TextUtils.isEmpty(json.optString("upgrade"))) {
                    JSONObject upgradeObj = json.getJSONObject("upgrade");
                    UpdateInfo2 update = new UpdateInfo2();
                    update.upgradeType = upgradeObj.optInt("upgradeType");
                    update.version = upgradeObj.optLong("version");
                    // getString throws when downloadMd5 is absent, which drops the whole upgrade
                    // entry through the catch; the value is lower-cased before the equality check
                    // in downloadPlugin.
                    update.downloadMd5 = upgradeObj.getString("downloadMd5").toLowerCase();
                    update.downloadUrl = upgradeObj.optString("downloadUrl");
                    update.size = upgradeObj.optInt("size");
                    update.releaseNote = upgradeObj.optString("releaseNote");
                    update.timeStamp = upgradeObj.optInt("timeStamp");
                    update.versionName = upgradeObj.optString("versionName");
                    update.extend = upgradeObj.optString("extend");
                    // extend is itself JSON text; forceUpdate stays false when it is empty or
                    // lacks the key, and malformed text throws before updateInfo is assigned.
                    if (!TextUtils.isEmpty(update.extend)) {
                        JSONObject extendObj = new JSONObject(update.extend);
                        update.forceUpdate = extendObj.optBoolean("forceUpdate", false);
                    }
                    response.updateInfo = update;
                }
            } catch (JSONException e) {
                // Parse failures are only printed and fields set before the throw are kept, so a
                // reply with success true whose upgrade block fails to parse reaches checkUpdate
                // as already up to date.
                e.printStackTrace();
            }
            return response;
        }
    };

    /**
     * Replaces the protocol for every later check; once replaced, the built-in request building
     * above no longer runs.
     */
    public static void setProtocol(UpdateProtocol p) {
        protocol = p;
    }

    public static UpdateProtocol getProtocol() {
        return protocol;
    }

    private static final String DEFAULT_UPDATE_URL = "https://plugin-update.example/update/resource";

    private static String updateUrl;
    /**
     * When non-empty, these replace the provider's values rather than merging with them.
     */
    private static HashMap<String, String> globalParams;
    private static ExtraParamsProvider paramsProvider;


    public static void setUpdateUrl(String updateUrl) {
        PluginUpdater.updateUrl = updateUrl;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static void setGlobalParams(HashMap<String, String> params) {
        PluginUpdater.globalParams = params;
    }

    public static void setParamsProvider(ExtraParamsProvider provider) {
        PluginUpdater.paramsProvider = provider;
    }

    private static UrlTransformer urlProcessor;

    public static void setUrlProcessor(UrlTransformer processor) {
        PluginUpdater.urlProcessor = processor;
    }

    public static UrlTransformer getUrlProcessor() {
        return urlProcessor;
    }

    /**
     * 检查插件更新
     *
     * @param context    上下文
     * @param plugin     待更新的插件
     * @param updateCallback 回调
     */
    public static void checkUpdate(final Context context, final PluginInstance plugin,
                                   final UpdateCallback updateCallback) {
        // plugin must be non-null: its name is read before any check, on the error paths too.
        final String logTag = LogTagUtils.getLogTag(plugin.getPluginName());
        final UpdateRequest request = protocol.buildRequest(context, plugin);
        // Error 100 here covers any null request from the protocol; with the built-in protocol
        // that means a null context.
        if (request == null) {
            if (null != updateCallback)
                updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                        -1,
                        100,
                        new RuntimeException("can not get check update url, the global params has not init?")));
            return;
        }
        // The query string built here is only logged; the real request passes url and params
        // separately to the HTTP client. Pairs are appended as they are, in map iteration order,
        // e.g. url?code=demo&format=json.
        StringBuilder requestUrl = new StringBuilder(request.url);
        if (request.params != null) {
            Set<Map.Entry<String, String>> entries = request.params.entrySet();
            requestUrl.append("?");
            // flag is true only before the first pair, so '&' goes between pairs and never before
            // the first.
            boolean flag = true;
            for (Map.Entry<String, String> entry : entries) {
                if (!flag) {
                    requestUrl.append("&");
                }
                flag = false;
                requestUrl.append(entry.getKey());
                requestUrl.append("=");
                requestUrl.append(entry.getValue());
            }
        }
        PluginLog.e(logTag, "check update url: " + requestUrl.toString());

        // checkUpdate returns nothing; every result arrives through one of this callback's two
        // methods.
        Downloader.getHttpClient().request(request.url, request.params, new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                StringBuilder response = new StringBuilder();
                try {
                    // Reads the whole body line by line and re-adds a newline after each line, the
                    // last included; any failure while reading reports code 100 with the
                    // exception.
                    InputStreamReader in = new InputStreamReader(httpResponse.getInputStream());
                    BufferedReader br = new BufferedReader(in);
                    String out;
                    while ((out = br.readLine()) != null) {
                        response.append(out);
                        response.append("\n");
                    }
                    br.close();
                    httpResponse.release();
                } catch (Exception e) {
                    if (updateCallback != null) {
                        updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                                -1,
                                100, e));
                    }
                    return;
                }
                PluginLog.d(logTag, "update result: " + response.toString());
                // Uses whatever protocol is current when the reply arrives, so a replacement
                // protocol must handle both building and parsing.
                UpdateResponse updateResult = protocol.parseResponse(response.toString());
                //已是最新版本
                if (updateResult.success && updateResult.updateInfo == null) {
                    // Status 0 reports no change.
                    PluginLog.e(logTag, "the plugin is latest version.");
                    if (null != updateCallback) {
                        updateCallback.onSuccess(new PluginStatus(plugin.getPluginName(), 0));
                    }
                    return;
                }
                int errCode;
                String errMsg;
                if (updateResult.success) {
                    UpdateInfo2 updateInfo = updateResult.updateInfo;
                    // upgradeType 1 and 2 are rollbacks and skip the version comparison; any other
                    // value, including 0 from a missing key, is a normal upgrade.
                    if (updateInfo.upgradeType == 1) {
                        PluginLog.e(logTag, "rollback plugin version to the previous version.");
                        // Per the log, a rollback to the previous version; reported as status 2.
                        plugin.removeInstalledPlugin();
                        if (null != updateCallback) {
                            updateCallback.onSuccess(new PluginStatus(plugin.getPluginName(), 2));
                        }
                        return;

                    } else if (updateInfo.upgradeType == 2) {
                        PluginLog.e(logTag, "rollback plugin version to the base version.");
                        // Per the log, a rollback to the base version by clearing plugin data;
                        // reported as status 3.
                        plugin.clearPluginData();
                        if (null != updateCallback) {
                            updateCallback.onSuccess(new PluginStatus(plugin.getPluginName(), 3));
                        }
                        return;

                    } else {
                        PluginLog.e(logTag, "update plugin version to " + updateInfo.version + ", current version is " + plugin.getVersionCode());
                        // Only a strictly newer server version downloads: with current 12, version
                        // 13 proceeds while 12 or 11 ends in error 101. getVersionCode must hold a
                        // decimal number for parseLong.
                        if (updateInfo.version > Long.parseLong(plugin.getVersionCode())) {
                            downloadPlugin(context, updateInfo, plugin, updateCallback);
                            return;
                        } else {
                            errCode = 101;
                            errMsg = plugin.getPluginName() + " update version error: update version = " + updateInfo.version + ", currVersion = " + plugin.getVersionCode();
                        }
                    }
                } else {
                    // An unsuccessful reply passes the server's code through, or 0 if it sent
                    // none.
                    errCode = updateResult.errorCode;
                    errMsg = plugin.getPluginName() + " check update failed, error: " + updateResult.errorMessage;
                }
                // Shared error exit for 101 and server failures; every success branch has already
                // returned.
                if (null != updateCallback)
                    updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                            -1,
                            errCode,
                            new RuntimeException(errMsg)));
            }

            @Override
            public void onError(Exception e) {
                // Transport failure reported by the HTTP client, mapped to code 102.
                if (updateCallback != null) {
                    updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                            -1,
                            102, e));
                }
            }
        });
    }


    /**
     * Downloads the new version into its own version directory, checks that the file exists and
     * matches the server MD5, installs it on a copy of the plugin, verifies it and records the
     * version with VersionTagUtil, then reports status 1 with old and new versions. Failures map
     * to codes 103, 104, 105, the verifier's own code, 107 or 108.
     */
    private static void downloadPlugin(final Context context, final UpdateInfo2 updateInfo,
                                       final PluginInstance plugin, final UpdateCallback updateCallback) {
        final String logTag = LogTagUtils.getLogTag(plugin.getPluginName());
        // The server's numeric version, as a string, names both the APK path and the version
        // directory.
        final String targetVersion = String.valueOf(updateInfo.version);
        //保存文件路径
        String targetPath = PathManager.getInternal(context).getApkPath(plugin.getPluginName(), targetVersion);
        // Asks for three times the reported size: a 4,000,000-byte package needs room for
        // 12,000,000. A reply without size gives 0, so 0 is requested.
        StorageUtils.ensureSpace(plugin, updateInfo.size * 3, targetPath);
        PluginLog.e(logTag, "downloadPluginFile targetPath: " + targetPath);
        String targetFilePath = PathManager.getInternal(context).getVersionDir(plugin.getPluginName(), targetVersion);

        // The file lands in the version directory as plugin.apk; targetPath above is used only for
        // the space check and the log.
        Downloader.getFileDownloader().download(updateInfo.downloadUrl, targetFilePath, "plugin.apk", new FileDownloader.DownloadListener() {
            @Override
            public void onFinished(File file) {
                try {
                    PluginLog.e(logTag, "downloadPluginFile finish: ");
                    //如果文件不存在, 下载失败
                    if (file == null || !file.exists()) {
                        // Code 103, the same as an MD5 mismatch; the message tells them apart.
                        if (null != updateCallback)
                            updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                                    -1,
                                    103,
                                    new RuntimeException("download file: " + updateInfo.downloadUrl + " fail.")));
                        return;
                    }
                    //md5是否与服务器一致, 不一致下载失败
                    if (!HashUtils.md5OfFile(file).equals(updateInfo.downloadMd5)) {
                        // The mismatched file is removed before the error is reported.
                        file.delete();
                        if (null != updateCallback)
                            updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                                    -1,
                                    103,
                                    new RuntimeException("check md5 fail.")));
                        return;
                    }
                    // Installs on a copy, so the caller's plugin keeps its current version and
                    // name, which supply the old values in the success status.
                    PluginInstance copy = plugin.copy();
                    String errMsg = "upgrade new plugin version fail, is null?";
                    // 104 stays only if setInstalledVersion refuses the version; otherwise errCode
                    // becomes whatever verifyInstalled returns.
                    int errCode = 104;
                    if (copy.setInstalledVersion(targetVersion)) {
                        // 2 is the only result taken as usable; any other value goes to the error
                        // callback unchanged, with its own message for -203.
                        errCode = copy.verifyInstalled();
                        //检查下载的新插件是否可用
                        if (errCode == 2) {
                            //校验更新结果(保存版本号到versionTag)是成功还是失败
                            if (VersionTagUtil.appendVersion(context, copy.getPluginName(), targetVersion)) {
                                PluginLog.e(logTag, "plugin update success, target version is " + targetVersion);
                                //下载成功, 回调中返回新旧version、forceUpdate、update信息等
                                if (null != updateCallback) {
                                    // Marks the original plugin, not the copy, as having an update
                                    // waiting; old values come from plugin and new ones from copy.
                                    plugin.setUpdateAvailable(true);
                                    PluginStatus status = new PluginStatus(plugin.getPluginName(), 1);
                                    status.oldVersion = plugin.getVersionCode();
                                    status.oldVersionName = plugin.getVersionName();
                                    status.newVersion = copy.getVersionCode();
                                    status.newVersionName = copy.getVersionName();
                                    status.releaseNote = updateInfo.releaseNote;
                                    status.forceUpdate = updateInfo.forceUpdate;
                                    updateCallback.onSuccess(status);
                                }
                                return;
                            } else {
                                // The file verified but its version could not be recorded, so code
                                // 105.
                                errMsg = "set new plugin version fail.";
                                errCode = 105;
                            }
                        } else {
                            //准备插件文件失败
                            errMsg = "prepare plugin fail.";
                            if (errCode == -203) {
                                //校验新下载的插件包签名/版本号失败
                                errMsg = "the plugin apk invalid or the plugin update version code is not same to the package info.";
                            }
                        }
                    }
                    //失败回调, 通过errCode控制
                    if (null != updateCallback)
                        updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                                -1,
                                errCode,
                                new RuntimeException(errMsg)));
                } catch (Exception e) {
                    // Any exception in the steps above, such as from hashing or installing,
                    // becomes code 107.
                    if (updateCallback != null) {
                        updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                                -1,
                                107, e));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures reported by the file downloader become code 108.
                if (updateCallback != null) {
                    updateCallback.onError(new PluginStatus(plugin.getPluginName(),
                            -1,
                            108, e));
                }
            }
        });
    }
}
