package sk.minotra.inapp.util;

/**
 * Stand-in for the billing service's result: a response code (0 success, 1 cancelled by the user,
 * 7 item already owned) and a message.
 */
public class IabResult
{
	private int response;
	private String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public int getResponse()
	{
		return response;
	}

	public String toString()
	{
		return "IabResult: " + message + " (response " + response + ")";
	}
}
