/*
 * One typical operation: a name, a code, edit and operation types, a confirmation flag, a default
 * amount and a list of dictionary strings, all kept as received.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Типовая операция
 */

public class OperationStructure {
    String name;
    String code;
    String editType;
    String type;
    String confirmation;
    String defaultAmount;
    ArrayList<String> dictionary;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getEditType() {
        return editType;
    }

    public String getType() {
        return type;
    }

    /**
     * Any value other than "no" counts as true, for example "yes" or "". A null value throws a
     * NullPointerException.
     */
    public Boolean getConfirmation() {
        return !(confirmation.equals("no"));
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public ArrayList<String> getDictionary() {
        return dictionary;
    }
}
