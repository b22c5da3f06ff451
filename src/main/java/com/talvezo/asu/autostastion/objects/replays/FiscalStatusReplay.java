/*
 * Reply whose result extends BalanceStructure and adds a list of turnover structures, so one
 * object carries both the balance fields and the turnovers.
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.Structures.TurnOversStructure;

import java.util.ArrayList;

public class FiscalStatusReplay extends BasicReply {
    Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested, so it can be created without an enclosing reply instance; OperationReplay
     * inherits this result type through its parent.
     */
    public static class Result extends BalanceStructure {
        ArrayList<TurnOversStructure> turnovers;
        public ArrayList<TurnOversStructure> getTunovers() {
            return turnovers;
        }
    }
}
