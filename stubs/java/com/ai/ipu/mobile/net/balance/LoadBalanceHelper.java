/*
 * Stand-in for LoadBalanceHelper of the maker's mobile library, which is not served here.
 * Written from its caller in this project: picks one of the given hosts by a strategy.
 */
package com.ai.ipu.mobile.net.balance;

import android.os.Build;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;

public class LoadBalanceHelper {

    public enum Strategy { polling, random, hashcode }

    private final List<InetSocketAddress> hosts;
    private final Random random = new Random();
    private int next;

    public LoadBalanceHelper(List<InetSocketAddress> hosts) {
        this.hosts = hosts;
    }

    /** polling takes the hosts in turn, random any of them, hashcode the one fixed by this device's hash. */
    public synchronized InetSocketAddress getHost(Strategy strategy) {
        switch (strategy) {
            case random:
                return hosts.get(random.nextInt(hosts.size()));
            case hashcode:
                return hosts.get(Math.floorMod(Build.FINGERPRINT.hashCode(), hosts.size()));
            default:
                InetSocketAddress host = hosts.get(next);
                next = (next + 1) % hosts.size();
                return host;
        }
    }
}
