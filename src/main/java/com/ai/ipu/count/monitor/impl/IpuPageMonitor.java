/*
 * Times proxied calls and reports each one through IpuCount.sendPage, with the same flow as the
 * data monitor. The start time is stored by method name before the call and read back when the
 * call returns or throws. Status 1 marks a normal return, and 0 marks a thrown exception, which is
 * passed along.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description: 统计页面打开次数和时长
 */
public class IpuPageMonitor  extends AbstractIpuCountMonitor {
	
	/**
	 * 监听前置通知
	 */
	public void beforeAdvice(Method method, Object[] args) {
		startTimeMap.put(method.getName(), System.currentTimeMillis());
	}

	/**
	 * 监听方法的正常返回
	 */
	public void afterReturnAdvice(Method method, Object[] args) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		// Whole seconds only: 1999 ms elapsed gives 1.
		duration = (endTime - startTime) / 1000;
		// The JSONArray's first two entries are sent as strings; a missing entry makes get throw,
		// which the catch prints instead of reporting.
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),1,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 执行后置通知
	 */
	public void afterAdvice(Method method, Object[] args) {
	}

	/**
	 * 异常通知
	 */
	@Override
	public void afterThrowAdvice(Method method, Object[] args, Exception e) {
		long startTime = startTimeMap.get(method.getName());
		endTime = System.currentTimeMillis();
		duration = (endTime - startTime) / 1000;
		if (args.length == 1 && args[0] instanceof JSONArray) {
			try {
				JSONArray arr = (JSONArray) args[0];
				IpuCount.sendPage(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),0,e);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();
	private long endTime;
	private long duration;

	public IpuPageMonitor(Activity context) {
		super(context);
	}
}
