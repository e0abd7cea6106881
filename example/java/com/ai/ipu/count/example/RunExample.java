package com.ai.ipu.count.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric as the example's host: starts ExampleApp, opens ExampleActivity, and gives the reports time to leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Thread.sleep(2000);
    }
}
