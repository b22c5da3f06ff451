/*
 * Holds four strings set by no code in this class and read only through its getters.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Bus of a trip bill.
 */
public class TripBusBillInfo {
    String type;
    String name;
    String stateNumber;
    String driver;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getStateNumber() {
        return stateNumber;
    }

    public String getDriver() {
        return driver;
    }
}
