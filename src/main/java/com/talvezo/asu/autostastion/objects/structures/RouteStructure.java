/*
 * One route point with a code, a name, arrival and departure times, a distance and a price. Every
 * value is a string, so callers must parse the times and numbers themselves.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Маршрут
 */

public class RouteStructure {
    String code;
    String name;
    String arrivalTime;
    String departureTime;
    String distance;
    String price;

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getPrice() {
        return price;
    }
}
