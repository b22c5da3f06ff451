/*
 * Ticket data made of ten public fields for the route points, seat and price parts, added to the
 * four inherited ticket fields. equals and hashCode both cover all fourteen, so two instances with
 * the same values count as one in hash sets and maps. The fields are public and mutable, so
 * changing one after the instance is stored in such a collection can change its hash and make it
 * unreachable there.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.Objects;

/**
 * Данные о билете, полученные анонимным пользователем из QR-кода
 *
 */

public class TicketBillStructure extends BasicTicketStructure {
    public String fromCode;
    public String toName;
    public String fromName;
    public String toCode;
    public String seat;
    public String price;
    public String tariff;
    public String insurance;
    public String baggage;
    public String vat;

    @Override
    public boolean equals(Object obj) {
        // Equal only to another TicketBillStructure, subclasses included, whose fourteen fields
        // all match, a field left unset matching only an unset one. Four of those fields are
        // inherited.
        Boolean result = false;
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof TicketBillStructure) {
            TicketBillStructure query = (TicketBillStructure) obj;
            // Objects.equals treats two nulls as equal and never calls equals on a null field.
            result = Objects.equals(query.fromCode, fromCode) && Objects.equals(query.toCode, toCode) &&
                    Objects.equals(query.toName, toName) && Objects.equals(query.fromName, fromName) && Objects.equals(query.seat, seat) &&
                    Objects.equals(query.price, price) && Objects.equals(query.tariff, tariff) && Objects.equals(query.insurance, insurance) && Objects.equals(query.baggage, baggage) &&
                    Objects.equals(query.vat, vat) && Objects.equals(query.type, type) && Objects.equals(query.outerNumber, outerNumber) &&
                    Objects.equals(query.additionalInfo, additionalInfo) && Objects.equals(query.innerNumber, innerNumber);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(fromCode, toCode, toName, fromName, seat, price, tariff, insurance, baggage, vat, type, outerNumber, additionalInfo, innerNumber);
    }

    /**
     * toName and fromName have getters but no setters; because they are public fields, callers set
     * them directly.
     */
    public String getToName() {
        return toName;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromCode() {
        return fromCode;
    }

    /**
     * Eight of the ten own fields have setters; the inherited fields have none in this class.
     */
    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getBaggage() {
        return baggage;
    }

    public void setBaggage(String baggage) {
        this.baggage = baggage;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }


}
