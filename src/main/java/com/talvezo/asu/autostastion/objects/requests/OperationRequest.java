/*
 * Builds a cshr.operation request carrying an operation code, amount, comment and outer number
 * along with six balance figures. Every Float is formatted with two decimals and a dot separator,
 * and noChange becomes yes or no.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.util.Locale;

import org.springframework.util.MultiValueMap;

public class OperationRequest extends BasicRequestAuthorized {
    private static String METHOD="cshr.operation";

    String outerNumber;
    String code;
    Float amount;
    String comment;
    /**
     * Defaults to true; the long constructor overwrites it with its argument.
     */
    Boolean noChange=true;
    Float balanceBegin;
    Float balanceEnd;
    Float income;
    Float outgo;
    Float payment;
    Float withdrawal;

    /**
     * The short constructor leaves every Float null, which %.2f renders as the text null; there
     * are no setters, so only the long constructor fills them.
     */
    public OperationRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }

    public OperationRequest(String id, String lhash, String outerNumber, String code, Float amount, String comment, Boolean noChange, Float balanceBegin, Float balanceEnd, Float income, Float outgo, Float payment, Float withdrawal){
        super(METHOD, id, lhash);
        this.outerNumber=outerNumber;
        this.code=code;
        this.amount=amount;
        this.comment=comment;
        this.noChange=noChange;
        this.balanceBegin=balanceBegin;
        this.balanceEnd=balanceEnd;
        this.income=income;
        this.outgo=outgo;
        this.payment=payment;
        this.withdrawal=withdrawal;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("outer_number", outerNumber);
        result.add("code", code);
        // Locale.US forces a dot as the decimal separator whatever the default locale, e.g. 12.5f
        // becomes 12.50 and 3.456f becomes 3.46.
        result.add("amount", String.format(Locale.US,"%.2f",amount));
        // The comment field is sent under the key text.
        result.add("text", comment);
        result.add("no_change", (noChange ? "yes" : "no"));
        result.add("balance_begin", String.format(Locale.US, "%.2f", balanceBegin));
        result.add("balance_end", String.format(Locale.US, "%.2f",balanceEnd));
        result.add("income", String.format(Locale.US, "%.2f",income));
        result.add("outgo", String.format(Locale.US, "%.2f",outgo));
        result.add("payment", String.format(Locale.US, "%.2f",payment));
        result.add("withdrawal", String.format(Locale.US, "%.2f",withdrawal));
        return result;
    }
}
