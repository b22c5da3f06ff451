/*
 * Builds a cshr.report request for a report type plus six balance figures, settable through the
 * long constructor or individual setters.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.MultiValueMap;

public class PrintReportRequest extends BasicRequestAuthorized {
    private static String METHOD = "cshr.report";
    String type;
    Float balanceBegin;
    Float balanceEnd;
    Float income;
    Float outgo;
    Float payment;
    Float withdrawal;

    /**
     * After this constructor the Floats are null; set each one before getValueMap, which calls
     * toString on all six.
     */
    public PrintReportRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }

    public PrintReportRequest(String id, String lhash, String type, Float balanceBegin, Float balanceEnd, Float income, Float outgo, Float payment, Float withdrawal){
        super(METHOD, id, lhash);
        this.type=type;
        this.balanceBegin=balanceBegin;
        this.balanceEnd=balanceEnd;
        this.income=income;
        this.outgo=outgo;
        this.payment=payment;
        this.withdrawal=withdrawal;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBalanceBegin(Float balanceBegin) {
        this.balanceBegin = balanceBegin;
    }

    public void setBalanceEnd(Float balanceEnd) {
        this.balanceEnd = balanceEnd;
    }

    public void setIncome(Float income) {
        this.income = income;
    }

    public void setOutgo(Float outgo) {
        this.outgo = outgo;
    }

    public void setPayment(Float payment) {
        this.payment = payment;
    }

    public void setWithdrawal(Float withdrawal) {
        this.withdrawal = withdrawal;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        // type is added as is, even when null.
        result.add("type", type);
        // Unlike OperationRequest, values go out through Float.toString with no fixed decimals,
        // e.g. 12.5f gives 12.5 and 100f gives 100.0.
        result.add("balance_begin", balanceBegin.toString());
        result.add("balance_end", balanceEnd.toString());
        result.add("income", income.toString());
        result.add("outgo", outgo.toString());
        result.add("payment", payment.toString());
        result.add("withdrawal", withdrawal.toString());
        return result;
    }
}
