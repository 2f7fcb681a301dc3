package com.raltevik.monetization.util;

/**
 * The outcome of a billing call: a billing response code (0 is success) and a message.
 */
public class IabResult
{
	private final int _response;
	private final String _message;

	public IabResult(int response, String message)
	{
		_response = response;
		_message = message;
	}

	public boolean isSuccess()
	{
		return _response == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return _message + " (response " + _response + ")";
	}
}
