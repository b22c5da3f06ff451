/*
 * Trip data that adds an insurance string and a list of AnalitikStructure code and value pairs to
 * the base trip.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Данные по рейсу при покупке билета
 */

public class TicketTripStricture extends BasicTripStructure {
    String insurance;
    ArrayList<AnalitikStructure> carrier_anl;

    public String getInsurance() {
        return insurance;
    }

    public ArrayList<AnalitikStructure> getCarrier_anl() {
        return carrier_anl;
    }
}
