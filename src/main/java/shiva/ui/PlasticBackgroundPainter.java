/*
 * Paints a component's background as a vertical gradient from a top colour to a bottom colour over
 * its full size.
 */
package shiva.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;

/** Plastic background painter
 */
public class PlasticBackgroundPainter implements BackgroundPainter
{
    private Color m_topColor;
    private Color m_bottomColor;

    public PlasticBackgroundPainter ()
    {
    }

    /** Paint panel background
     * @param comp Target component
     */
    public void paintBackground (JComponent comp, Graphics g)
    {
        Color topColor;
        Color bottomColor;
        // Custom colours are used only when both are set; otherwise the gradient runs from the
        // component's background to a darker shade of it.
        if (m_topColor!=null && m_bottomColor!=null) {
            topColor = m_topColor;
            bottomColor = m_bottomColor;
        } else {
            Color bgColor = comp.getBackground();
            topColor = bgColor;
            bottomColor = bgColor.darker();
        }
        Dimension size = comp.getSize();
        Graphics2D g2 = (Graphics2D) g;
        // The caller's Paint is saved and restored so that later drawing on the same Graphics does
        // not keep the gradient.
        Paint storedPaint = g2.getPaint();
        g2.setPaint (new GradientPaint(0, 0, topColor, 0, size.height, bottomColor));
        g2.fillRect (0, 0, size.width, size.height);
        g2.setPaint (storedPaint);
    }

}
