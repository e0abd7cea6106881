/*
 * Holds one counted class from the configuration: its name, the monitor class to build, and the
 * method names added one at a time.
 */
package com.ai.ipu.count.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * count-config.xml 中的一个统计类: 统计的类, 监控类和需要监控的方法
 */
public class Delegate {
	private String className;
	private String aspectName;
	private List<String> methods = new ArrayList<String>();

	public Delegate(String className, String aspectName) {
		this.className = className;
		this.aspectName = aspectName;
	}

	public void addMethod(String methodName) {
		methods.add(methodName);
	}

	public String getClassName() {
		return className;
	}

	public String getAspectName() {
		return aspectName;
	}

	/**
	 * @return 排序后的方法名, IpuCountDynaProxy 用 Arrays.binarySearch 查找
	 */
	public String[] getMethodNames() {
		// Each call makes a fresh sorted array, so the list keeps its insertion order. Duplicate
		// names stay in, and binarySearch still finds them.
		String[] methodNames = methods.toArray(new String[0]);
		Arrays.sort(methodNames);
		return methodNames;
	}
}
