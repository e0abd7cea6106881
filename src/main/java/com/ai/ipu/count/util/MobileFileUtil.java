/*
 * Resolves paths inside the app's internal files directory, using the context refreshed from
 * IpuCount on each getInstance call.
 */
package com.ai.ipu.count.util;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;

public class MobileFileUtil {

	private Context context;

	private MobileFileUtil(){}

	private static class InstanceHolder {
		private static MobileFileUtil instance = new MobileFileUtil();
	}

	public static MobileFileUtil getInstance() {
		MobileFileUtil instance = InstanceHolder.instance;
		instance.context = IpuCount.getContext();
		return instance;
	}

	/**
	 * 获取沙盒根目录
	 * @return 沙盒根目录的绝对路径
	 */
	public String getSandboxPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 获取沙盒内文件夹的绝对路径
	 * @param relativePath 沙盒内的相对路径
	 * @return 绝对路径
	 */
	public String getDirectionInSandbox(String relativePath) {
		// The relative path is joined after the sandbox root by FileUtil.connectFilePath, so
		// 'logs' resolves under the files directory.
		return FileUtil.connectFilePath(new String[]{getSandboxPath(), relativePath});
	}
}
