package com.talvezo.asu.autostastion.objects.replays;

import android.content.Context;

/**
 * Error part of a reply: the server's code and message.
 */
public class ErrorReply {
    Long code;
    String message;

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The app's own text for the code (string e_<code>, sign dropped, so -32601 reads e_32601);
     * the server's message when the app has none.
     */
    public String getLocalizedMessage(Context context) {
        if (code != null) {
            int id = context.getResources().getIdentifier("e_" + Math.abs(code), "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return message;
    }
}
