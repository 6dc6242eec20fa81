/*
 * Holds named properties in a map and synchronizes on that map for each read, write and bulk
 * merge. Setting a null value removes the name, and both setters leave names they don't mention
 * untouched.
 */
package shiva.util;

import java.util.HashMap;
import java.util.Map;

import shiva.interfaces.ResourceProperties;

/**
 * This class is an implementation of <tt>ResourceProperties</tt>.
 */
public class ResourcePropertiesImpl implements ResourceProperties
{
    private final Map m_properties;
    
    // Creates an empty property set.
    public ResourcePropertiesImpl()
    {
        this(null);
    }
    
    // Uses the given map as backing store, or a new map if null.
    public ResourcePropertiesImpl(final Map properties)
    {
        // A supplied map is used directly rather than copied, so later changes through either
        // reference show in both.
        if (properties == null)
            m_properties = new HashMap();
        else
            m_properties = properties;
    }
    
    public Object getProperty(final String name)
    {
        synchronized (m_properties)
        {
            return m_properties.get(name);
        }
    }
    
    public Object setProperty(final String name, final Object value)
    {
        synchronized (m_properties)
        {
            // Read before the change, so the caller gets the previous value, or null if the name
            // was unset.
            final Object old = m_properties.get(name);
            if (value != null)
            {
                m_properties.put(name, value);
            }
            else
            {
                m_properties.remove(name);
            }
            return old;
        }
    }
    
    public Map getProperties()
    {
        // Returns the live backing map rather than a snapshot, and does so without taking its
        // lock.
        return m_properties;
    }
    
    public void setProperties(final Map properties)
    {
        synchronized (m_properties)
        {
            m_properties.putAll(properties);
        }
    }
}
