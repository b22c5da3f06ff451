/*
 * A Serializable reply for an issued ticket: the distance, the departure and arrival points with
 * their times, the trip with its extra fields, and the list of bought tickets.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Данные о выписанном билете
 */

public class TicketBuyReplayStructure implements Serializable {
    String distance;
    TripAdditionalInfoStructure from;
    TripAdditionalInfoStructure to;
    TicketTripStricture trip;
    /**
     * One reply can hold several tickets, all sharing the single trip above.
     */
    ArrayList<BuyedTicketStructure> ticket;

    public String getDistance() {
        return distance;
    }

    public TripAdditionalInfoStructure getFrom() {
        return from;
    }

    public TripAdditionalInfoStructure getTo() {
        return to;
    }

    public TicketTripStricture getTrip() {
        return trip;
    }

    public ArrayList<BuyedTicketStructure> getTicket() {
        return ticket;
    }
}
