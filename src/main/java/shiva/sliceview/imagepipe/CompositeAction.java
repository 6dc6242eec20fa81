package shiva.sliceview.imagepipe;

import java.awt.Graphics2D;

/**
 * How a layer is combined with the layers drawn before it.
 */
public interface CompositeAction {
    /**
     * Sets the composite for the next drawing on g. The graphics is shared by all layers, so
     * every action sets one.
     */
    void setCompositeProperty(Graphics2D g);
}
