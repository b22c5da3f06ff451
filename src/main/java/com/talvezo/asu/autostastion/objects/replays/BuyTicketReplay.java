/*
 * Reply to a ticket purchase whose result wraps a single tickets structure, so callers reach it as
 * getResult().getTickets().
 */
package com.talvezo.asu.autostastion.objects.replays;

import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;

public class BuyTicketReplay extends BasicReply {
    Tickets result;

    public Tickets getResult() {
        return result;
    }

    public class Tickets {
        TicketBuyReplayStructure tickets;

        public TicketBuyReplayStructure getTickets() { return tickets; }
    }
}
