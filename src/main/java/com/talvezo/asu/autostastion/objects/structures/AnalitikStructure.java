/*
 * A Serializable pair of code and value; the fields have no setters, so this class only reads
 * them.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;

public class AnalitikStructure implements Serializable {
    String code;
    String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
