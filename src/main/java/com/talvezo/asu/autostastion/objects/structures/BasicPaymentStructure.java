package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;

/**
 * One money line of a ticket: code, name and amount, all as the server sends them.
 */
public class BasicPaymentStructure implements Serializable {
    String code;
    String name;
    String amount;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
