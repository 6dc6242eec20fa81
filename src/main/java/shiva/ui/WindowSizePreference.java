package shiva.ui;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import shiva.interfaces.SystemExitAction;

/**
 * Implements preference for window size.  Add this to your Main window
 * and it takes care of packing the Rectangle info as a Preference using
 * the class name as the key for your application.
 */
public class WindowSizePreference implements SystemExitAction
{
	public static String PREF_WINDOW = "windowPref";
	private static final String PREF_BOUNDS = "/bounds";
	private final Class m_cl;
	private final Window m_window;
	/**
	 * Stays null until the window moves or resizes in normal state; until then doExit saves
	 * nothing.
	 */
	private Rectangle m_bounds; 

	/**
	 * Constructor
	 * @param cl the class this pref is additional to
	 * @param window the window to monitor
	 */
	public WindowSizePreference(Class cl, Window window)
	{
		m_cl = cl;
		m_window = window;
		window.addComponentListener(m_resizeListener);
		load(cl,window);
	}
																
	/**
	 * This is the method that SystemExitAction interface allow you to 
	 * insert yourself into the exit process.
	 * @return true if exit should proceed
	 */
	public boolean doExit()
	{
		// Always lets exit proceed; saving failures are swallowed.
		save(m_cl, m_bounds);
		return true;
	}

	/** Listens for event on window and updates bounds */
	private ComponentListener m_resizeListener = new ComponentListener() 
	{
		public void componentHidden(ComponentEvent e) {}
		public void componentMoved(ComponentEvent e) 
		{
			updateBounds();
		}
		public void componentResized(ComponentEvent e) 
		{
			updateBounds();
		}
		public void componentShown(ComponentEvent e) {}
	};

	/**
	 * Updates the bounds if the window size is accurate; this method is mapped
	 * to the Component resized and moved methods.
	 */
	private void updateBounds()
	{
		if ( m_window instanceof Frame )
		{
			// Make sure it is not maximized or iconized
			int state = ((Frame)m_window).getExtendedState();
			// Maximized or iconified bounds are not recorded, so the last normal bounds are the
			// ones saved.
			if ( state != Frame.NORMAL )
				return;
		}
		m_bounds = m_window.getBounds();
	}

	/** 
	 * Loads preferences for window and sets the size of the window to the
	 * saved size.
	 * @param cl the class reading the preferences
	 * @param window the window to set to the preference
	 */
	public static void load(Class cl, Window window)
	{
		try
		{
			Preferences pref = Preferences.userNodeForPackage(cl);
			pref = pref.node(PREF_WINDOW);

			// Retrieve the bounds
			String boundsStr = pref.get(cl.getName()+PREF_BOUNDS,null);
			if ( boundsStr == null )
				return;			// nothing saved so don't set

			// Expects "x,y,width,height". A short or non-numeric value throws, is swallowed, and
			// leaves the window unchanged.
			StringTokenizer tokenizer = new StringTokenizer(boundsStr,",");
			int x = Integer.parseInt(tokenizer.nextToken());
			int y = Integer.parseInt(tokenizer.nextToken());
			int width = Integer.parseInt(tokenizer.nextToken());
			int height = Integer.parseInt(tokenizer.nextToken());

			// Make sure width and height fit on screen
			Rectangle screenBound = GraphicsEnvironment.
					getLocalGraphicsEnvironment().
					getDefaultScreenDevice().
					getDefaultConfiguration().getBounds();

			// Size is clamped first so the position fix below can use it. For example,
			// 1000,0,800,600 on a 1280-wide screen gets x = 480.
			if ( width > screenBound.width )
				width = screenBound.width;
			if ( height > screenBound.height )
				height = screenBound.height;

			// Now make sure the window is in view
			if ( screenBound.width < x+width )
				x = screenBound.width - width;
			if ( screenBound.height < y+height )
				y = screenBound.height - height;

			// Set the window to new bounds
			window.setBounds(x,y,width,height);
		}
		catch ( Exception ex ) {}
	}

	/**
	 * Saves the preference on the given window and class.
	 * @param cl the class used to set the preference
	 * @param bounds the window bounds to save
	 */
	public static void save(Class cl, Rectangle bounds)
	{
		try
		{
			if ( bounds == null )
				return;

			Preferences pref = Preferences.userNodeForPackage(cl);
			pref = pref.node(PREF_WINDOW);
			// Stored as "x,y,width,height", the format load parses.
			pref.put(cl.getName()+PREF_BOUNDS, bounds.x+","+bounds.y+
					","+bounds.width+","+bounds.height);
		}
		catch ( Exception ex ) {}
	}
}
