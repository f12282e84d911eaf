/*
 * Static helpers for the exchange: encode a request for transport, build a SessionRequest after
 * clearing the previous error, and check that an answer has the protocol's shape before it is
 * parsed.
 */
package com.valbedor.authplugin.util;

import android.util.Base64;
import android.util.Xml;

import com.valbedor.authplugin.other.ServerConfig;
import com.valbedor.authplugin.other.SessionRequest;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

public class Utils {

    /**
     * The request's transport form, which the server decodes: Base64 (no line breaks) of the
     * request's UTF-8 bytes.
     */
    public static String encodeRequest(String requestXml) throws UnsupportedEncodingException {
        // NO_WRAP keeps the output on one line: a 100-byte request becomes 136 characters, 4 for
        // every 3 bytes rounded up, with no newline.
        return Base64.encodeToString(requestXml.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * A request posting payload to url; its outcome comes back through CPGlobaInfo. The error fields
     * of ServerConfig describe this request's answer, not an earlier one.
     */
    public static SessionRequest createSessionRequest(String url, String payload) {
        ServerConfig.errorCode = null;
        ServerConfig.errorDesc = null;
        return new SessionRequest(null, url, payload);
    }

    /**
     * Whether an answer is a response of this protocol: well-formed XML whose root is a CpPay
     * element naming its application.
     */
    public static boolean verifyResponse(String responseXml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(responseXml));
            // nextTag skips leading whitespace and throws if it meets anything other than a tag,
            // so the name read next is the root element's.
            parser.nextTag();
            boolean cpPay = "CpPay".equals(parser.getName());
            String application = parser.getAttributeValue(null, "application");
            // The loop reads to the end so that a malformed tail throws and lands in the catch
            // below.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // read to the end: the answer must be well-formed
            }
            return cpPay && application != null && application.length() > 0;
        } catch (Exception e) {
            // Any failure, including a null answer, which makes the StringReader constructor
            // throw, returns false instead of propagating.
            return false;
        }
    }
}
