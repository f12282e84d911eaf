// Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler (not served as a jar): the app's
// handler for the messages PushAgent delivers.
package com.umeng.message;

import android.content.Context;

public class UmengMessageHandler {

    /** A message for the app to handle itself; the stand-in does nothing with it unless the app overrides this. */
    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
