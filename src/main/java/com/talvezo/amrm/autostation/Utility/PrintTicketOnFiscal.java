package com.talvezo.amrm.autostation.Utility;

import com.talvezo.FiscalService;

/**
 * Holds only the FiscalService passed in and has no methods of its own.
 */
public class PrintTicketOnFiscal
{

    FiscalService fiscalService;

    public PrintTicketOnFiscal(FiscalService fiscalService)
    {
        this.fiscalService = fiscalService;
    }
}
