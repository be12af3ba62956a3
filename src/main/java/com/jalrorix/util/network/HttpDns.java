/*
 * Keeps the last known addresses of each host in memory and refreshes them on one background
 * thread. Each lookup returns the cached list at once and queues a new resolution whose result
 * replaces the entry. That list is null until a first resolution for the host has finished. A
 * failed resolution is logged and leaves the old entry in place.
 */
package com.jalrorix.util.network;

import com.jalrorix.util.Logger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 域名解析缓存：getIpsByHostAsync 立即返回已解析的 ip（没有则为 null），同时在后台重新解析该域名，结果供下次使用
 */
public class HttpDns {

    private static volatile HttpDns instance;

    private final Map<String, List<String>> cache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpDns getInstance() {
        if (instance == null) {
            synchronized (HttpDns.class) {
                if (instance == null) {
                    instance = new HttpDns();
                }
            }
        }
        return instance;
    }

    public List<String> getIpsByHostAsync(final String host) {
        // The cache is read before the refresh is queued, so the caller gets the previous result
        // and never the one being fetched.
        List<String> ips = cache.get(host);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> resolved = new ArrayList<>();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        resolved.add(address.getHostAddress());
                    }
                    cache.put(host, Collections.unmodifiableList(resolved));
                } catch (Exception e) {
                    Logger.w("HttpDns", "resolve " + host + " failed: " + e);
                }
            }
        });
        return ips;
    }
}
