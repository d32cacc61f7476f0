package com.cynovia.toshiro.a;

/**
 * The outcome of a billing call: a response code and a message. Non-negative codes come from the
 * store, FAILED from BillingHelper itself.
 */
public class BillingResult
{
	/** Store: the call succeeded. */
	public static final int OK = 0;
	/** Helper: the purchase screen was left without buying, or an answer could not be read. */
	public static final int FAILED = -1;

	private final int response;
	private final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	BillingResult(int response)
	{ this(response, "Billing response " + response); }

	public int getResponse()
	{ return response; }

	public String getMessage()
	{ return message; }

	public boolean isSuccess()
	{ return response == OK; }

	public boolean isFailure()
	{ return !isSuccess(); }
}
