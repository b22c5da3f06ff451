/*
 * A Serializable route point with a code and a name, plus departure and arrival moments held as
 * DateTimeStructure objects, which are also Serializable and parse their strings on demand.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;

/**
 * Информация о пункте маршрута
 */

public class TripAdditionalInfoStructure implements Serializable {
    String code;
    String name;
    DateTimeStructure departure;
    DateTimeStructure arrival;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public DateTimeStructure getDeparture() {
        return departure;
    }

    public DateTimeStructure getArrival() {
        return arrival;
    }
}
