package com.valbedor.authplugin.other;

/**
 * An error's code and description; a new one carries neither.
 */
public class ErrorInfo {

    private String errorCode;
    private String errorDesc;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
