package com.talvezo.asu.autostastion.objects.structures;

/**
 * Данные о билете, полученные анонимным пользователем из QR-кода
 *
 */

public class TicketBillStructure extends BasicTicketStructure {
    /**
     * Fields are public, so the setters below are optional and code may assign the fields
     * directly.
     */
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
        // all match by String.equals. Four of those fields are inherited. Every compared field
        // must be set on both objects, since each one is dereferenced.
        Boolean result = false;
        if (obj instanceof TicketBillStructure) {
            TicketBillStructure query = (TicketBillStructure) obj;
            result = query.fromCode.equals(fromCode) && query.toCode.equals(toCode) &&
                    query.toName.equals(toName) && query.fromName.equals(fromName) && query.seat.equals(seat) &&
                    query.price.equals(price) && query.tariff.equals(tariff) && query.insurance.equals(insurance) && query.baggage.equals(baggage) &&
                    query.vat.equals(vat) && query.type.equals(type) && query.outerNumber.equals(outerNumber) &&
                    query.additionalInfo.equals(additionalInfo) && query.innerNumber.equals(innerNumber);
        }
        return result;
    }

    public String getToName() {
        return toName;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromCode() {
        return fromCode;
    }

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
