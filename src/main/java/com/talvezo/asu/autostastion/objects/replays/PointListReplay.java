/*
 * Reply whose result is a point list structure, alongside the inherited id and error.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.PointListStructure;

public class PointListReplay extends BasicReply {
    PointListStructure result;

    public PointListStructure getResult() {
        return result;
    }
}
