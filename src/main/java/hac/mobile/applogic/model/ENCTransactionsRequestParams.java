/*
 * Holds the filter for a transaction request; validate requires both dates and a non-blank account
 * number.
 */
package hac.mobile.applogic.model;

import java.util.Date;

public class ENCTransactionsRequestParams
{
    public Date DateFrom = null;
    public Date DateTo = null;
    public String ENCAccountNumber = null;
    public String ENCDeviceNumber = null;

    public Boolean validate()
    {
        if(this.DateFrom == null)
        {
            return false;
        }
        if(this.DateTo == null)
        {
            return false;
        }
        // ENCDeviceNumber is not checked, so it may stay null.
        if(this.ENCAccountNumber == null || this.ENCAccountNumber.trim().equals(""))
        {
            return false;
        }

        return true;
    }
}
