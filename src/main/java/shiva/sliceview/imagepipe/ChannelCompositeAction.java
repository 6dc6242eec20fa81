package shiva.sliceview.imagepipe;

import java.awt.Graphics2D;

/**
 * Adds the layer to the layers under it, channel by channel (saturating at 255), so that red,
 * green and blue channel layers make one colour image.
 */
public class ChannelCompositeAction implements CompositeAction {
    private static final CompositeAction s_instance = new ChannelCompositeAction();

    private static final PixelComposite s_composite = new PixelComposite() {
        int mix(int src, int dst) {
            int rgb = 0;
            for (int shift = 0; shift < 24; shift += 8)
                rgb |= Math.min(255, ((src >> shift) & 0xff) + ((dst >> shift) & 0xff)) << shift;
            return rgb;
        }
    };

    public static CompositeAction getInstance() {
        return s_instance;
    }

    private ChannelCompositeAction() {
    }

    public void setCompositeProperty(Graphics2D g) {
        g.setComposite(s_composite);
    }
}
