/*
 * Base class for the monitors that IpuCountDynaProxy notifies around proxied calls. Subclasses
 * must keep a public constructor taking an Activity, because callers build them with
 * getConstructor(Activity.class).
 */
package com.ai.ipu.count.monitor;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * 监控类的父类, IpuCountDynaProxy 在被代理方法执行前后调用这些通知方法
 */
public abstract class AbstractIpuCountMonitor {
    protected Activity context;

    public AbstractIpuCountMonitor(Activity context) {
        this.context = context;
    }

    /** 前置通知 */
    public abstract void beforeAdvice(Method method, Object[] args);

    /** 方法正常返回通知 */
    public abstract void afterReturnAdvice(Method method, Object[] args);

    /** 后置通知 */
    public abstract void afterAdvice(Method method, Object[] args);

    /** 异常通知 */
    public abstract void afterThrowAdvice(Method method, Object[] args, Exception e);
}
