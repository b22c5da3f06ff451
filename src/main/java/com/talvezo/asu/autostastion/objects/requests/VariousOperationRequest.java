/*
 * Builds the parameters of the cshr.various_operation call. The nine-argument constructor fills
 * every field, and getValueMap appends each one as a string to the parent's map.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.util.Locale;

import org.springframework.util.MultiValueMap;

/**
 * Запрос типовых операций
 *
 */

public class VariousOperationRequest extends BasicRequestAuthorized {
    private static String METHOD = "cshr.various_operation";
    Boolean noChange = true;

    String outerNumber;
    String code;
    Float amount;
    String comment;
    Boolean cash;
    Integer numberOfPayments;

    public VariousOperationRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }

    public VariousOperationRequest(String id, String lhash, String outerNumber, String code, Float amount, String comment, Boolean noChange, Boolean cash, Integer numberOfPayments) {
        super(METHOD, id, lhash);
        this.outerNumber = outerNumber;
        this.code = code;
        this.amount = amount;
        this.comment = comment;
        this.noChange = noChange;
        this.cash = cash;
        this.numberOfPayments = numberOfPayments;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("outer_number", outerNumber);
        result.add("code", code);
        // Locale.US keeps the decimal separator a dot on any device, so 12.5 becomes "12.50".
        result.add("amount", String.format(Locale.US, "%.2f", amount));
        // comment is sent under the key "text", not "comment".
        result.add("text", comment);
        result.add("no_change", (noChange ? "yes" : "no"));
        // cash and numberOfPayments have no default and no setter, so these lines avoid a
        // NullPointerException only when the full constructor was used.
        result.add("number_of_payments", numberOfPayments.toString());
        result.add("cash", (cash ? "yes" : "no"));
        return result;
    }
}
