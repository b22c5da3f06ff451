/*
 * One benefit of a trip: a name, a code, an info-required value and a ticket type, all kept as
 * strings.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Информация о льготах
 */

public class TripDescriptionBenefit {
    String name;
    String code;
    String infoRequired;
    String ticketType;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getInfoRequired() {
        return infoRequired;
    }

    public String getTicketType() {
        return ticketType;
    }
}
