package shiva.sliceview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import shiva.editworkspace.EditWorkSpace;
import shiva.editworkspace.commands.CommandDragUpdate;
import shiva.editworkspace.commands.CommandShowCross;
import shiva.editworkspace.commands.SliceViewCreator;
import shiva.event.ShivaCenterChangedEvent;
import shiva.event.ShivaDimensionChangedEvent;
import shiva.event.ShivaDispatcher;
import shiva.event.ShivaDragUpdateEvent;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.event.ShivaMouseEvent;
import shiva.event.ShivaPaintCursorEvent;
import shiva.event.ShivaShowCrossEvent;
import shiva.event.ShivaZDimEvent;
import shiva.ui.CommandGroup;
import shiva.util.ViewUtils;
import shiva.volume.CompositeSource;

/**
 * Shows one plane of a composite source through its centre. zDim is the axis perpendicular to
 * the screen; the other two run right (d1) and down (d2). At zoom 1 the composite box fits the
 * view. In view mode the left button moves the centre, the wheel steps through the slices.
 */
public class SliceView extends JComponent implements SliceViewPlugin, ShivaListener
{
	public static final String HIGH_RESOLUTION = "highResolution";
	public static final double ZOOM_FACTOR = 2;
	public static Color CROSS_COLOR = Color.red;
	public static Color CURSOR_COLOR = Color.yellow;

	private static final String PREF_NODE = "sliceView";
	private static final String PREF_DRAG_UPDATE = "dragUpdate";
	private static final String PREF_SHOW_CROSS = "showCross";

	/**
	 * While true a drag in view mode moves the centre at every step, drawn quickly; otherwise the
	 * centre moves when the button is released.
	 */
	public static boolean dragUpdate = getDefaultDragUpdate();
	public static boolean showCross = getDefaultShowCross();

	private final CompositeSource m_src;
	private final EditModeManager m_modeManager;
	private final ShivaDispatcher m_dispatcher;
	private final double[] m_center = new double[4];
	/**
	 * The world position at the middle of the view.
	 */
	private final double[] m_viewMiddle = new double[3];
	private double m_zoom = 1;
	private int m_zDim, m_d1, m_d2;
	private final HashMap m_properties = new HashMap();
	private double[] m_cursorSize;
	private int m_mouseX = -1, m_mouseY;
	private boolean m_dragging;

	/**
	 * Registers the slice view creator, a radio toggle of the view types, and the cross and
	 * drag-update toggles in the edit workspace, and makes the slice view creator current.
	 */
	public static void init()
	{
		EditWorkSpace ws = EditWorkSpace.getInstance();
		ws.addCommand("View/sliceView", SliceViewCreator.getInstance());
		new CommandGroup().add(SliceViewCreator.getInstance());
		ws.addCommand("View/showCross", new CommandShowCross());
		ws.addCommand("View/dragUpdate", new CommandDragUpdate());
		ViewUtils.setCurrentViewCreator(SliceViewCreator.getInstance());
	}

