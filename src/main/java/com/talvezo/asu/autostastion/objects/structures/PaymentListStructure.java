/*
 * Holds a list of payment types and has no accessor.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Список типов расчета
 */

public class PaymentListStructure {
    ArrayList<BasicPaymentStructure> payment;
}
