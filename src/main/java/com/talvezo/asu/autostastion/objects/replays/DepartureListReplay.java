/*
 * Reply whose result is a trip list, with id, error and repeat inherited from BasicReply.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.TripListStructure;

public class DepartureListReplay extends BasicReply {
    TripListStructure result;

    public TripListStructure getResult() {
        return result;
    }
}
