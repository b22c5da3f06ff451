/*
 * An empty class with no fields or methods.
 */
package com.talvezo.asu.autostastion.objects.structures;

public class TripDescriptionArrayBenefitWrapper {
}
