/*
 * A bought ticket: the base ticket fields plus the seat, a document number, a list of payment
 * entries and the transfered value, all read through getters only.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Информация по купленному билету
 */

public class BuyedTicketStructure extends BasicTicketStructure {
    BasicSeatStructure seat;
    String documentNumber;
    ArrayList<BasicPaymentStructure> money;
    String transfered;

    public BasicSeatStructure getSeat() {
        return seat;
    }

    public ArrayList<BasicPaymentStructure> getMoney() {
        return money;
    }

    public String getTransfered() {
        return transfered;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }
}
