package com.valbedor.authplugin.other;

/**
 * What a RequestTask is made with to hear of its end; the plugin passes none.
 */
public interface RequestListener {
}
