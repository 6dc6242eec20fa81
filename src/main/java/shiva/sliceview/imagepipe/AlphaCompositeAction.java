package shiva.sliceview.imagepipe;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

/**
 * Draws the layer over the others with a constant opacity.
 */
public class AlphaCompositeAction implements CompositeAction {
    private final float m_alpha;

    /**
     * Fully opaque.
     */
    public AlphaCompositeAction() {
        this(1f);
    }

    public AlphaCompositeAction(float alpha) {
        m_alpha = alpha;
    }

    public float getAlpha() {
        return m_alpha;
    }

    public void setCompositeProperty(Graphics2D g) {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_alpha));
    }
}
