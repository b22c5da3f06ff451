/*
 * A trip: the base trip fields plus price, bus, bill status, free seats and reliability, and the
 * departure and arrival points with their times. Its getNumber comes from BasicTripStructure, so a
 * missing number reads as an empty string.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Информация по рейсу
 */

public class TripStructure extends BasicTripStructure {
    String price;
    TripBusInfo bus;
    String billStatus;
    String freeSeats;
    String reliability;
    TripAdditionalInfoStructure from;
    TripAdditionalInfoStructure to;

    public String getReliability() {
        return reliability;
    }

    public String getPrice() {
        return price;
    }

    public TripBusInfo getBus() {
        return bus;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getFreeSeats() {
        return freeSeats;
    }

    public TripAdditionalInfoStructure getTo() {
        return to;
    }

    public TripAdditionalInfoStructure getFrom() {
        return from;
    }
}
