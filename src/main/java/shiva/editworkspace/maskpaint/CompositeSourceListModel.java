package shiva.editworkspace.maskpaint;

import javax.swing.AbstractListModel;

import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;

/**
 * List model that shows only the overlay and channel layers of a composite source, in source
 * order.
 */
public class CompositeSourceListModel extends AbstractListModel implements ShivaListener {
    private CompositeSource m_src;
    
    public CompositeSourceListModel(CompositeSource src) {
        src.addShivaListener(this);
        m_src = src;
    }
    
    /**
     * Recounted on every call by scanning all layers.
     */
    public int getSize() {
        int newSize = 0;
        int size = m_src.size();
        CompositeLayer layer;
        
        for(int i = 0; i < size; i++){
            layer = m_src.getLayer(i);
            
            if(VolumeBufferUtils.isOverlayLayer(layer)
                    || VolumeBufferUtils.isChannelLayer(layer))
                newSize++;
        }
        
        return newSize;
    }
    
    /**
     * index counts only overlay and channel layers, so index 0 is the first such layer even when
     * other layers come before it. Returns null past the last one.
     */
    public Object getElementAt(int index) {
        int newSize = 0;
        int size = m_src.size();
        CompositeLayer layer;
        
        for(int i = 0; i < size; i++){
            layer = m_src.getLayer(i);
            
            if(VolumeBufferUtils.isOverlayLayer(layer)
                    || VolumeBufferUtils.isChannelLayer(layer)) {
                if(newSize == index)
                    return layer;

                newSize++;
            }
        }
        
        return null;
    }
    
    public void shivaNotify(ShivaEvent e) {
        // Fires for the whole list; with no matching layers the range is 0 to -1.
        if(e instanceof ShivaDataChangedEvent)
            fireContentsChanged(this, 0, getSize()-1);
    }

}
