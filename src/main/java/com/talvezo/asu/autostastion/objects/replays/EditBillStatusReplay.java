/*
 * Reply carrying the bill status after an edit, nested one level inside result and read as
 * getResult().getBill_status().
 */
package com.talvezo.asu.autostastion.objects.replays;

public class EditBillStatusReplay extends BasicReply {
    EditBillStatusStructure result;

    public EditBillStatusStructure getResult() {
        return result;
    }

    public class EditBillStatusStructure {
        String bill_status;

        public String getBill_status() {
            return bill_status;
        }
    }
}
