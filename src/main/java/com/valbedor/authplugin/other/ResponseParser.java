/*
 * parse walks every event of the document once. It keeps the last text seen for each of the five
 * tag names wherever they sit, plus the CpPay element's application attribute. Only after the
 * document ends does it decide: an errorCode takes precedence and is copied into ServerConfig's
 * statics, otherwise an AuthName.Rsp answer fills the result. Any other application leaves
 * everything unchanged.
 */
package com.valbedor.authplugin.other;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a CpPay answer: an AuthName.Rsp answer's resultCode and resultDesc become the result; an
 * error answer (errorCode, errorDesc) goes to ServerConfig and leaves the result without a code.
 */
public class ResponseParser {

    /**
     * There is one result per parser. A parser that saw only an error, or another application,
     * returns it with both fields still null.
     */
    private PayResult result = new PayResult(new ErrorInfo());

    /** The plugin reads only AuthName answers (mode 3), so the mode changes nothing. */
    public void setMode(int mode) {
    }

    public void parse(Reader reader) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        String application = null;
        String resultCode = null;
        String resultDesc = null;
        String errorCode = null;
        String errorDesc = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("CpPay".equals(name)) {
                    application = parser.getAttributeValue(null, "application");
                } else if ("resultCode".equals(name)) {
                    // nextText leaves the parser on the END_TAG, which the next() below steps
                    // past; a repeated tag overwrites the earlier value.
                    resultCode = parser.nextText();
                } else if ("resultDesc".equals(name)) {
                    resultDesc = parser.nextText();
                } else if ("errorCode".equals(name)) {
                    errorCode = parser.nextText();
                } else if ("errorDesc".equals(name)) {
                    errorDesc = parser.nextText();
                }
            }
            event = parser.next();
        }
        if (errorCode != null) {
            ServerConfig.errorCode = errorCode;
            ServerConfig.errorDesc = errorDesc;
        } else if ("AuthName.Rsp".equals(application)) {
            result.setResultCode(resultCode);
            result.setResultDesc(resultDesc);
        }
    }

    public PayResult getResult() {
        return result;
    }
}
