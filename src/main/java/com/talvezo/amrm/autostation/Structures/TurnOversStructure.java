package com.talvezo.amrm.autostation.Structures;

/**
 * One turnover entry of a state reply; the app reads none of its fields.
 */
public class TurnOversStructure {
}
