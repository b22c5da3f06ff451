package com.talvezo.asu.autostastion.objects.structures;

/**
 * Planned and actual time of a trip bill's departure or arrival.
 */
public class BasicTimeCheckStructure {
    String planned;
    String actual;

    public String getPlanned() {
        return planned;
    }

    public String getActual() {
        return actual;
    }
}
