/*
 * Formats the text records that IpuCount sends and caches, with one builder per report type. Every
 * record starts with the numeric ReportType, the cached log key and the current time, joined by
 * ### (FIELD_SPLITER). The remaining fields depend on the type. ReportType also maps type numbers
 * to cache file names and lists the cache directory that IpuCount replays.
 */
package com.ai.ipu.count.info;

import android.content.pm.PackageManager;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;

import java.io.File;
import java.io.IOException;

public class IpuCountReport {
	/**
	 * Built once by getLogKey and reused for every record.
	 */
	private static String  logKey = null;
	
	/**
	 * Type numbers written as the first field of each record; getReportFileName turns them into
	 * cache file names.
	 */
	public static class ReportType {
		/** 操作 */
	    public static final int oper = 0;
	    /** 插件 */
	    public static final int plugin = 1;
	    /** 页面 */
	    public static final int page = 2;
	    /** 数据请求 */
	    public static final int data = 3;
	    /** 应用异常 */
	    public static final int crash = 4;
	    /** 应用基本信息 */
	    public static final int device = 5;
	    /** 自定义请求 */
	    public static final int custom = 6;  
	    
	    /**
		 * 获取指定目录下所有文件
		 * @return
		 * @throws IOException 
		 */
		public static String[] getLogFiles() throws IOException{
			// Returns bare file names in the sandbox IpuCount directory, not paths. File.list
			// gives null when that path is not a readable directory, which sendAllCaches checks
			// for.
			String fileName = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount");
			
			File contentFile = FileUtil.getFile(fileName);
			String[] fileList = contentFile.list();
			
			return fileList;
		}
		
		/**
		 * Unmatched types, including custom (6), fall back to COUNT_LOG.
		 */
		public static String getReportFileName(int reportType){
			String fileName = "COUNT_LOG";
			
			switch(reportType){
				case oper: fileName = "OPERATION_LOG";break;
				case plugin: fileName = "PLUGIN_COUNT_LOG";break;
				case page: fileName = "PAGE_COUNT_LOG";break;
				case data: fileName = "DATA_COUNT_LOG";break;
				case crash: fileName = "CRASH_COUNT_LOG";break;
				case device: fileName = "DEVICE_COUNT_LOG";break;
				default: break;
			}
			
			return fileName;
		}
	}
	
	/**
	 * The parts are joined with $$$ rather than ###, so the key stays one field when a record is
	 * split on ###. The device, app and package lookups run only until the key is cached.
	 */
	public static String getLogKey() throws PackageManager.NameNotFoundException {
		if(logKey == null){
			String UUID = DeviceInfo.getInstance().getUUID();
	        String packageName = AppInfo.getInstance().getPackageName();
	        String appName = AppInfo.getInstance().getAppName();
	        logKey = UUID + "$$$" + appName + "$$$" + packageName;
		}
		
		return logKey;
	}

	/**
	 * Device record: 5, key, time, the four static sections, then content with its own separator.
	 * A null content is omitted along with that separator, so the record ends with the location
	 * section followed by ###.
	 */
	public static String getGeneralInfo(String content) throws PackageManager.NameNotFoundException{	
        String staticStr = getStaticInfo();

        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.device).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(staticStr).append(FIELD_SPLITER);
        if(content != null) {
            sendStr.append(content).append(FIELD_SPLITER);
        }

