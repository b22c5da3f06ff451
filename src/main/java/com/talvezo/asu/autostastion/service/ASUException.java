/*
 * Checked exception carrying a numeric error code as a field and inside its message.
 */
package com.talvezo.asu.autostastion.service;

public class ASUException extends Exception {

    public Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }

    public ASUException(String detailMessage, Integer errorCode) {
        // The code is appended to the text, so ("Timeout", 5) gives "Timeout code:5"; a null code
        // fails here.
        super(detailMessage + " code:" + errorCode.toString());
        this.errorCode = errorCode;
    }
}
