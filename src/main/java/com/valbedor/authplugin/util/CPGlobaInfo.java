/*
 * Static fields with no instances that the whole plugin shares. The header and body values are
 * read each time a request is built. The two volatile fields carry the running request and its
 * answer text between the pool thread and the thread waiting on them, so a write on one thread is
 * seen by the other's next read.
 */
package com.valbedor.authplugin.util;

import com.valbedor.authplugin.other.RequestTask;
import com.valbedor.authplugin.other.TaskExecutor;

/**
 * The plugin's shared state: the terminal and card values written into each request, and the
 * hand-over between the request thread and the waiting LoginTask.
 */
public class CPGlobaInfo {

    // Request header attributes; unset values are written as the text "null".
    public static String version;
    public static String pluginVersion;
    public static String terminalModel;
    public static String terminalOs;
    public static String pluginSerialNo;
    public static String terminalPhysicalNo;

    // Request body values set by the caller before a login.
    public static String appSysId;
    public static String bankId;
    public static String keyVersion;
    public static String dcType;
    public static String cardNo;

    public static TaskExecutor taskExecutor;
    /** The request in flight; the request clears it when it fails. */
    public static volatile RequestTask currentRequest;
    /** The answer text of the last request, null until it arrives. */
    public static volatile String responseXml;

    /** Sent back to the server on each request to keep its session. */
    public static String sessionId;
    public static String cookie;
}
