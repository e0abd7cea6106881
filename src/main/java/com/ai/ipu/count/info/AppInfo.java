/*
 * Reads the application's label, package name, version name and long version code from the
 * PackageManager. It joins them with IpuCountReport.FIELD_SPLITER into one report string.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ai.ipu.count.IpuCount;

/**
 * 应用信息
 */
public class AppInfo {

	private Context context;

	private AppInfo(){}

	private static class InstanceHolder {
		private static AppInfo instance = new AppInfo();
	}

	public static AppInfo getInstance() {
		// Each call takes the context from IpuCount again, so the getters use whatever context
		// IpuCount held at the latest getInstance.
		AppInfo instance = InstanceHolder.instance;
		instance.context = IpuCount.getContext();
		return instance;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppName() throws PackageManager.NameNotFoundException {
		PackageManager manager = context.getPackageManager();
		// Looking up its own package should always succeed; the checked NameNotFoundException is
		// passed up to the caller.
		return manager.getApplicationLabel(manager.getApplicationInfo(getPackageName(), 0)).toString();
	}

	/**
	 * @return 应用名###包名###版本名###版本号
	 */
	public String getAppInfo() throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
		return getAppName() + IpuCountReport.FIELD_SPLITER + getPackageName() + IpuCountReport.FIELD_SPLITER
				+ packageInfo.versionName + IpuCountReport.FIELD_SPLITER + packageInfo.getLongVersionCode();
	}
}
