/*
 * Return data for a ticket: a rule code, the ticket's inner number, its payment entries and a list
 * of RulesStructure entries, all read through getters only.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Данные о правиле возврата
 */

public class ReturnStructure {

    String ruleCode;
    String innerNumber;
    ArrayList<BasicPaymentStructure> money;
    ArrayList<RulesStructure> rules;

    public String getRuleCode() {
        return ruleCode;
    }

    public String getInnerNumber() {
        return innerNumber;
    }

    public ArrayList<RulesStructure> getRules() {
        return rules;
    }

    public ArrayList<BasicPaymentStructure> getMoney() {
        return money;
    }
}
