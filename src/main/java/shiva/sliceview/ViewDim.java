package shiva.sliceview;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import shiva.core.ToggleCommand;
import shiva.editworkspace.EditWorkSpace;
import shiva.event.ShivaZDimEvent;
import shiva.ui.CommandGroup;

/**
 * The plane a slice view shows, named by the axis perpendicular to the screen: 0 "yz" (x is the
 * depth), 1 "xz", 2 "xy"; 3 is the oblique plane. One radio toggle per slice plane selects it.
 */
public class ViewDim extends ToggleCommand
{
	public static final String[] NAMES = { "yz", "xz", "xy" };

	private static final String PREF_NODE = "viewDim";
	private static final String PREF_DIM = "defaultDim";

	private static int s_dim = -1;

	private final int m_dim;

	private ViewDim(int dim)
	{
		m_dim = dim;
	}

	/**
	 * Registers the plane toggles "ViewDim/yz", "ViewDim/xz" and "ViewDim/xy" in the edit
	 * workspace as one radio group, the current plane selected.
	 */
	public static void init()
	{
		CommandGroup group = new CommandGroup();
		int dim = getDim();
		for (int i = 0; i < NAMES.length; i++) {
			ViewDim cmd = new ViewDim(i);
			EditWorkSpace.getInstance().addCommand("ViewDim/" + NAMES[i], cmd);
			group.add(cmd);
			if (i == dim) cmd.setSelected(true);
		}
	}

	/**
	 * The current plane, at first the default one; a default of the oblique plane starts as "xy",
	 * since only slice planes have a toggle.
	 */
	public static int getDim()
	{
		if (s_dim < 0) {
			s_dim = getDefaultViewDim();
			if (s_dim >= NAMES.length) s_dim = 2;
		}
		return s_dim;
	}

	/**
	 * Selecting a plane makes it current and tells the views of the root composite.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!isSelected()) return;
		s_dim = m_dim;
		EditWorkSpace.rootComposite.fireShivaEvent(new ShivaZDimEvent(m_dim));
	}

	/**
	 * The persisted start-up plane, 0..3; "xy" if none is stored.
	 */
	public static int getDefaultViewDim()
	{
		int dim = 2;
		try {
			dim = Preferences.userNodeForPackage(ViewDim.class).node(PREF_NODE).getInt(PREF_DIM, dim);
		} catch (Exception ex) { }
		return (dim < 0 || dim > 3) ? 2 : dim;
	}

	public static void setDefaultViewDim(int dim)
	{
		try {
			Preferences.userNodeForPackage(ViewDim.class).node(PREF_NODE).putInt(PREF_DIM, dim);
		} catch (Exception ex) { }
	}
}
