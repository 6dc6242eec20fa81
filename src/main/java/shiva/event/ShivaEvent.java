/*
 * Event with a fixed message type and a replaceable source and payload; subclasses choose the
 * payload and cast it back in their own getters.
 */
package shiva.event;

public class ShivaEvent
{
	private Object m_source;
	private final String m_type;
	private Object m_data;

	public ShivaEvent ( final Object source, final String type, final Object data)
	{
		m_source = source;
		m_type = type;
		m_data = data;
	}

	public Object getSource ()
	{
		return m_source;
	}

	/**
	 * ShivaDispatcherImpl skips the listener equal to the source, so changing it changes who is
	 * not notified.
	 */
	public void setSource ( Object o )
	{
		m_source = o;
	}

	public String getMessageType ()
	{
		return m_type;
	}

	public Object getData ()
	{
		return m_data;
	}

	public void setData ( final Object data )
	{
		m_data = data;
	}
}
