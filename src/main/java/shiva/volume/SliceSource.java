/*
 * Describes a volume usable as a layer: its grid (dimension and step sizes), placement (origin and
 * real size), flips and property listeners. Draw sources may return null grids, which
 * CompositeSource's computeInfo handles.
 */
package shiva.volume;

import java.beans.PropertyChangeListener;

import shiva.interfaces.ResourceProperties;

public interface SliceSource extends Resource, ResourceProperties {
  public final static String PROP_DATA = "propData";
  public final static String NAME = "rcName";
  public final static String DESCRIPTION = "rcDescription";
  
  int[] getDimSize();
  double[] getStepSize();
  
  double[] getOrigin();
  double[] getRealSize();
  boolean[] getFlip();
  
  void addPropertyChangeListener(PropertyChangeListener l);
  void removePropertyChangeListener(PropertyChangeListener l);
}
