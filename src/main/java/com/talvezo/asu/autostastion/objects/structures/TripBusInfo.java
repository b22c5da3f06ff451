/*
 * The bus of a trip: a state number, a name, a driver and an arrived value, all strings with
 * getters only.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Информация об автобусе
 */

public class TripBusInfo {
    String stateNumber;
    String name;
    String driver;
    String arrived;

    public String getStateNumber() {
        return stateNumber;
    }

    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    public String getArrived() {
        return arrived;
    }
}
