package com.talvezo.asu.autostastion.objects.structures;

/**
 * Статусы билетов
 */

public class BillStatusStructure {
    /**
     * These are plain static fields, not final: assigning one anywhere changes it for every
     * caller.
     */
    public static String allBills = "*"; //все рейсы
    public static String sellingBills = ""; //рейсы, в которых продаются билеты
    public static String departedBills = "РО"; //рейсы отправлены
    public static String canceledBills = "РС"; //рейсы отменены
    public static String blockedBills = "БЛ"; //рейсы заблокированы для продажи
}
