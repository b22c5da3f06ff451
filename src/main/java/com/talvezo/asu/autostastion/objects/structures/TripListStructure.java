package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Ответ от автостанции, содержащий список рейсов по заданному направлению
 */

public class TripListStructure {

    /**
     * Stays null, not empty, when the reply held no trips.
     */
    ArrayList<TripStructure> trip;

    public ArrayList<TripStructure> getTrip() {
        return trip;
    }
}
