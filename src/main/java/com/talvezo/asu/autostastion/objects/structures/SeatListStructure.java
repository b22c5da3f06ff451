package com.talvezo.asu.autostastion.objects.structures;

import java.util.ArrayList;

/**
 * Ответ на запрос занятых мест
 */

public class SeatListStructure {
    /**
     * Stays null, not empty, when no busy seats were filled in.
     */
    ArrayList<SeatsStructure> seat;

    public ArrayList<SeatsStructure> getSeat() {
        return seat;
    }
}
