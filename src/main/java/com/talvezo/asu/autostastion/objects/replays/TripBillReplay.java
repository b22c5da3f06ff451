/*
 * Reply whose result is a trip bill structure; the field is public as well as having a getter.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;

public class TripBillReplay extends BasicReply {
    public TripBillStructure result;

    public TripBillStructure getResult() {
        return result;
    }
}
