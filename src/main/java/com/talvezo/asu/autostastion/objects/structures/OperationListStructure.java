/*
 * Holds the list of typical operations, each an OperationStructure, read through one getter.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Массив типовых операций
 */

public class OperationListStructure {
    ArrayList<OperationStructure> operation;

    public ArrayList<OperationStructure> getOperation() {
        return operation;
    }
}
