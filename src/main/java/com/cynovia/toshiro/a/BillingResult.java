package com.cynovia.toshiro.a;

/**
 * The outcome of a billing call: a response code and a message. Non-negative codes come from the
 * store, negative ones from BillingHelper itself.
 */
public class BillingResult
{
	/** Store: the call succeeded. */
	public static final int OK = 0;
	/** Store: in-app billing is not available. */
	public static final int BILLING_UNAVAILABLE = 3;
	/** Store: the call failed. */
	public static final int ERROR = 6;

	/** Helper: setup has not succeeded, or the helper was disposed. */
	public static final int NOT_SET_UP = -1;
	/** Helper: the user left the purchase screen without buying. */
	public static final int USER_CANCELLED = -2;
	/** Helper: the store's answer was empty or could not be read. */
	public static final int BAD_ANSWER = -3;

	private final int response;
	private final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{ return response; }

	public String getMessage()
	{ return message; }

	public boolean isSuccess()
	{ return response == OK; }

	public boolean isFailure()
	{ return !isSuccess(); }
}
