package shiva.ui;

/**
 * A key with the name shown for it in a list or combo box. Two entries are equal when their keys
 * are, so a freshly made entry selects the matching list item.
 */
public class MappedData
{
    public final Object key;
    private final String m_name;

    public MappedData (Object key, String name)
    {
        this.key = key;
        m_name = name;
    }

    public boolean equals (Object obj)
    {
        if (!(obj instanceof MappedData)) {
            return false;
        }
        Object other = ((MappedData) obj).key;
        return key == null ? other == null : key.equals (other);
    }

    public int hashCode ()
    {
        return key == null ? 0 : key.hashCode();
    }

    public String toString ()
    {
        return m_name;
    }
}
