/*
 * Item whose visibility flag the list reads and toggles per row.
 */
package shiva.plugins.ui.expandablelist;

public interface VisibilityItem
    {
    boolean isVisible() ;
    void setVisible( boolean visible ) ;
    }
