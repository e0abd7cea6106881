/*
 * Wraps calls on a proxy so that an advice object's beforeAdvice, afterReturnAdvice,
 * afterThrowAdvice and afterAdvice hooks run around the superclass implementation reached via
 * ProxyBuilder.callSuper. Hooks fire only for method names listed in the configured array. They
 * are looked up reflectively on the advice's class or its superclasses and cached in a static map.
 * The order is: before, the real call, then return or throw, and afterAdvice last in both cases.
 */
package com.ai.ipu.count.proxy;

import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * IPU-Count 动态代理类，在被代理方法执行前后调用监控对象的通知方法
 */
public class IpuCountDynaProxy implements InvocationHandler {
	protected final String TAG = getClass().getSimpleName();

	public IpuCountDynaProxy(Object advice, String[] methodName) {
		mAdvice = advice;
		mMethodName = methodName;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Must be set before filterMethod runs, because its log message reads the proxy's class
		// name from this field.
		mDelegate = proxy;
		
		boolean isExecuteMethod = filterMethod(method);
		Object result = null;
		
		Class<? extends Object> clazz = null;
		if(mAdvice != null)
			clazz = mAdvice.getClass();
		
		try {
			// 前置通知
			if(clazz != null && isExecuteMethod){
				Method beforeAdvice = getMethod(clazz,"beforeAdvice",Method.class,Object[].class);
				beforeAdvice.invoke(mAdvice, method,args);
			}
			
			// 调用方法
			result = ProxyBuilder.callSuper(proxy, method, args);
			// 方法结束通知
			if(clazz != null && isExecuteMethod){
				Method afterReturnAdvice = getMethod(clazz,"afterReturnAdvice",Method.class, Object[].class);
				afterReturnAdvice.invoke(mAdvice,method,args);
			}
		} catch (Throwable e) {
			// 异常通知
			if (e.getCause() != null) {
				// One level of cause is unwrapped, and that cause, not the caught throwable, is
				// what the monitor sees and what is rethrown.
				e = e.getCause();
			}
			// 监控的异常通知只接收Exception, Error直接抛出
			if(clazz != null && isExecuteMethod && e instanceof Exception){
				Method afterThrowAdvice = getMethod(clazz,"afterThrowAdvice",Method.class, Object[].class, Exception.class);
				afterThrowAdvice.invoke(mAdvice,method,args,e);
			}
			throw e;
		} finally {
			// 后置通知
			if(clazz != null && isExecuteMethod){
				Method afterAdvice = getMethod(clazz,"afterAdvice",Method.class, Object[].class);
				afterAdvice.invoke(mAdvice,method,args);
			}
		}
		return result;
	}
	
	private boolean filterMethod(Method method) {
		// 没有配置需要监控的方法时直接返回false，不再继续执行
		if(mMethodName == null || mMethodName.length == 0) {
			if(IpuCount.isLoggingEnable()) Log.e(TAG, "Can't find the method of \""+method.getName()+"\" in class >> "+ mDelegate.getClass().getCanonicalName()+" ,please check your configuration in count-config.xml.");
			return false;
		}
		// 继续匹配
		String currMethod = method.getName();
		// binarySearch needs the configured names sorted in ascending order; an unsorted array can
		// miss a listed name.
		int exist = Arrays.binarySearch(mMethodName, currMethod);
		return exist >= 0;
	}
	
	private Method getMethod(Class<? extends Object> clazz,String methodName,Class<?>... parameterTypes) {
		// A method found on a superclass is cached under the subclass's key, so later lookups skip
		// the walk.
		String mKey = clazz.getCanonicalName() + methodName;
		Method method = cacheMethods.get(mKey);
		if (method == null) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				// 没有父类时无需继续查找
				if(clazz.getSuperclass() == null) return null;
				method = getMethod(clazz.getSuperclass(), methodName, parameterTypes);
			}
			cacheMethods.put(mKey, method);
		}
		return method;
	}
	
	/**
	 * The cache is static, so it is shared by every proxy instance, on every thread.
	 */
	private static Map<String,Method> cacheMethods = Collections.synchronizedMap(new HashMap<String,Method>(3));
	
	private Object mAdvice;
	private String[] mMethodName;
	private Object mDelegate;
}
