/*
 * A Serializable base for a trip: the carrier, the trip number, and the start and end points, each
 * as a code and a name; TripStructure and TicketTripStricture extend it.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;

/**
 * Базовая структура рейса
 */

public class BasicTripStructure implements Serializable {
    String carrierCode;
    String carrierName;
    String number;
    String startCode;
    String startName;
    String endCode;
    String endName;

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getCarrierName() {
        return carrierName;
    }

    /**
     * An unset number reads as an empty string, unlike the other getters, which may return null.
     */
    public String getNumber() {
        return (number == null) ? "" : number;
    }

    public String getStartCode() {
        return startCode;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndCode() {
        return endCode;
    }

    public String getEndName() {
        return endName;
    }
}
