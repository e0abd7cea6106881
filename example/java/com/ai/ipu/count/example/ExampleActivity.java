/*
 * Looks up Greeter's Delegate in the parsed count configuration and builds its monitor class by
 * reflection with this Activity. It then wraps Greeter in a generated proxy whose handler gets the
 * monitor and the sorted method names. One greet call and one throwing fail call go through the
 * proxy, and any exception from the whole chain is only printed.
 */
package com.ai.ipu.count.example;

import android.app.Activity;
import android.os.Bundle;

import com.ai.ipu.count.config.IpuCountConfig;
import com.ai.ipu.count.proxy.Delegate;
import com.ai.ipu.count.proxy.IpuCountDynaProxy;
import com.android.dx.stock.ProxyBuilder;

/**
 * The example's screen: builds a monitored Greeter from count-config.xml and calls it twice, once failing.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Delegate delegate = IpuCountConfig.getCountConfigMap().get(Greeter.class.getName());
            // The monitor class needs a public constructor that takes an Activity, or
            // getConstructor throws into the catch below.
            Object monitor = Class.forName(delegate.getAspectName()).getConstructor(Activity.class).newInstance(this);
            Greeter greeter = ProxyBuilder.forClass(Greeter.class).handler(new IpuCountDynaProxy(monitor, delegate.getMethodNames())).build();
            System.out.println(greeter.greet("example"));
            greeter.fail("example");
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
