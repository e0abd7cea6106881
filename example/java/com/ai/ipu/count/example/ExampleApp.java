package com.ai.ipu.count.example;

import android.app.Application;

import com.ai.ipu.count.IpuCount;

/**
 * The example app: starts the library and sends an operation and a custom report.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IpuCount.init(this);
        try {
            IpuCount.sendOper("click", "login", 1, null);
            IpuCount.sendDefine("example custom report");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
