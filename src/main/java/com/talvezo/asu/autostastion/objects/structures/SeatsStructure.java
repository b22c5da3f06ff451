/*
 * An occupied seat: its number and the codes of the points it is taken from and to.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Описание занятого места
 */

public class SeatsStructure {
    String number;
    String fromCode;
    String toCode;

    public String getFromCode() {
        return fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public String getNumber() {
        return number;
    }
}
