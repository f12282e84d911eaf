// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served as a jar): it keeps the push
// state (enabled, registration id, aliases, the app's message handler) in memory for this process and reaches no
// server; a run delivers a pushed message with deliver().
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private boolean enabled;
    private String registrationId;
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** The SDK counts app starts for its statistics; the stand-in keeps no statistics. */
    public void onAppStart() {
    }

    /** Turns push on; the first time, the device is registered and given its registration id. */
    public synchronized void enable() {
        enabled = true;
        if (registrationId == null) {
            // The id is set at once here with no server involved; the SDK registers in the
            // background, so its registration id can still be empty right after enable().
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isRegistered() {
        return registrationId != null;
    }

    /** The device's registration id, "" while it is not registered. */
    public synchronized String getRegistrationId() {
        return registrationId == null ? "" : registrationId;
    }

    /** Binds alias to this device under the alias type; false for an empty alias or an unregistered device. */
    public synchronized boolean addAlias(String alias, String aliasType) {
        if (alias.length() == 0 || registrationId == null) {
            return false;
        }
        aliases.put(aliasType, alias);
        return true;
    }

    /** The app's handler for the messages pushed to this device. */
    public synchronized void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Hands a message pushed to this device to the app's handler, as the push service does; while push is off
     *  or no handler is set, nothing arrives. */
    public void deliver(Context context, UMessage message) {
        UmengMessageHandler handler;
        synchronized (this) {
            handler = enabled ? messageHandler : null;
        }
        if (handler != null) {
            handler.dealWithCustomMessage(context, message);
        }
    }
}
