/*
 * A Serializable base for tickets, holding a type, outer and inner numbers and extra info. It has
 * getters only; its subclasses in this package add setters, more fields or equality.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;

/**
 * Базовая структура для последнего этапа создания/возврата билета
 */
public class BasicTicketStructure implements Serializable {
    String type;
    String outerNumber;
    String additionalInfo;
    String innerNumber;

    public String getType() {
        return type;
    }

    public String getOuterNumber() {
        return outerNumber;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getInnerNumber() {
        return innerNumber;
    }
}
