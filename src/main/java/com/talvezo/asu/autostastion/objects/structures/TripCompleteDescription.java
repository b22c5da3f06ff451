/*
 * Pairs a TripStructure with a TripDescriptionReplay.TripDescription held in trip_info. Both have
 * getters and setters, so either part can be filled separately.
 */
package com.talvezo.asu.autostastion.objects.structures;

import com.talvezo.asu.autostastion.objects.replays.TripDescriptionReplay;

public class TripCompleteDescription {
    TripStructure trip;
    TripDescriptionReplay.TripDescription trip_info;

    public TripStructure getTrip() {
        return trip;
    }

    public void setTrip(TripStructure trip) {
        this.trip = trip;
    }

    public TripDescriptionReplay.TripDescription getTrip_info() {
        return trip_info;
    }

    public void setTrip_info(TripDescriptionReplay.TripDescription trip_info) {
        this.trip_info = trip_info;
    }

}
