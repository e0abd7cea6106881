/*
 * Times proxied calls and reports them through IpuCount.sendPlugin, passing the first argument's
 * string form. Start times are kept per method name between beforeAdvice and the return or throw
 * callback. Status 1 means a normal return, and 0 a thrown exception.
 */
package com.ai.ipu.count.monitor.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.AbstractIpuCountMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计插件的调用次数和使用时长
 */
public class IpuPluginMonitor extends AbstractIpuCountMonitor {
    private Map<String, Long> startTimeMap = new HashMap<String, Long>();
    private long endTime;
    private long duration;

    @Override
    public void beforeAdvice(Method method, Object[] args) {
        startTimeMap.put(method.getName(), System.currentTimeMillis());
    }

    @Override
    public void afterReturnAdvice(Method method, Object[] args) {
        long startTime = startTimeMap.get(method.getName());
        endTime = System.currentTimeMillis();
        // Elapsed milliseconds are cut to whole seconds, so 3400 ms becomes 3.
        duration = (endTime - startTime) / 1000;
        try {
            // Unlike the data and page monitors, the argument is not type-checked, and only
            // NameNotFoundException from sendPlugin is caught here.
            IpuCount.sendPlugin(startTime, duration, args[0].toString(),1,null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterAdvice(Method method, Object[] args) {

    }

    @Override
    public void afterThrowAdvice(Method method, Object[] args, Exception e) {
        long startTime = startTimeMap.get(method.getName());
        endTime = System.currentTimeMillis();
        duration = (endTime - startTime) / 1000;
        try {
            IpuCount.sendPlugin(startTime, duration, args[0].toString(),0,e);
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }
    }

    public IpuPluginMonitor(Activity context) {
        super(context);
    }

}
