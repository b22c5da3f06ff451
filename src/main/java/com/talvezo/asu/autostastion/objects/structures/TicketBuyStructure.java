/*
 * Ticket data with setters for three inherited fields (type, outer number and additional info),
 * plus its own benefit code, benefit info and bagage count. The inner number has no setter here,
 * so this class cannot change it.
 */
package com.talvezo.asu.autostastion.objects.structures;

/**
 * Данные о билете, полученные АРМ касситра
 */

public class TicketBuyStructure extends BasicTicketStructure {
    String benefitCode;
    String benefitInfo;
    Integer bagage;

    public void setType(String type) {
        this.type = type;
    }

    public void setOuterNumber(String outerNumber) {
        this.outerNumber = outerNumber;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getBenefitCode() {
        return benefitCode;
    }

    public void setBenefitCode(String benefitCode) {
        this.benefitCode = benefitCode;
    }

    public String getBenefitInfo() {
        return benefitInfo;
    }

    public void setBenefitInfo(String benefitInfo) {
        this.benefitInfo = benefitInfo;
    }

    public Integer getBagage() {
        return bagage;
    }

    public void setBagage(Integer bagage) {
        this.bagage = bagage;
    }
}
