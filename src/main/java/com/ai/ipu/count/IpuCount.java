/*
 * Builds analytics records through IpuCountReport and sends each one by UDP to a default collector
 * address and an optional custom one, both supplied by CountServiceManager. Every public send
 * method formats one record and hands it to the private send pair. That pair queues delivery on a
 * single-thread executor, so records go out in call order. When the device is offline, the record
 * is appended to a per-type file under the sandbox IpuCount directory. After each online send, and
 * at init, every cached file is read, emptied and replayed on a second single-thread executor.
 */
package com.ai.ipu.count;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.info.DeviceInfo;
import com.ai.ipu.count.info.IpuCountReport;
import com.ai.ipu.count.udp.UdpUtil;
import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.count.util.IpuCountConstant;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送日志库
 *
 */
public class IpuCount {
    /**
     * Runs live send tasks one at a time in submission order, along with the cache flush that each
     * online send triggers.
     */
    private static ExecutorService countThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Separate queue for cached replays, so their 20 ms pauses do not delay live sends.
     */
    private static ExecutorService countFileThreadExecutor = Executors.newSingleThreadExecutor();

    private static Application context;
    private static boolean loggingEnable;

    /**
     * 初始化
     * @param context
     */
    public static void init(Application context){
        IpuCount.context = context;
        // Throws IllegalStateException only when the argument is null, since the field was just
        // set from it; nothing below then runs.
        checkState();
        IpuCrashHandler.getInstance().init(context);

        try {
            // 如果当前网络可用, 发送缓存日志
            if(DeviceInfo.getInstance().isNetworkConnected()){
                // Cache files are read and emptied here on the calling thread; only their UDP
                // sends are queued. Failures are printed, and init still returns normally.
                sendAllCaches();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private static void checkState() {
        if (context == null) {
            throw new IllegalStateException("context has not been set");
        }
    }

    public static void sendOper(String operType, String operName, int status,
                                Exception exception) throws PackageManager.NameNotFoundException {
        String info = IpuCountReport.getOperInfo(operType, operName, status, exception);

        send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.oper));
    }

    public static void sendDevice(final String content) throws Exception {
    	// Runs on its own thread, so the wait below blocks neither the caller nor the send queue;
    	// exceptions inside never reach the caller.
    	new IpuThread("sendDevice"){
			@Override
			protected void execute() throws Exception {
				/** 获取定位信息 */
				LocateInfoUtil.getInstance();
				LocateInfoUtil.locate();
				synchronized (this) {
					// Pauses up to 24000 ms on this thread object's monitor, so getStaticInfo
					// reads the location text after locate has had that much time to run.
					this.wait(24000);
				}
				
	            String info = IpuCountReport.getGeneralInfo(content);
	            IpuCount.send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.device));
			}
		}.start();
    }


    public static void sendPlugin(long startTime, long duration, String invoker, int status,
                                  Exception exception) throws PackageManager.NameNotFoundException {
        String info = IpuCountReport.getPluginInfo(startTime, duration, invoker, status, exception);

        send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.plugin));
    }

    public static void sendData(long startTime, long duration, String invoker, String params, int status,
                                Exception exception) throws PackageManager.NameNotFoundException {
        String info = IpuCountReport.gettDataRequestInfo(startTime, duration, invoker, params, status, exception);

        send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.data));
    }

    public static void sendPage(long startTime, long duration, String invoker, String params, int status,
                                Exception exception) throws PackageManager.NameNotFoundException {
        String info = IpuCountReport.getPageInfo(startTime, duration, invoker, params, status, exception);

        send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.page));
    }

    public static void sendCrash(Throwable ex, String crashFile) throws PackageManager.NameNotFoundException {
        String info = IpuCountReport.getCrashInfo(ex, crashFile);

        send(info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.crash));
    }

    /**
     * Skipped when no custom address exists. getReportFileName has no case for custom (6), so an
     * offline copy is cached under COUNT_LOG.
     */
    public static void sendDefine(String content) throws PackageManager.NameNotFoundException{
        InetSocketAddress defineAddress = CountServiceManager.getDefineServiceAddress();
        if(defineAddress != null) {
            String info = IpuCountReport.getCustomInfo(content);
            send(defineAddress.getHostString(), defineAddress.getPort(), info, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.custom), true);
        }
    }

    /**
     * Sends one record to up to two collectors. When defineLoadBalance is set, the default copy is
     * not cached, so an offline record is stored once, by the custom send.
     */
    private static void send(String info, String file){
        InetSocketAddress defaultAddress = CountServiceManager.getDefaultServiceAddress();
        if(defaultAddress != null) {
            // 离线时日志只缓存一次, 由缓存日志重发的服务(有自定义服务时为自定义服务)缓存
            send(defaultAddress.getHostString(), defaultAddress.getPort(), info, file, CountServiceManager.defineLoadBalance == null);
        }
        InetSocketAddress defineAddress = CountServiceManager.getDefineServiceAddress();
        if(defineAddress != null) {
            send(defineAddress.getHostString(), defineAddress.getPort(), info, file, true);
        }

    }

    /**
     * Network state is read when the task runs, not when it is queued; an exception is printed and
     * the record is dropped.
     */
    private static void send(final String host, final int port, final String info, final String file, final boolean cacheOffline) {
        countThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isNetConnected = DeviceInfo.getInstance().isNetworkConnected();

                    if(isNetConnected) {
                        UdpUtil.send(host, port, info);

                        // Each online send also flushes every cache file, so stored records go out
                        // once connectivity returns and any new record is sent.
                        sendAllCaches();
                    } else if (cacheOffline) {
                        // For example, a page record is appended to IpuCount/PAGE_COUNT_LOG in the
                        // sandbox.
                        String fileName = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount" + File.separator + file);

                        File contentFile = FileUtil.getFile(fileName);

                        // The ~~~ suffix marks the record boundary that sendFromCountFile splits
                        // on.
                        FileUtil.writeFile(info + "~~~", contentFile.getCanonicalPath(), true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each file found in the cache directory goes to the custom address if one is present, else to
     * the default; with neither address, the files stay untouched.
     */
    private static void sendAllCaches() throws Exception{
        String[] logFiles = IpuCountReport.ReportType.getLogFiles();

        if(logFiles != null && logFiles.length > 0) {
            for (String logFile : logFiles) {
                InetSocketAddress address = CountServiceManager.getDefineServiceAddress();
                // 没有自定义服务时发往默认服务
                if(address == null) {
                    address = CountServiceManager.getDefaultServiceAddress();
                }
                if(address != null) {
                    sendFromCountFile(address.getHostString(), address.getPort(), logFile);
                }
            }

        }
    }

    /**
     * The file is emptied before any packet is queued, so records whose replay fails are not
     * written back.
     */
    private static void sendFromCountFile(final String host, final int port, String fileName) throws  Exception{
        BufferedReader buffIn = null;
        try {
            fileName = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount" + File.separator + fileName);

            final File countFile = FileUtil.getFile(fileName);

            buffIn = new BufferedReader(new FileReader(countFile));

            String tmp = null;
            final StringBuilder buff = new StringBuilder();
            // readLine drops line breaks, so lines are re-joined with LINE_SEPARATOR, and the
            // final appended character is cut below.
            while ( (tmp = buffIn.readLine()) != null) {
                buff.append(tmp).append(IpuCountConstant.LINE_SEPARATOR);
            }
            if (buff.length() > 0) {
                buff.setLength(buff.length() - 1);
            }

            if("".equals(buff.toString())){
                return;
            }
            // 读取后即清空, 下一次发送不会再读到正在重发的内容
            FileUtil.writeFile("", countFile.getCanonicalPath());

            countFileThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // String.split drops trailing empty strings, so A~~~B~~~ yields only the
                    // records A and B.
                    String[] contents = buff.toString().split("~~~");

                    try {
                        for (String content : contents) {

                            UdpUtil.send(host, port, content);

                            // An exception stops the remaining records of this file.
                            Thread.sleep(20);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
        finally {
            if(buffIn != null){
                buffIn.close();
            }
        }
    }

    public static Application getContext(){
        return context;
    }

    public static void setLoggingEnable(boolean enable){
        loggingEnable = enable;
    }

    public static boolean isLoggingEnable(){
        return loggingEnable;
    }

    public static int currentTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A new formatter is made per call, so no SimpleDateFormat is shared across threads. The
     * output is 12 digits, two each for year, month, day, hour, minute and second.
     */
    public static String formatTime(long time) {
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        return df.format(new Date(time));
    }

}
