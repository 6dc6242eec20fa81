/*
 * Exercises four small Swing widgets directly. A NoTabPane is laid out in a real frame, first
 * empty and then after the selected tab changes. A TableListSelector is answered through the paint
 * fixture's answer helper. A MySlider fixed at 150x20 has its thumb geometry and inverted dragging
 * checked. FileListCellRenderer is checked for its selection colours.
 */
package shiva.plugins.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shiva.editworkspace.paint.PaintFixture.answer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * The small widgets: the tab pane without tabs, the list selector dialog, the slider and the file
 * list renderer.
 */
public class WidgetsTest {

    @Test
    public void tabPaneLaysOutEmptyAndShowsTheSelectedTab() throws Exception {
        NoTabPane pane = new NoTabPane();
        JFrame f = new JFrame();
        f.getContentPane().add(pane, BorderLayout.CENTER);
        // Packing before any tab is added checks that the pane lays out while empty.
        f.pack();
        JLabel a = new JLabel("first"), b = new JLabel("second");
        pane.addTab(a);
        pane.addTab(b);
        f.setSize(300, 200);
        f.setVisible(true);
        f.validate();
        assertFalse(a.getBounds().isEmpty());
        pane.setSelectedComponent(b);
        // An empty invokeAndWait drains work already queued on the event thread, so the relayout
        // after selecting b has run before its bounds are read.
        EventQueue.invokeAndWait(new Runnable() { public void run() {} });
        assertFalse(b.getBounds().isEmpty());
        f.dispose();
    }

    @Test
    public void okWithoutClickingGivesTheFirstRow() throws Exception {
        final TableListSelector dialog = new TableListSelector(new Object[][] {{"a"}, {"b"}}, new Object[] {"Name"});
        // -2 tells "never set" apart from any row index; it is an array so the runnable can write
        // the result.
        final int[] got = {-2};
        answer(new Runnable() {
            public void run() {
                got[0] = dialog.getSelection();
            }
        }, null, "Ok");
        assertEquals(0, got[0]);
    }

    private static MySlider slider(int min, int max, int value) {
        MySlider s = new MySlider(SwingConstants.HORIZONTAL, min, max, value);
        // A fixed size gives known thumb positions without a layout manager.
        s.setSize(150, 20);
        return s;
    }

    private static int thumbCentre(MySlider s) {
        Rectangle r = s.getThumbRect();
        // The thumb's horizontal centre, with integer division of its width.
        return r.x + r.width / 2;
    }

    @Test
    public void thumbSitsOnTheTrackForAnyMinimum() {
        // the track runs from x 15 to 135
        assertEquals(15, thumbCentre(slider(100, 200, 100)));
        assertEquals(75, thumbCentre(slider(100, 200, 150)));
    }

    @Test
    public void invertedThumbFollowsTheDrag() {
        // A range of 0..120 over the 120-pixel track gives one value per pixel.
        MySlider s = slider(0, 120, 60);
        s.setInverted(true);
        int x = thumbCentre(s);
        s.getMouseListeners()[0].mousePressed(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, 0, x, 10, 1, false));
        // Inverted, the press sits on the thumb at value 60. Dragging 30 pixels right lowers the
        // value by 30 to 30, and the thumb centre moves with the mouse.
        s.getMouseMotionListeners()[0].mouseDragged(new MouseEvent(s, MouseEvent.MOUSE_DRAGGED, 0, 0, x + 30, 10, 0, false));
        assertEquals(30, s.getValue());
        assertEquals(x + 30, thumbCentre(s));
    }

    @Test
    public void fileListShowsTheSelectedItem() {
        JList list = new JList();
        FileListCellRenderer r = new FileListCellRenderer(20);
        // A selected row takes the list's selection background; an unselected row takes the list's
        // own background.
        assertEquals(list.getSelectionBackground(), r.getListCellRendererComponent(list, "a", 0, true, false).getBackground());
        assertEquals(list.getBackground(), r.getListCellRendererComponent(list, "a", 0, false, false).getBackground());
    }
}