	public SliceView(CompositeSource src, EditModeManager modeManager, ShivaDispatcher dispatcher,
					 int zDim, double[] center)
	{
		m_src = src;
		m_modeManager = modeManager;
		m_dispatcher = dispatcher;
		if (center != null) System.arraycopy(center, 0, m_center, 0, Math.min(4, center.length));
		m_cursorSize = (double[]) src.getProperty("PaintCursor");
		setDim(zDim);
		resetView();
		setBackground(Color.black);
		setOpaque(true);
		setFocusable(true);

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				mouse(ShivaMouseEvent.MOUSE_PRESSED, e);
			}
			public void mouseReleased(MouseEvent e) { mouse(ShivaMouseEvent.MOUSE_RELEASED, e); }
			public void mouseMoved(MouseEvent e) { mouse(ShivaMouseEvent.MOUSE_MOVED, e); }
			public void mouseDragged(MouseEvent e) { mouse(ShivaMouseEvent.MOUSE_DRAGGED, e); }
			public void mouseExited(MouseEvent e) {
				m_mouseX = -1;
				repaint();
			}
			public void mouseWheelMoved(MouseWheelEvent e) {
				m_center[m_zDim] += e.getWheelRotation() * m_src.getStepSize()[m_zDim];
				moveCenter(m_center);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { m_modeManager.getModeHandler().handleKeyEvent(SliceView.this, e); }
			public void keyReleased(KeyEvent e) { m_modeManager.getModeHandler().handleKeyEvent(SliceView.this, e); }
		});

		src.addShivaListener(this);
		if (dispatcher != src) dispatcher.addShivaListener(this);
	}

	public void setDim(int zDim)
	{
		m_zDim = zDim;
		m_d1 = (zDim == 0) ? 1 : 0;
		m_d2 = (zDim == 2) ? 1 : 2;
		repaint();
	}

	/**
	 * World units per pixel.
	 */
	private double getScale()
	{
		double[] size = m_src.getRealSize();
		return Math.max(size[m_d1] / Math.max(getWidth(), 1), size[m_d2] / Math.max(getHeight(), 1)) / m_zoom;
	}

	/**
	 * The world corners of the view, top left and bottom right, on the plane through the centre.
	 */
	private double[][] getCorners()
	{
		double scale = getScale();
		double[] topleft = (double[]) m_center.clone();
		double[] bottomright = (double[]) m_center.clone();
		topleft[m_d1] = m_viewMiddle[m_d1] - getWidth() * scale / 2;
		topleft[m_d2] = m_viewMiddle[m_d2] - getHeight() * scale / 2;
		bottomright[m_d1] = topleft[m_d1] + getWidth() * scale;
		bottomright[m_d2] = topleft[m_d2] + getHeight() * scale;
		return new double[][] { topleft, bottomright };
	}

	/**
	 * The world position at the middle of pixel (x, y).
	 */
	private double[] toWorld(int x, int y)
	{
		double scale = getScale();
		double[] pos = getCorners()[0];
		pos[m_d1] += (x + 0.5) * scale;
		pos[m_d2] += (y + 0.5) * scale;
		return pos;
	}

	protected void paintComponent(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		double[][] corners = getCorners();
		double scale = getScale();
		boolean highResolution = Boolean.TRUE.equals(m_properties.get(HIGH_RESOLUTION))
			&& !(m_dragging && dragUpdate);
		// Slices start at whole voxels, so whole voxels of the composite grid are asked for and
		// drawn where they lie; the view shows part of them.
		double[] topleft = (double[]) corners[0].clone(), bottomright = (double[]) corners[1].clone();
		double[] origin = m_src.getOrigin(), step = m_src.getStepSize();
		int[] screen = new int[4];
		for (int i = 0; i < 2; i++) {
			int d = (i == 0) ? m_d1 : m_d2;
			topleft[d] = origin[d] + Math.floor((topleft[d] - origin[d]) / step[d]) * step[d];
			bottomright[d] = origin[d] + Math.ceil((bottomright[d] - origin[d]) / step[d]) * step[d];
			screen[i] = (int) Math.round((topleft[d] - corners[0][d]) / scale);
			screen[i + 2] = (int) Math.round((bottomright[d] - topleft[d]) / scale);
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		m_src.drawSlice(g, topleft, bottomright, m_d1, m_d2, screen[0], screen[1], screen[2], screen[3],
						this, highResolution);

		if (showCross) {
			int x = (int) Math.floor((m_center[m_d1] - corners[0][m_d1]) / scale);
			int y = (int) Math.floor((m_center[m_d2] - corners[0][m_d2]) / scale);
			g.setColor(CROSS_COLOR);
			g.drawLine(x, 0, x, h);
			g.drawLine(0, y, w, y);
		}
		double[] cursor = m_cursorSize;
		if (cursor != null && m_mouseX >= 0) {
			int cw = (int) Math.round(cursor[m_d1] / scale), ch = (int) Math.round(cursor[m_d2] / scale);
			g.setColor(CURSOR_COLOR);
			g.drawOval(m_mouseX - cw / 2, m_mouseY - ch / 2, cw, ch);
		}
		m_modeManager.getModeHandler().paintComponent(this, g);
	}

	/**
	 * Fires the event as a ShivaMouseEvent at the world position, passes it to the current mode,
	 * and in view mode moves the centre with the left button.
	 */
	private void mouse(int type, MouseEvent e)
	{
		m_mouseX = e.getX();
		m_mouseY = e.getY();
		double[] pos = toWorld(e.getX(), e.getY());
		if (m_modeManager.getMode() == m_modeManager.getViewMode() && SwingUtilities.isLeftMouseButton(e)) {
			m_dragging = (type == ShivaMouseEvent.MOUSE_DRAGGED);
			if (type != ShivaMouseEvent.MOUSE_DRAGGED || dragUpdate) moveCenter(pos);
		}
		m_dispatcher.fireShivaEvent(new ShivaMouseEvent(this, type, pos, new int[] { m_d1, m_d2 }, e));
		m_modeManager.getModeHandler().handleMouseEvent(this, e);
		if (m_cursorSize != null) repaint();
	}

	/**
	 * Takes the in-plane and depth position, kept inside the composite box, and tells the others.
	 */
	private void moveCenter(double[] pos)
	{
		double[] origin = m_src.getOrigin(), size = m_src.getRealSize(), step = m_src.getStepSize();
		for (int i = 0; i < 3; i++)
			m_center[i] = Math.max(origin[i], Math.min(pos[i], origin[i] + size[i] - step[i] / 2));
		m_src.fireCenterChanged(this, (double[]) m_center.clone());
		repaint();
	}

	/**
	 * Zoom 1, the composite box in the middle of the view.
	 */
	private void resetView()
	{
		double[] origin = m_src.getOrigin(), size = m_src.getRealSize();
		m_zoom = 1;
		for (int i = 0; i < 3; i++) m_viewMiddle[i] = origin[i] + size[i] / 2;
	}

	/**
	 * Zooms by factor, the centre staying where it is on the screen.
	 */
	private void zoom(double factor)
	{
		m_zoom *= factor;
		m_viewMiddle[m_d1] = m_center[m_d1] + (m_viewMiddle[m_d1] - m_center[m_d1]) / factor;
		m_viewMiddle[m_d2] = m_center[m_d2] + (m_viewMiddle[m_d2] - m_center[m_d2]) / factor;
		repaint();
	}

	public void zoomIn() { zoom(ZOOM_FACTOR); }

	public void zoomOut() { zoom(1 / ZOOM_FACTOR); }

	public void zoomReset()
	{
		resetView();
		repaint();
	}

	public void shivaNotify(ShivaEvent e)
	{
		if (e instanceof ShivaMouseEvent) return;
		if (e instanceof ShivaDimensionChangedEvent) {
			resetView();
			moveCenter(m_center);
		} else if (e instanceof ShivaCenterChangedEvent) {
			double[] center = ((ShivaCenterChangedEvent) e).getCenter();
			System.arraycopy(center, 0, m_center, 0, Math.min(4, center.length));
		} else if (e instanceof ShivaShowCrossEvent) {
			showCross = ((ShivaShowCrossEvent) e).isShowCross();
		} else if (e instanceof ShivaDragUpdateEvent) {
			dragUpdate = ((ShivaDragUpdateEvent) e).isDragUpdate();
		} else if (e instanceof ShivaPaintCursorEvent) {
			m_cursorSize = ((ShivaPaintCursorEvent) e).getCursorSize();
		} else if (e instanceof ShivaZDimEvent) {
			setDim(((ShivaZDimEvent) e).getZDim());
		}
		repaint();
	}

	/**
	 * Repaints after an edit of this view and tells the other listeners of the source.
	 */
	public void refreshPaint()
	{
		repaint();
		m_src.fireDataChanged(this);
	}

	public CompositeSource getSource() { return m_src; }

	public double[] getViewCenter() { return (double[]) m_center.clone(); }

	public ShivaDispatcher getShivaDispatcher() { return m_dispatcher; }

	public void getProperties(Map out) { out.putAll(m_properties); }

	public void setProperties(Map in)
	{
		for (Iterator i = in.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			setProperty((String) entry.getKey(), entry.getValue());
		}
	}

	public void setProperty(String key, Object value)
	{
		if (value == null) m_properties.remove(key);
		else m_properties.put(key, value);
	}

	public void closeWindow()
	{
		m_src.removeShivaListener(this);
		m_dispatcher.removeShivaListener(this);
	}

	private static Preferences getPreferences()
	{
		return Preferences.userNodeForPackage(SliceView.class).node(PREF_NODE);
	}

	public static boolean getDefaultDragUpdate()
	{
		try { return getPreferences().getBoolean(PREF_DRAG_UPDATE, true); }
		catch (Exception ex) { return true; }
	}

	public static void setDefaultDragUpdate(boolean b)
	{
		try { getPreferences().putBoolean(PREF_DRAG_UPDATE, b); }
		catch (Exception ex) { }
	}

	public static boolean getDefaultShowCross()
	{
		try { return getPreferences().getBoolean(PREF_SHOW_CROSS, true); }
		catch (Exception ex) { return true; }
	}

	public static void setDefaultShowCross(boolean b)
	{
		try { getPreferences().putBoolean(PREF_SHOW_CROSS, b); }
		catch (Exception ex) { }
	}
}
