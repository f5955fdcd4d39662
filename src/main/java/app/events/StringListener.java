/*
 * Receives a key and its message from ListenerRegistry.
 */
package app.events;

import java.util.EventListener;

public interface StringListener extends EventListener
{
	public void onMessage(String key,String message);
}
