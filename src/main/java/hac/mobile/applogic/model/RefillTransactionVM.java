/*
 * Declares an empty type with no fields or methods.
 */
package hac.mobile.applogic.model;

public class RefillTransactionVM
{
}
