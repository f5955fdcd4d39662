/*
 * Checked exception carrying a message; its static fields hold message keys, and
 * BaseRequest.checkContext throws it with errorContext or messageContext.
 */
package app.api;

public class ApiException extends Exception
//--------------------------------------------------------------------------------------------------
{

	private static final long serialVersionUID = 1000555L;
	public static String errorContext = "e_context";
	public static String tokenKey = "m_token";
	public static String messageContext = "m_context";

	public ApiException(String message)
	{
		super(message);


	}

}
