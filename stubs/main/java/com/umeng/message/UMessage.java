// Stand-in for the Umeng push SDK's com.umeng.message.UMessage (not served as a jar): one message pushed to the
// device, as the app's handler reads it.
package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    public String url;
    /** The sender's own keys (the app's backend sends its message id, type and time here). */
    public Map<String, String> extra = new HashMap<String, String>();
}
