/*
 * Gives the network operator name and the active network's type name as one string joined by
 * FIELD_SPLITER.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ai.ipu.count.IpuCount;

/**
 * SIM 卡与网络信息
 */
public class SimAndNetInfo {

	private Context context;

	private SimAndNetInfo(){}

	private static class InstanceHolder {
		private static SimAndNetInfo instance = new SimAndNetInfo();
	}

	public static SimAndNetInfo getInstance() {
		SimAndNetInfo instance = InstanceHolder.instance;
		instance.context = IpuCount.getContext();
		return instance;
	}

	/**
	 * @return 运营商###网络类型
	 */
	public String getSimAndNetInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, string concatenation turns the null into the literal text null,
		// so the result ends in ###null.
		return telephonyManager.getNetworkOperatorName() + IpuCountReport.FIELD_SPLITER
				+ (networkInfo == null ? null : networkInfo.getTypeName());
	}
}
