/*
 * Creates one DefaultHttpClient on first use and returns the same instance on every later call;
 * its ThreadSafeClientConnManager lets requests from several threads share it.
 */
package com.fentadex.oldnoble.http;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/** 全局共用一个线程安全的 HttpClient */
public class HttpClientHelper {
    private static DefaultHttpClient httpClient;

    /**
     * synchronized so that concurrent first calls cannot build two clients; the client is never
     * shut down in this code.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager();
            httpClient = new DefaultHttpClient(connManager);
            // 与 HttpURLConnection 一样按系统的代理设置走
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                    connManager.getSchemeRegistry(), ProxySelector.getDefault()));
        }
        return httpClient;
    }
}
