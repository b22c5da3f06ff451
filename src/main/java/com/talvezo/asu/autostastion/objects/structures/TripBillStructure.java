/*
 * A trip bill stored through ORMLite in the table TripBills. Only the five annotated fields are
 * columns, with innerNumber as the id, so two bills with the same inner number map to one row. The
 * other fields, including the ticket list, the bus and the times, exist in memory only. Every
 * field is public; json, billclosed and additionalBill have no getters.
 */
package com.talvezo.asu.autostastion.objects.structures;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * Данные о рейсе
 */

@DatabaseTable(tableName = "TripBills")
public class TripBillStructure {
    @DatabaseField(columnName = "tripnum")
    public String tripNumber;
    @DatabaseField(columnName = "json")
    public String json;
    @DatabaseField(columnName = "billclosed")
    public Boolean billclosed;
    /**
     * The date field is stored in the column "data", not "date".
     */
    @DatabaseField(columnName = "data")
    public String date;
    /**
     * No columnName is given, so ORMLite names this id column after the field.
     */
    @DatabaseField(id = true)
    public String innerNumber;
    public String TSA;
    public String secret;
    public String carrierCode;
    public String carrierName;
    public String bsCode;
    public String bsName;
    public String tripName;
    public String outerNumber;
    public String generationDate; //дата билета
    public String generationTime; //время формирования билета
    public ArrayList<TicketBillStructure> ticket;
    public TripBusBillInfo bus;
    public BasicTimeCheckStructure departureTime;
    public BasicTimeCheckStructure arrivalTime;
    /**
     * additionalBill is not a column, so the initializer sets it to false on every instance,
     * including bills loaded from the table.
     */
    public Boolean additionalBill = false;

    public String getCarrierName() {
        return carrierName;
    }

    public String getSecret() {
        return secret;
    }

    public String getTSA() {
        return TSA;
    }

    public String getBsCode() {
        return bsCode;
    }

    public String getBsName() {
        return bsName;
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getDate() {
        return date;
    }

    public String getGenerationDate() {
        return generationDate;
    }

    public String getGenerationTime() {
        return generationTime;
    }

    public String getInnerNumber() {
        return innerNumber;
    }

    public String getOuterNumber() {
        return outerNumber;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public String getTripName() {
        return tripName;
    }

    public BasicTimeCheckStructure getArrivalTime() {
        return arrivalTime;
    }

    public BasicTimeCheckStructure getDepartureTime() {
        return departureTime;
    }

    public TripBusBillInfo getBus() {
        return bus;
    }

    public ArrayList<TicketBillStructure> getTicket() {
        return ticket;
    }
}
