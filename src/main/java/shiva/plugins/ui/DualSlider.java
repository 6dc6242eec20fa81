/*
 * Two-thumb range slider made from two MySlider instances placed around a track component supplied
 * by the caller: the low slider, then the track, then the high slider with its thumb flipped. Each
 * slider's value is passed to the other as its low or high extent. A user change also notifies the
 * single listener set with setChangeListener and repaints. The parts stack top to bottom for a
 * horizontal slider and left to right for a vertical one.
 */
package shiva.plugins.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider with double thumbs
 *
 */
public class DualSlider extends JComponent {
    private int m_orient;
    private int m_min;
    private int m_max;
    private MySlider m_slider1, m_slider2;
    private JComponent m_track;
    private ChangeListener m_changeListener;
    /**
     * Whichever slider moved hands its value across: the low slider's value becomes the high
     * slider's low extent, and the high slider's value becomes the low slider's high extent.
     */
    private ChangeListener m_changeAction = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            MySlider src = (MySlider) e.getSource();
            int value = src.getValue();

            if (src == m_slider1) {
                m_slider2.setLowExtent(value);
            } else {
                m_slider1.setHighExtent(value);
            }

            fireValueChanged();
        }
    };

    public DualSlider(int orient, int min, int max, int lowVal, int highVal, JComponent trackPanel) {
        m_orient = orient;
        m_min = min;
        m_max = max;

        m_slider1 = new MySlider(orient, min, max, lowVal);
        m_slider2 = new MySlider(orient, min, max, highVal);
        m_slider2.setThumbFlipped(true);
        m_slider1.setPaintTrack(false);
        m_slider2.setPaintTrack(false);
        // Values and extents are set before the listeners are attached, so setting up the initial
        // state fires no change events.
        m_slider1.setValue(lowVal);
        m_slider1.setHighExtent(highVal);
        m_slider2.setValue(highVal);
        m_slider2.setLowExtent(lowVal);

        // Link the sliders to provide visual feedback of their values
        m_slider1.setChangeListener(m_changeAction);
        m_slider2.setChangeListener(m_changeAction);

        m_track = trackPanel;
        // The track is padded by the thumb insets so its ends line up with the range the thumbs
        // travel.
        Insets thumbInsets = m_slider1.getThumbInsets();
        m_track.setBorder(BorderFactory.createEmptyBorder(0, thumbInsets.left, 0, thumbInsets.right));

        setup();
    }

    private void setup() {
        removeAll();

        if (m_orient == SwingConstants.HORIZONTAL) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        } else {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        add(m_slider1);
        add(m_track);
        add(m_slider2);
    }

    public int getLowValue() {
        return m_slider1.getValue();
    }

    public void setLowValue(int value) {
        m_slider1.setValue(value);
        // Mirrors the value into the high slider's low extent, as the change listener does for
        // user moves.
        m_slider2.setLowExtent(value);
        repaint();
    }

    public int getHighValue() {
        return m_slider2.getValue();
    }

    public void setHighValue(int value) {
        m_slider2.setValue(value);
        m_slider1.setHighExtent(value);
    }

    /**
     * Only the two sliders' limits change; m_min and m_max keep their constructor values.
     */
    public void setMinimum(int min) {
        m_slider1.setMinimum(min);
        m_slider2.setMinimum(min);
    }

    public void setMaximum(int max) {
        m_slider1.setMaximum(max);
        m_slider2.setMaximum(max);
    }

    public boolean getInverted() {
        return m_slider1.getInverted();
    }

    public void setInverted(boolean b) {
        m_slider1.setInverted(b);
        // The high slider is always inverted opposite to the low one, so getInverted reports the
        // low slider's setting.
        m_slider2.setInverted(!b);
    }

    private void fireValueChanged() {
        if (m_changeListener != null) {
            m_changeListener.stateChanged(new ChangeEvent(this));
        }
        repaint();
    }

    /**
     * True while either slider reports its value as adjusting, so listeners can wait for the final
     * value.
     */
    public boolean getValueIsAdjusting() {
        if (m_slider1.getValueIsAdjusting() || m_slider2.getValueIsAdjusting()) {
            return true;
        }
        return false;
    }

    public void setChangeListener(ChangeListener l) {
        m_changeListener = l;
    }

    public void setEnabled(boolean b) {
        // Returns early when the state is unchanged; otherwise both sliders and the track take the
        // new state before the component itself.
        if (isEnabled() == b) {
            return;
        }
        m_slider1.setEnabled(b);
        m_slider2.setEnabled(b);
        m_track.setEnabled(b);
        super.setEnabled(b);
    }

    /**
     * Stand-alone demo showing a vertical slider over 0 to 65535 with an empty panel as its track.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container c = f.getContentPane();

        DualSlider slider = new DualSlider(SwingConstants.VERTICAL, 0, 65535, 0, 10, new JPanel());
        c.add(slider, BorderLayout.CENTER);
        f.pack();
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }
}
