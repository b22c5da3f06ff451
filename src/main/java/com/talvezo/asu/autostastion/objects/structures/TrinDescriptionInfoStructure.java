/*
 * A detailed trip description. It repeats the base trip fields rather than inheriting them, and
 * adds bill status, reliability and busy-seat strings plus nested route points, occupied seats,
 * bus, benefits and extra question data. Because it does not extend BasicTripStructure, its
 * getNumber can return null instead of an empty string, and the class is not Serializable.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Почти полная информация по рейсу
 */

public class TrinDescriptionInfoStructure {
    String carrierCode;
    String carrierName;
    String number;
    String startCode;
    String startName;
    String endCode;
    String endName;
    String billStatus;
    String reliability;
    String seatsBusy;
    /**
     * route wraps a PointListStructure and seats a SeatListStructure, so a second getter call is
     * needed to reach the items of each.
     */
    PointListStructure route;
    SeatListStructure seats;
    TripBusInfo bus;
    TripDescriptionListBenefit benefits;
    TripDescriptionAdditionalInfo additionalInfo;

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

    public String getReliability() {
        return reliability;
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

    public TripBusInfo getBus() {
        return bus;
    }

    public PointListStructure getRoute() {
        return route;
    }

    public TripDescriptionListBenefit getBenefits() {
        return benefits;
    }

    public SeatListStructure getSeats() {
        return seats;
    }

    public String getSeatsBusy() {
        return seatsBusy;
    }
}
