/*
 * Component that shows one VisibilityItem, handed to it through setItem.
 */
package shiva.plugins.ui.expandablelist;

public interface ItemPropertyComponent
    {
    void setItem( VisibilityItem item ) ;
    }
