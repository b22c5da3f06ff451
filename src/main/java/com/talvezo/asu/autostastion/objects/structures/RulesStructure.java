/*
 * One return rule, stored as count, code and text strings and listed by ReturnStructure.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Правила возврата билета
 */

public class RulesStructure {
    String count;
    String code;
    String text;

    public String getCount() {
        return count;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
