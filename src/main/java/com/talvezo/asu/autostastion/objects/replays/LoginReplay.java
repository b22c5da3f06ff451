/*
 * Reply to a login whose result holds an employee code, an lhash string and a BS object with code,
 * name and current time fields.
 */
package com.talvezo.asu.autostastion.objects.replays;

public class LoginReplay extends BasicReply {
    LoginResult result;

    public LoginResult getResult() {
        return result;
    }

    /**
     * Static nested with no setters, so it is only read; its lhash is the value the authorized
     * request classes take in their constructors.
     */
    public static class LoginResult {
        BS bs;
        String employee_code;
        String lhash;

        public BS getBs() {
            return bs;
        }

        public String getLhash() {
            return lhash;
        }

        public String getEmployee_code() {
            return employee_code;
        }

        /**
         * BS fields are public and have no getters, so callers read them directly.
         */
        public static class BS {
            public String code;
            public String currentTime;
            public String name;
        }
    }
}
