/*
 * Provides a recent-files menu, with one shared instance per key held in a static map and also
 * registered through Main.setGlobal. Entries are absolute paths stored in Preferences as file0,
 * file1 and so on, in a node per key. The constructor loads them into a list and builds one menu
 * item per path; addList moves or inserts a file at the front, trims to the limit and saves.
 * Choosing an item opens its file through DocManager on a SwingWorker. The history limit comes
 * from a shared preference node, defaults to 8 and is cached once read.
 */
package shiva.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import shiva.core.Main;
import shiva.io.DocManager;
import shiva.util.SwingWorker;

public class RecentMenu extends JMenu
{
	public static final String GLOBAL_KEY = "/menu/recentMenu";
	public static final String GLOBAL_PREF_KEY = "/shiva/menu/recentMenu";
	public static final String HISTORY_SIZE = "historySize";
	public static final String PREFIX = "file";
	/**
	 * Zero means not yet read; getMaxHistorySize fills it lazily and setMaxHistorySize overwrites
	 * it.
	 */
	private static int s_maxHistorySize = 0; // 0 means uninitialized

	private static HashMap s_recentMenuMap = new HashMap();

	private DocManager m_docManager;
	private Preferences m_history;
	private final LinkedList m_recentList;

	/**
	 * Only looks up, returning null if no menu has been created for the key yet.
	 */
	public static RecentMenu getInstance(String key)
	{
		synchronized(s_recentMenuMap)
		{
			return (RecentMenu)s_recentMenuMap.get(key);
		}
	}

	/**
	 * The docManager argument is used only on the first call for a key; later calls return the
	 * existing menu unchanged.
	 */
	public static RecentMenu getInstance(String key, DocManager docManager)
	{
		synchronized(s_recentMenuMap)
		{
			RecentMenu menu = (RecentMenu)s_recentMenuMap.get(key);
			if ( menu == null )
			{
				menu = new RecentMenu(key, docManager);
				s_recentMenuMap.put(key,menu);
				Main.setGlobal(GLOBAL_KEY+"/"+key,menu);
			}
			return menu;
		}
	}

	public static int getMaxHistorySize()
	{
		if ( s_maxHistorySize > 0 )
			return s_maxHistorySize;
		try
		{
			Preferences pref = Preferences.userNodeForPackage(RecentMenu.class);
			pref = pref.node(GLOBAL_PREF_KEY);
			// A stored value below 1 falls back to 8; on an exception 8 is returned but not
			// cached, so the next call reads again.
			s_maxHistorySize = pref.getInt(HISTORY_SIZE, 8);
			if ( s_maxHistorySize < 1 )
				s_maxHistorySize = 8;
			return s_maxHistorySize;
		}
		catch ( Exception ex )
		{
			return 8;
		}
	}

	public static void setMaxHistorySize(int size)
	{
		// Sizes below 1 are ignored, and the cache changes only if putInt returns without an
		// exception.
		if ( size < 1 )
			return;

		try
		{
			Preferences pref = Preferences.userNodeForPackage(RecentMenu.class);
			pref = pref.node(GLOBAL_PREF_KEY);
			pref.putInt(HISTORY_SIZE, size);
			s_maxHistorySize = size;
		}
		catch ( Exception ex )
		{
		}
	}

	private class RecentItem extends JMenuItem
	{
		private final File m_file;

		public RecentItem(File file)
		{
			super(file.toString());
			m_file = file;
			addActionListener(m_openAction);
		}

		/**
		 * Field initializers run before the constructor body, so this listener already exists when
		 * the constructor registers it.
		 */
		private ActionListener m_openAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SwingWorker worker = new SwingWorker()
				{
					public Object construct()
					{
						try { m_docManager.open(m_file,false); }
						catch ( Exception ex ) { ex.printStackTrace(); }
						return null;
					}
				};
				worker.start();
			}
		};
	}

	private RecentMenu(String key, DocManager docManager)
	{
		m_docManager = docManager;

		Preferences pref = Preferences.userNodeForPackage(RecentMenu.class);
		pref = pref.node(GLOBAL_PREF_KEY+"/"+key);
		m_history = pref;

		m_recentList = loadList();
		Iterator iter = m_recentList.iterator();
		while ( iter.hasNext() )
			add(new RecentItem(new File((String)iter.next())));
	}

	public void addList(File file)
	{
		if ( file == null )
			return;

		String fileName = file.getAbsolutePath();
		// Menu item positions mirror list positions, so each list removal is paired with remove at
		// the same index; adding b to [a,b,c] removes index 1 from both, then gives [b,a,c].
		synchronized(m_recentList)
		{
			LinkedList list = m_recentList;
			if ( list.contains(fileName) )
			{
				int index = list.indexOf(fileName);
				list.remove(index);
				remove(index);
			}
			list.addFirst(fileName);
			// The new item is not yet in the menu, so after removeLast the last menu index equals
			// list.size()-1; with a limit of 8, 9 entries drop to 8 and menu index 7 goes.
			if ( list.size() > getMaxHistorySize() )
			{
				list.removeLast(); 
				remove(list.size() - 1);
			}
			add(new RecentItem(file),0);
			saveList(list);
		}
	}

	private LinkedList loadList()
	{
		Preferences pref = m_history;
		if ( pref == null )
			return new LinkedList();
		int size = getMaxHistorySize();
		LinkedList list = new LinkedList();
		for ( int i = 0; i < size; ++i )
		{
			// Reading stops at the first missing key or at the limit.
			String fileName = pref.get(PREFIX+i,null);
			if ( fileName == null )
				break;
			list.add(fileName);
		}
		return list;
	}

	private void saveList(LinkedList list)
	{
		Preferences pref = m_history;
		if ( pref == null )
			return;

		int size = list.size();
		int maxSize = getMaxHistorySize();
		for ( int i = 0; i < size && i < maxSize; ++i )
		{
			pref.put(PREFIX+i,(String)list.get(i));
		}
	}
}
