/*
 * Checked exception that carries only a message string.
 */
package app.error;

public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