        return sendStr.toString();
    }

    /**
     * Plugin record fields: 1, key, now, start time, duration, class, a fixed literal, status,
     * then exception class, top-frame class and top-frame method, each followed by ###. With a
     * null exception the last three fields read null, since StringBuilder appends a null String as
     * that text, e.g. 1###key###now###start###250###Foo###lit###0###null###null###null###.
     */
    public static String getPluginInfo(long startTime, long responseTime, String clazz, int status,
                                         Exception exception) throws PackageManager.NameNotFoundException{
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.plugin).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(startTime)).append(FIELD_SPLITER);
        sendStr.append(responseTime).append(FIELD_SPLITER);
        sendStr.append(clazz).append(FIELD_SPLITER);
        sendStr.append("\u65e0").append(FIELD_SPLITER);
        sendStr.append(status).append(FIELD_SPLITER);

        // getClass().toString() yields the class name prefixed by "class ". The first stack frame
        // is indexed directly, so a non-null exception must carry at least one frame.
        String exceptionClass = exception == null ? null : exception.getClass().toString();
        String StackTraceClass = exception == null ? null : exception.getStackTrace()[0].getClassName();
        String StackTraceMethod = exception == null ? null : exception.getStackTrace()[0].getMethodName();

        sendStr.append(exceptionClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceMethod).append(FIELD_SPLITER);

        return sendStr.toString();
    }

    /**
     * Data-request record: same layout as the plugin record but with type number 3 and the request
     * params inserted after the invoker name, which adds one field.
     */
    public static String gettDataRequestInfo(long startTime, long responseTime, String invokerName,
                                        String params, int status, Exception exception) throws PackageManager.NameNotFoundException{
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.data).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(startTime)).append(FIELD_SPLITER);
        sendStr.append(responseTime).append(FIELD_SPLITER);
        sendStr.append(invokerName).append(FIELD_SPLITER);
        sendStr.append(params).append(FIELD_SPLITER);
        sendStr.append("\u65e0").append(FIELD_SPLITER);
        sendStr.append(status).append(FIELD_SPLITER);

        String exceptionClass = exception == null ? null : exception.getClass().toString();
        String StackTraceClass = exception == null ? null : exception.getStackTrace()[0].getClassName();
        String StackTraceMethod = exception == null ? null : exception.getStackTrace()[0].getMethodName();

        sendStr.append(exceptionClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceMethod).append(FIELD_SPLITER);
        return sendStr.toString();
    }

    /**
     * Page record: same layout as the data-request record but with type number 2 and the page name
     * in the invoker position.
     */
    public static String getPageInfo(long startTime, long responseTime, String pageName,
               String params, int status, Exception exception) throws PackageManager.NameNotFoundException{
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.page).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(startTime)).append(FIELD_SPLITER);
        sendStr.append(responseTime).append(FIELD_SPLITER);
        sendStr.append(pageName).append(FIELD_SPLITER);
        sendStr.append(params).append(FIELD_SPLITER);
        sendStr.append("\u65e0").append(FIELD_SPLITER);
        sendStr.append(status).append(FIELD_SPLITER);

        String exceptionClass = exception == null ? null : exception.getClass().toString();
        String StackTraceClass = exception == null ? null : exception.getStackTrace()[0].getClassName();
        String StackTraceMethod = exception == null ? null : exception.getStackTrace()[0].getMethodName();
        sendStr.append(exceptionClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceMethod).append(FIELD_SPLITER);

        return sendStr.toString();
    }

    /**
     * Crash record: 4, key, now, the device crash data, exception class, top-frame class,
     * top-frame method and message, then the crash file name last with no trailing ###. A null ex
     * writes null for all four exception fields.
     */
    public static String getCrashInfo(Throwable ex, String crashFile) throws PackageManager.NameNotFoundException {
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.crash).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(DeviceInfo.getInstance().getCrashData()).append(FIELD_SPLITER);

        String exceptionClass = ex == null ? null : ex.getClass().toString();
        String StackTraceClass = ex == null ? null : ex.getStackTrace()[0].getClassName();        
        String StackTraceMethod = ex == null ? null : ex.getStackTrace()[0].getMethodName();
        String Message = ex == null ? null : ex.getMessage();
        sendStr.append(exceptionClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceMethod).append(FIELD_SPLITER);
        sendStr.append(Message).append(FIELD_SPLITER);

        sendStr.append(crashFile);

        return sendStr.toString();
    }

    /**
     * Operation record: 0, key, now, type, name, status, the three exception fields, then the
     * fixed literal twice, with every field ending in ###. It has no start time or duration.
     */
    public static String getOperInfo(String operType, String operName, int status,
                                     Exception exception) throws PackageManager.NameNotFoundException {
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.oper).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(operType).append(FIELD_SPLITER);
        sendStr.append(operName).append(FIELD_SPLITER);
        sendStr.append(status).append(FIELD_SPLITER);

        String exceptionClass = exception == null ? null : exception.getClass().toString();
        String StackTraceClass = exception == null ? null : exception.getStackTrace()[0].getClassName();
        String StackTraceMethod = exception == null ? null : exception.getStackTrace()[0].getMethodName();

        sendStr.append(exceptionClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceClass).append(FIELD_SPLITER);
        sendStr.append(StackTraceMethod).append(FIELD_SPLITER);

        sendStr.append("\u65e0").append(FIELD_SPLITER);
        sendStr.append("\u65e0").append(FIELD_SPLITER);
        return sendStr.toString();
    }

    /**
     * Custom record: 6, key, now, then the caller's content as it is, with no trailing separator,
     * so any ### inside content splits into further fields.
     */
    public static String getCustomInfo(String content) throws PackageManager.NameNotFoundException{
        StringBuilder sendStr = new StringBuilder();
        sendStr.append(ReportType.custom).append(FIELD_SPLITER);
        sendStr.append(getLogKey()).append(FIELD_SPLITER);
        sendStr.append(IpuCount.formatTime(IpuCount.currentTime())).append(FIELD_SPLITER);
        sendStr.append(content);

        return sendStr.toString();
    }

    /**
     * Joins the app, device, SIM and network, and location sections with ###, leaving no separator
     * after location; callers append their own. The location text is whatever LocateInfoUtil holds
     * at the moment of the call.
     */
    public static String getStaticInfo() throws PackageManager.NameNotFoundException {

        String appStr = AppInfo.getInstance().getAppInfo();

        String deviceStr = DeviceInfo.getInstance().getDeviceInfo();

        String simAndNetStr = SimAndNetInfo.getInstance().getSimAndNetInfo();

        String locationStr = LocateInfoUtil.getInstance().getLocationInfo();

        StringBuilder staticStr = new StringBuilder();
        staticStr.append(appStr).append(FIELD_SPLITER);
        staticStr.append(deviceStr).append(FIELD_SPLITER);
        staticStr.append(simAndNetStr).append(FIELD_SPLITER);
        staticStr.append(locationStr);

        return staticStr.toString();
    }


    /**
     * Field separator shared by every record format here; cached text is split between records on
     * ~~~, not on this.
     */
    protected static final String FIELD_SPLITER = "###";

}
