package com.valbedor.authplugin.other;

/**
 * Told by a RequestTask when its execute() has returned.
 */
public interface RequestListener {

    void onRequestFinished(RequestTask task, Integer result);
}
