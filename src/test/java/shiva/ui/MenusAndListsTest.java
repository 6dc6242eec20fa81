/*
 * Covers two separate behaviours. Adding a separator twice under the same "&"-marked path must
 * create the menus once, and createPath must return the existing submenu. Setting a null map on a
 * MapListModel must leave it empty and fire exactly one contentsChanged event.
 */
package shiva.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * Menus built from paths whose names carry an "&" mnemonic marker, and the map model of a combo
 * box.
 */
public class MenusAndListsTest {

    @Test
    public void pathsWithMnemonicsReuseTheirMenus() {
        JMenuBar bar = JMenuBarFactory.createMenuBar();
        String[] path = {"&File", "&Export", "Image"};
        JMenuBarFactory.addSeparator(bar, path);
        // The second call must find the existing "&File" menu instead of adding another, so the
        // bar still has one menu.
        JMenuBarFactory.addSeparator(bar, path);
        assertEquals(1, bar.getMenuCount());
        JMenu file = bar.getMenu(0);
        // Both calls return the same submenu, and File keeps a single item.
        assertSame(JMenuFactory.createPath(file, path), JMenuFactory.createPath(file, path));
        assertEquals(1, file.getItemCount());
    }

    @Test
    public void emptyingTheMapTellsTheView() {
        MapListModel model = new MapListModel(Collections.singletonMap("k", "name"));
        // A one-element array, so the anonymous listener can increment the count.
        final int[] changes = {0};
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {}
            public void intervalRemoved(ListDataEvent e) {}
            public void contentsChanged(ListDataEvent e) {
                changes[0]++;
            }
        });
        model.setMap(null);
        assertEquals(0, model.getSize());
        // Only contentsChanged events are counted, and exactly one is expected for emptying the
        // map.
        assertEquals(1, changes[0]);
    }
}
