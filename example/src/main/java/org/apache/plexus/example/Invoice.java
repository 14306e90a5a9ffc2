/*
 * Holds an invoice's number and customer, filled through its setters, and prints both as one line.
 */
package org.apache.plexus.example;

/**
 * The sample message class; the example's repository.xml maps it to the INVOICE table.
 */
public class Invoice
{
    private int number;

    private String customer;

    public void setNumber( int number )
    {
        this.number = number;
    }

    public void setCustomer( String customer )
    {
        this.customer = customer;
    }

    /**
     * Number 42 and customer Acme give "Invoice 42 for Acme"; a null customer prints as null.
     */
    public String toString()
    {
        return "Invoice " + number + " for " + customer;
    }
}
