package shiva.event;

import shiva.sliceview.SliceViewPlugin;

public class ZoomBoxEvent extends ShivaEvent
{
	/**
	 * Listeners match on this name through getMessageType.
	 */
	public final static String ZOOM_BOX_EVENT = "ZoomBoxEvent";

	public final double [] topLeft;		//relevant arrays of the top left corner
	public final double [] bottomRight;	//relevant arrays of the bottom right corner
	public final int zDim;

	/**
	 * Both corners are null in this form.
	 */
	public ZoomBoxEvent ( SliceViewPlugin talker, int zDim )
	{
		this ( talker, null, null, zDim );
	}

	public ZoomBoxEvent ( SliceViewPlugin talker, double [] topLeft, double [] bottomRight, int zDim )
	{
		super ( talker, ZOOM_BOX_EVENT, null );

		double [] tmp;

		/**
		 * because after this event a few views become disabled, we make a copy
		 * of the data on which the running engines can operate
		 */

		tmp = null;
		// Only the first 4 elements are copied, so a non-null corner array must hold at least 4
		// elements or an ArrayIndexOutOfBoundsException is thrown.
		if (topLeft != null)
		{
			tmp = new double [4];
			for (int i = 0; i < 4; i++) tmp [i] = topLeft [i];
		}
		// Later changes to the caller's array do not reach this event.
		this.topLeft = tmp;

		tmp = null;
		if (bottomRight != null)
		{
			tmp = new double [4];
			for (int i = 0; i < 4; i++) tmp [i] = bottomRight [i];
		}
		this.bottomRight = tmp;

		this.zDim = zDim;
	}
}
