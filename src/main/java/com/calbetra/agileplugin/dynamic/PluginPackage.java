/*
 * Holds one loaded plugin's metadata and answers component lookups for it. The constructor indexes
 * the activities, services, providers and receivers from its PackageInfo by class name and builds
 * an ordered process list; parseManifest must then run to fill in intent filters and the
 * action-to-receiver index via ManifestParser. Lookups resolve an Intent either by explicit
 * component class name or by matching the stored filters.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.parser.xml.BinaryXmlParser;
import com.calbetra.agileplugin.utils.IoUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.utils.ZipUtils2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginPackage {
  /**
   * Replaced in the constructor by a tag built from the plugin id.
   */
  private String TAG = "APlugin";

  public String pluginId;
  public String apkPath;
  public Application application;
  public PackageInfo packageInfo;
  public boolean debuggable;
  /**
   * Keyed by ComponentInfo.name; the records start without filters until parseManifest runs.
   */
  private Map<String, ReceiverRecord> activityMap = new HashMap<>();
  private Map<String, ReceiverRecord> serviceMap = new HashMap<>();
  private Map<String, ReceiverRecord> providerMap = new HashMap<>();
  private Map<String, ReceiverRecord> receiverMap = new HashMap<>();

  /**
   * Filled only through addReceiverAction during parseManifest, so it stays empty before that
   * call.
   */
  private Map<String, List<ReceiverRecord>> receiversByAction = new HashMap<>();

  /**
   * Index 0 is the default process; the other distinct names follow in sorted order.
   */
  private List<String> processNames = new ArrayList<>();

  public PluginPackage(Application application, String apkPath, String pluginId, boolean debuggable, PackageInfo packageInfo) {
    this.application = application;
    this.apkPath = apkPath;
    this.pluginId = pluginId;
    this.debuggable = debuggable;
    this.packageInfo = packageInfo;
    TAG = LogTagUtils.makeTag(pluginId);
    registerComponents(packageInfo.activities, activityMap);
    registerComponents(packageInfo.services, serviceMap);
    registerComponents(packageInfo.providers, providerMap);
    registerComponents(packageInfo.receivers, receiverMap);
    // Sorting happens before the default is inserted, so it stays first: for package a.b with
    // components in a.b:z and a.b:y, the list becomes [a.b, a.b:y, a.b:z].
    Collections.sort(processNames);
    String defaultProcess = packageInfo.applicationInfo.processName != null ? packageInfo.applicationInfo.processName : packageInfo.packageName;
    processNames.add(0, defaultProcess);
  }

  /**
   * A null array leaves the map empty; a repeated class name replaces the earlier record. A
   * process name is collected only when it is non-empty and differs from the component's package
   * name.
   */
  private void registerComponents(ComponentInfo[] componentInfos, Map<String, ReceiverRecord> records) {
    if (componentInfos != null) {
      for (ComponentInfo info : componentInfos) {
        ReceiverRecord record = new ReceiverRecord(this, info);
        records.put(info.name, record);
        if (!TextUtils.isEmpty(info.processName) && !info.processName.equals(info.packageName)) {
          if (!processNames.contains(info.processName)) {
            processNames.add(info.processName);
          }
        }
      }
    }
  }

  /**
   * Tries the manifest through the plugin's AssetManager first; if no application tag is found
   * there, it reads the manifest entry straight out of the apk file, and it throws only when both
   * attempts fail.
   */
  public void parseManifest() throws Exception {
    AssetManager am = application.getPackageManager().getResourcesForApplication(packageInfo.applicationInfo).getAssets();
    XmlResourceParser parser = am.openXmlResourceParser("AndroidManifest.xml");
    boolean ret = ManifestParser.parseManifest(parser, this);
    parser.close();
    if (ret) return;

    // Fall back to reading the binary manifest straight from the apk
    BinaryXmlParser binaryXmlParser = new BinaryXmlParser();
    InputStream inputStream = ZipUtils2.openEntryStream(new File(apkPath), MANIFEST_FILE_NAME);
    binaryXmlParser.open(inputStream);
    ret = ManifestParser.parseManifest(binaryXmlParser, this);
    binaryXmlParser.close();
    IoUtils.close(inputStream);
    if (!ret) {
      throw new RuntimeException("parser manifest fail.");
    }
  }

  private static final String MANIFEST_FILE_NAME = "AndroidManifest.xml";

  /**
   * An empty action is logged but still used as a key, so the record remains indexed under it.
   */
  public void addReceiverAction(String action, ReceiverRecord record) {
    if (TextUtils.isEmpty(action)) {
      PluginLog.e(TAG, "put receiver action is null, receiver: " + record.componentInfo.name);
    }
    List<ReceiverRecord> list = receiversByAction.get(action);
    if (list == null) {
      list = new ArrayList<>(1);
      receiversByAction.put(action, list);
    }
    list.add(record);
  }

  /**
   * Returns null, not an empty list, when no receiver declared the action.
   */
  public List<ReceiverRecord> getReceiversForAction(String action) {
    return receiversByAction.get(action);
  }

  /**
   * Returns the first matching position, and 0 for an unknown name, so unknown processes map to
   * the default one.
   */
  public int getProcessIndex(String processName) {
    for (int i = 0; i < processNames.size(); i++) {
      if (processNames.get(i).equals(processName)) return i;
    }
    return 0;
  }

  public ReceiverRecord getActivity(String className) {
    return activityMap.get(className);
  }

  public ReceiverRecord getService(String className) {
    return serviceMap.get(className);
  }

  public ReceiverRecord getReceiver(String className) {
    return receiverMap.get(className);
  }

  public ReceiverRecord findActivity(Intent intent, Context context) {
    return findComponent(intent, context, activityMap);
  }

  public ReceiverRecord findService(Intent intent, Context context) {
    return findComponent(intent, context, serviceMap);
  }

  /**
   * Linear scan with an exact string match on ProviderInfo.authority, then a class-name lookup in
   * providerMap.
   */
  public ReceiverRecord findProviderByAuthority(String authority) {
    if (packageInfo.providers == null) {
      return null;
    }
    for (ProviderInfo info : packageInfo.providers) {
      if (info.authority.equals(authority)) {
        return providerMap.get(info.name);
      }
    }
    return null;
  }

  private ReceiverRecord findComponent(Intent intent, Context context, Map<String, ReceiverRecord> map) {
    ComponentName componentName = intent.getComponent();
    // The selector is consulted only when the intent itself names no component.
    if (componentName == null && intent.getSelector() != null) {
      intent = intent.getSelector();
      componentName = intent.getComponent();
    }
    if (componentName != null) {
      // The component must belong to the plugin's package or the host application's package; any
      // other package gives null even when the class name exists here.
      if (componentName.getPackageName().equals(packageInfo.packageName) || componentName.getPackageName().equals(application.getPackageName())) {
        return map.get(componentName.getClassName());
      }
    } else {
      // Returns the first record in HashMap iteration order whose filters match, so when several
      // components match, which one is returned is not defined.
      for (Map.Entry<String, ReceiverRecord> entry : map.entrySet()) {
        ReceiverRecord record = entry.getValue();
        List<IntentFilter> filters = record.filters;
        if (IntentMatcherHelper.matchesAnyFilter(context, intent, filters)) {
          return record;
        }
      }
    }
    return null;
  }
}
