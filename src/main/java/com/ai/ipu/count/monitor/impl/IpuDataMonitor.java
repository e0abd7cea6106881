/*
 * Times proxied calls and reports each one through IpuCount.sendData. The proxy calls beforeAdvice
 * first, which stores a start time under the method's name. afterReturnAdvice or afterThrowAdvice
 * then reads that time back, computes whole seconds and reports the two leading JSONArray entries.
 * It sends status 1 on a normal return, and 0 with the exception on failure.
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
 * @Description: 统计数据调用的次数和时长
 */
public class IpuDataMonitor extends AbstractIpuCountMonitor {
    /**
     * 监听前置通知
     */
    @Override
    public void beforeAdvice(Method method, Object[] args) {
        startTimeMap.put(method.getName(), System.currentTimeMillis());
    }

    /**
     * 监听方法的正常返回
     */
    @Override
    public void afterReturnAdvice(Method method, Object[] args) {
        long startTime = startTimeMap.get(method.getName());
        endTime = System.currentTimeMillis();
        // Integer division drops the remainder, so a call of 2500 ms is reported as 2 seconds and
        // one under 1000 ms as 0.
        duration = (endTime - startTime) / 1000;
        // Only a call whose sole argument is a JSONArray is reported; other calls are timed but
        // not sent.
        if (args.length == 1 && args[0] instanceof JSONArray) {
            try {
                JSONArray arr = (JSONArray) args[0];
                IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),1,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 执行后置通知
     */
    @Override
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
                IpuCount.sendData(startTime, duration, arr.get(0).toString(), arr.get(1).toString(),0,e);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
    private Map<String, Long> startTimeMap = new HashMap<String, Long>();
    private long endTime;
    private long duration;

    public IpuDataMonitor(Activity context) {
        super(context);
    }

}
