/*
 * A mutable holder of a code and a description. The ErrorInfo constructor leaves both null and a
 * parser fills them later through the setters, so readers must expect null for either.
 */
package com.valbedor.authplugin.other;

/**
 * The outcome of a request: the server's result code and description, both unset for one made
 * from an ErrorInfo.
 */
public class PayResult {

    private String resultCode;
    private String resultDesc;

    public PayResult(ErrorInfo errorInfo) {
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
