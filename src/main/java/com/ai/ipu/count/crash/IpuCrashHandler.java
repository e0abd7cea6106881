/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * that was there before. On a crash it writes the stack trace to a timestamped file in the sandbox
 * and sends a crash report naming that file. It then waits SEND_WAIT so the send can go out, and
 * passes the same thread and exception on to the remembered handler.
 */
package com.ai.ipu.count.crash;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.MobileFileUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理: 保存异常堆栈, 发送异常日志, 再交给原来的处理器
 */
public class IpuCrashHandler implements Thread.UncaughtExceptionHandler {
	/** 日志发送的等待时间, 毫秒 */
	private static final long SEND_WAIT = 2000;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private IpuCrashHandler(){}

	private static class InstanceHolder {
		private static IpuCrashHandler instance = new IpuCrashHandler();
	}

	public static IpuCrashHandler getInstance() {
		return InstanceHolder.instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This guards a repeated init: without it the handler would store itself in defaultHandler
		// and call itself without end on a crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter stackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(stackTrace));
			// 异常文件放在 IpuCount 目录之外, 该目录下的文件都会作为日志重发
			String crashFile = MobileFileUtil.getInstance().getDirectionInSandbox("crash-" + IpuCount.formatTime(IpuCount.currentTime()) + ".log");
			FileUtil.writeFile(stackTrace.toString(), crashFile);
			IpuCount.sendCrash(ex, crashFile);
			Thread.sleep(SEND_WAIT);
		} catch (Exception e) {
			// A failure while saving or sending is only printed, so the earlier handler below
			// still gets the exception.
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
