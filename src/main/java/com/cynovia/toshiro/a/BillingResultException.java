/*
 * Checked exception that carries a BillingResult. Every constructor ends in the last one, which
 * takes the exception message from the result and keeps the result for getResult; a null cause is
 * allowed.
 */
package com.cynovia.toshiro.a;

public class BillingResultException extends Exception
{
	BillingResult result;
	
	public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }
    
    public BillingResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    
    public BillingResultException(BillingResult r) {
        this(r, null);
    }
    
    public BillingResultException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    
    public BillingResult getResult() { return result; }
}
