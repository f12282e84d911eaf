/*
 * Process-wide static strings with no locking, shared by every reader and writer in the plugin, so
 * each new error answer replaces the previous one.
 */
package com.valbedor.authplugin.other;

/**
 * Where the plugin's server is and the last error it answered.
 */
public class ServerConfig {

    /** The server's address without the trailing path, e.g. "http://host:port". */
    public static String baseUrl;

    /** Code and description of the current request's error answer (set by ResponseParser). */
    public static String errorCode;
    public static String errorDesc;
}
