/*
 * Answers device questions for reports: whether a network is connected, and a per-install
 * identifier kept in the app's private SharedPreferences. It also builds field strings from Build,
 * and getDeviceInfo extends those crash fields with the screen size in pixels. Like the other info
 * singletons, it gets its context from IpuCount on every getInstance.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ai.ipu.count.IpuCount;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

	private Context context;

	private DeviceInfo(){}

	private static class InstanceHolder {
		private static DeviceInfo instance = new DeviceInfo();
	}

	public static DeviceInfo getInstance() {
		DeviceInfo instance = InstanceHolder.instance;
		instance.context = IpuCount.getContext();
		return instance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A null active network, meaning no connection, counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return 首次调用时生成并保存在应用内的设备标识, 之后不变
	 */
	public String getUUID() {
		SharedPreferences preferences = context.getSharedPreferences("IpuCount", Context.MODE_PRIVATE);
		String uuid = preferences.getString("UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so later calls read this same identifier back instead
			// of making a new one.
			preferences.edit().putString("UUID", uuid).commit();
		}
		return uuid;
	}

	/**
	 * @return 厂商###型号###系统版本
	 */
	public String getCrashData() {
		return Build.MANUFACTURER + IpuCountReport.FIELD_SPLITER + Build.MODEL + IpuCountReport.FIELD_SPLITER + Build.VERSION.RELEASE;
	}

	/**
	 * @return 厂商###型号###系统版本###屏幕宽*高
	 */
	public String getDeviceInfo() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a 1080 by 2340 pixel display adds ###1080*2340 after the manufacturer,
		// model and release fields.
		return getCrashData() + IpuCountReport.FIELD_SPLITER + metrics.widthPixels + "*" + metrics.heightPixels;
	}
}
