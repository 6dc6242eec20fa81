package shiva.event;

/**
 * Event that signals the change of the Z dim to another value.
 */
public class ShivaZDimEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public static final String	EVENT_NAME	= "ZDimEvent";

	private final int			m_zDim;

	/**
	 * constructs a dim event which signals when the Z dim has changed
	 * to another value
	 * 
	 * @param zDim
	 *            the new z dim
	 */
	public ShivaZDimEvent ( int zDim )
	{
		// The z dim lives in its own field, not in the data. A null source means every listener is
		// notified.
		super ( null, EVENT_NAME, null );
		m_zDim = zDim;
	}

	/**
	 * get the actual z dim
	 * 
	 * @return z dim
	 */
	public int getZDim ()
	{
		return m_zDim;
	}
}
