/*
 * Base of the reply types: holds an id, an error and a repeat value, all exposed read-only.
 */
package com.talvezo.asu.autostastion.objects.replays;

public class BasicReply {
    ErrorReply error;
    String id;
    String repeat;

    public String getId() {
        return id;
    }

    public ErrorReply getError() {
        return error;
    }

    public String getRepeat() {
        return repeat;
    }
}
