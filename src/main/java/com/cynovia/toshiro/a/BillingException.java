/*
 * Checked exception for billing failures, with an optional message.
 */
package com.cynovia.toshiro.a;

public class BillingException extends Exception 
{
	public BillingException()
	{super();}
	
	public BillingException(String message)
	{super(message);}
}
