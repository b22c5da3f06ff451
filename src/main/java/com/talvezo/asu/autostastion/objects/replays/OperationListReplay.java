/*
 * Reply whose result is an operation list structure; id, error and repeat come from BasicReply.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.OperationListStructure;

public class OperationListReplay extends BasicReply {
    OperationListStructure result;

    public OperationListStructure getResult() {
        return result;
    }
}
