/*
 * Snapshot of installed non-system packages, taken in the constructor through PackageManager, with
 * each package reduced to a DeviceApp. Gson converts the snapshot to and from JSON.
 */
package com.lordalia.analysis.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationModel {
    
    public ArrayList<DeviceApp> user_apps;// User applications
    public ArrayList<DeviceApp> sys_apps;// System applications

    public ApplicationModel(Context ctx) {
	this.user_apps = new ArrayList<DeviceApp>();
	this.sys_apps = new ArrayList<DeviceApp>();

	PackageManager pm = ctx.getPackageManager();
	List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
	for (PackageInfo app : apps) {
	    if (app == null)
		continue;
	    // Any package with the FLAG_SYSTEM bit set is skipped; only the others are added to
	    // user_apps.
	    if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
		//ignore
	    } else {
		this.user_apps.add(new DeviceApp(app, pm));
	    }
	}
    }

    public static ApplicationModel getInstanceFromJson(String json) {
	Gson g = new Gson();
	return g.fromJson(json, ApplicationModel.class);
    }

    public final String toJson() {
	Gson gson = new Gson();
	// Every space is removed, including those inside values, so an app_name of "My App" is emitted
	// as "MyApp".
	return gson.toJson(this).replace(" ", "");
    }

    @Override
    public String toString() {
	return toJson();
    }

    public static final class DeviceApp {
	public String package_name;
	public String version_name;// Version name
	public int version_code;// Version code
	public String app_name;// Application Name
	public long file_size;// Package Size
	public long installed_date;// Installation date

	public DeviceApp(PackageInfo info, PackageManager pm) {
	    this.package_name = info.packageName;
	    this.version_name = info.versionName;
	    this.version_code = info.versionCode;
	    this.app_name = info.applicationInfo.loadLabel(pm).toString();
	    // Size in bytes and last-modified milliseconds of the APK at sourceDir; File reports 0 for
	    // both if that path is missing.
	    this.file_size = new File(info.applicationInfo.sourceDir).length();
	    this.installed_date = new File(info.applicationInfo.sourceDir).lastModified();
	}
    }
}
