/*
 * Holds the list of TripDescriptionBenefit entries, read through one getter.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Массив бенефитов
 */

public class TripDescriptionListBenefit {
    ArrayList<TripDescriptionBenefit> benefit;

    public ArrayList<TripDescriptionBenefit> getBenefit() {
        return benefit;
    }
}
