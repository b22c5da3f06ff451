/*
 * Holds the list of route points, each a PointStructure.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Маршрут следования
 */

public class PointListStructure {
    ArrayList<PointStructure> point;

    public ArrayList<PointStructure> getPoint() {
        return point;
    }
}
