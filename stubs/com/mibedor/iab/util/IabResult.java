/* Billing stand-in: no store is reachable here. The outcome of a billing call. */
package com.mibedor.iab.util;

public class IabResult
{
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_ERROR = 6;

	private final int mResponse;
	private final String mMessage;

	/**
	 * The message is kept as given; the real class appends the response description.
	 */
	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == RESPONSE_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
