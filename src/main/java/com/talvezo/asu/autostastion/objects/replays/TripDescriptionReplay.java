/*
 * Reply describing one trip: result holds a single TripDescription reached as
 * getResult().getTrip(). TripDescription gathers the trip number, carrier, start and end points,
 * bill status, bus info, benefits, route entries and seats, all read-only through getters.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.RouteStructure;
import com.talvezo.asu.autostastion.objects.structures.SeatsStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBusInfo;
import com.talvezo.asu.autostastion.objects.structures.TripDescriptionAdditionalInfo;
import com.talvezo.asu.autostastion.objects.structures.TripDescriptionBenefit;

import java.util.ArrayList;

public class TripDescriptionReplay extends BasicReply {
    Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested so it can be built without an enclosing reply instance; every field is
     * package-private and exposed only through getters, with no setters.
     */
    public static class TripDescription {
        String number;
        String reability;
        String carrierCode;
        String carrierName;
        /**
         * Start and end points each arrive as a pair of code and name, mirroring the carrier code
         * and name above.
         */
        String startCode;
        String startName;
        String endCode;
        String endName;
        TripDescriptionAdditionalInfo additionalInfo;
        String billStatus;
        /**
         * The list getters return the stored list itself, not a copy, so a caller that modifies it
         * changes this object.
         */
        ArrayList<TripDescriptionBenefit> benefits;
        TripBusInfo bus;
        ArrayList<RouteStructure> route;
        ArrayList<SeatsStructure> seats;
        /**
         * seatsBusy is kept as a String, separate from the seats list; callers needing a number
         * must parse it.
         */
        String seatsBusy;

        public String getBillStatus() {
            return billStatus;
        }

        public String getCarrierCode() {
            return carrierCode;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public String getEndCode() {
            return endCode;
        }

        public String getEndName() {
            return endName;
        }

        public String getNumber() {
            return number;
        }

        public String getReability() {
            return reability;
        }

        public String getStartCode() {
            return startCode;
        }

        public String getStartName() {
            return startName;
        }

        public TripDescriptionAdditionalInfo getAdditionalInfo() {
            return additionalInfo;
        }

        public ArrayList<TripDescriptionBenefit> getBenefits() {
            return benefits;
        }

        public TripBusInfo getBus() {
            return bus;
        }

        public ArrayList<RouteStructure> getRoute() {
            return route;
        }

        public ArrayList<SeatsStructure> getSeats() {
            return seats;
        }

        public String getSeatsBusy() {
            return seatsBusy;
        }
    }

    /**
     * Wrapper matching the nesting of the reply: result contains a trip object rather than the
     * trip fields directly.
     */
    public static class Result {
        TripDescription trip;

        public TripDescription getTrip() {
            return trip;
        }
    }
}
