/*
 * Reply to a ticket return whose result wraps one ReturnStructure stored under the JSON key
 * return.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.ReturnStructure;
import com.google.gson.annotations.SerializedName;

public class ReturnTicketReplay extends BasicReply {
    ReturnStructure2 result;

    public ReturnStructure2 getResult() {
        return result;
    }

    public class ReturnStructure2 {
        /**
         * The JSON key return is a Java keyword, so Gson maps it onto the field returning instead.
         */
        @SerializedName("return")
        ReturnStructure returning;

        public ReturnStructure getReturning() {
            return returning;
        }
    }
}
