/*
 * Holds one balance as six nullable Double amounts: opening and closing balance, income, outgo,
 * payment and withdrawal. Each field has a plain getter and setter, and nothing is computed or
 * checked.
 */
package com.talvezo.amrm.autostation.Structures;

public class BalanceStructure
{
    /**
     * The fields are package-private, so code in this package can also read or write them
     * directly. Any field that was never set reads back as null.
     */
    Double balance_begin;
    Double balance_end;
    Double income;
    Double outgo;
    Double payment;
    Double withdrawal;

    public BalanceStructure()
    {
    }

    public Double getBalance_begin()
    {
        return balance_begin;
    }

    public Double getBalance_end()
    {
        return balance_end;
    }

    public Double getIncome()
    {
        return income;
    }

    public Double getOutgo()
    {
        return outgo;
    }

    public Double getPayment()
    {
        return payment;
    }

    public Double getWithdrawal()
    {
        return withdrawal;
    }

    public void setBalance_begin(Double balance_begin)
    {
        this.balance_begin = balance_begin;
    }

    public void setBalance_end(Double balance_end)
    {
        this.balance_end = balance_end;
    }

    public void setIncome(Double income)
    {
        this.income = income;
    }

    public void setOutgo(Double outgo)
    {
        this.outgo = outgo;
    }

    public void setPayment(Double payment)
    {
        this.payment = payment;
    }

    public void setWithdrawal(Double withdrawal)
    {
        this.withdrawal = withdrawal;
    }
}
