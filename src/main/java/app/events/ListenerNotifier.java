/*
 * Runnable that, when run, looks up the key's current listener and passes it the stored message.
 */
package app.events;

final class ListenerNotifier implements Runnable
{
	final String key;
	final String value;
	ListenerNotifier(final String key, final String value)
	{
		this.key = key;
		this.value = value;
	}

	@Override
	public void run()
	{
		if(ListenerRegistry.listeners.get(key)!=null)
			ListenerRegistry.listeners.get(key).onMessage(key, value);
	}
}
