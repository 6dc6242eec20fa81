package shiva.sliceview.imagepipe;

import java.awt.Graphics2D;

/**
 * Shows a mask over the layers under it: where the mask is black they are darkened to half,
 * where it is white they are unchanged.
 */
public class MaskCompositeAction implements CompositeAction {
    private static final CompositeAction s_instance = new MaskCompositeAction();

    private static final PixelComposite s_composite = new PixelComposite() {
        int mix(int src, int dst) {
            int rgb = 0;
            for (int shift = 0; shift < 24; shift += 8)
                rgb |= (((dst >> shift) & 0xff) * (255 + ((src >> shift) & 0xff)) / 510) << shift;
            return rgb;
        }
    };

    public static CompositeAction getInstance() {
        return s_instance;
    }

    private MaskCompositeAction() {
    }

    public void setCompositeProperty(Graphics2D g) {
        g.setComposite(s_composite);
    }
}
