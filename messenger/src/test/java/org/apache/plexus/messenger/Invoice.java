/*
 * Bean with number and customer behind getters and setters, used to check what the reader filled
 * in and the writer printed.
 */
package org.apache.plexus.messenger;

/**
 * Message class of the tests' message archives.
 */
public class Invoice
{
    private int number;

    private String customer;

    public int getNumber()
    {
        return number;
    }

    public void setNumber( int number )
    {
        this.number = number;
    }

    public String getCustomer()
    {
        return customer;
    }

    public void setCustomer( String customer )
    {
        this.customer = customer;
    }
}
