/*
 * Makes fresh list and property components; LayerRenderer casts each to Component.
 */
package shiva.plugins.ui.expandablelist;

public interface ItemPropertyComponentFactory
    {
    ItemPropertyComponent createListComponent() ;
    ItemPropertyComponent createPropertyComponent() ;
    }
