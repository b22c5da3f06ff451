/*
 * A fiscal status reply plus an innerNumber string, read through getInnerNumber.
 */
package com.talvezo.asu.autostastion.objects.replays;

public class OperationReplay extends FiscalStatusReplay {
    public String innerNumber;

    public String getInnerNumber() {
        return innerNumber;
    }
}
