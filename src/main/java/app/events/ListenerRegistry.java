/*
 * Holds one StringListener per key in a static map, and registering a key again replaces its
 * listener. dispatch calls the listener at once, createNotifier wraps the call to run later, and
 * both skip keys that have no listener.
 */
package app.events;

import java.util.HashMap;

public class ListenerRegistry
{
	static HashMap<String,StringListener> listeners = new HashMap<String,StringListener>();

	public static void unregister(String key)
	{
		listeners.remove(key);
	}

	/**
	 * Removes the listener only while it is the one registered under the key.
	 */
	public static void unregister(String key, StringListener listener)
	{
		listeners.remove(key, listener);
	}

	public static void register(String key,StringListener listener)
	{
		listeners.put(key, listener);
	}

	public static void dispatch(String key, String value)
	{
		if (listeners.containsKey(key) && key!=null)
		{
			try
			{
				listeners.get(key).onMessage(key, value);
			}
			catch(Exception e)
			{
				// A failure inside the listener reaches the caller wrapped in an unchecked
				// exception.
				throw new RuntimeException(e);
			}
		}
	}

	public static Runnable createNotifier(String key, String value)
	{
		return (listeners.containsKey(key) && key!=null) ? new ListenerNotifier(key, value) : null;
	}



}
