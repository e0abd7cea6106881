/*
 * Stand-in for IpuThread of the maker's basic library, which is not served here.
 * Written from its caller in this project: a named thread that runs execute().
 */
package com.ai.ipu.basic.thread;

public abstract class IpuThread extends Thread {

    public IpuThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void execute() throws Exception;
}
