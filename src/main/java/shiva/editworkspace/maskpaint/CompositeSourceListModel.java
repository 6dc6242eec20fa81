/*
 * Presents only the overlay and channel layers of a CompositeSource as a Swing list model, in the
 * source's order. On each data change it reports layers that left the source and then refreshes
 * the whole list.
 */
package shiva.editworkspace.maskpaint;

import java.util.Vector;

import javax.swing.AbstractListModel;

import shiva.event.ShivaDataChangedEvent;
import shiva.event.ShivaEvent;
import shiva.event.ShivaListener;
import shiva.util.VolumeBufferUtils;
import shiva.volume.CompositeLayer;
import shiva.volume.CompositeSource;

public class CompositeSourceListModel extends AbstractListModel implements ShivaListener {
    private CompositeSource m_src;
    private Vector m_shown = new Vector();
    
    public CompositeSourceListModel(CompositeSource src) {
        src.addShivaListener(this);
        m_src = src;
    }
    
    /**
     * Scans the whole source on every call, so the size always matches the source's current
     * layers.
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
     * Returns the index-th overlay or channel layer, or null when index is negative or not below
     * getSize().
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
        if(e instanceof ShivaDataChangedEvent) {
            // Layers that left the source are reported as removed, so a list drops its selection
            // of them. The new list is kept first, since listeners may change the source again.
            Vector old = m_shown;
            m_shown = new Vector();
            for(int i = 0; i < getSize(); i++)
                m_shown.add(getElementAt(i));
            // Removals are fired from the highest old index down, so an earlier removal never
            // shifts the index of one still to be reported.
            for(int i = old.size() - 1; i >= 0; i--)
                if(m_src.indexOf((CompositeLayer) old.get(i)) < 0)
                    fireIntervalRemoved(this, i, i);
            // Every current position is reported as changed, since layers may also have been added
            // or reordered.
            fireContentsChanged(this, 0, getSize()-1);
        }
    }

}
